package pt.wm.timetoquiz.store

import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.synotor.wmads.WMAdManager
import com.synotor.wmads.networks.WMSuperAd
import com.synotor.wmads.networks.WMUnityAds
import com.unity3d.ads.UnityAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.StoreActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** Store: each rewarded video (ad stand-in) gives the day's next amount, five a day. */
@RunWith(RobolectricTestRunner::class)
class StoreVideoTest {
    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun videosGiveTheDaysAmountsUpToTheDailyLimit() {
        val store = openStore()
        val row = store.findViewById<View>(R.id.freeGoldButtonContainer)

        // Each wait is relative to the gold before that video. A video that gives nothing times
        // out the wait.
        val totals = (1..5).map {
            val before = App.user.goldBars
            row.performClick()
            Shop.until { store.userInteractionOn && App.user.goldBars > before }
            App.user.goldBars
        }

        // Each video gives 30, 45, 60, 75, then 100 (the differences between the totals).
        assertEquals(listOf(30L, 75L, 135L, 210L, 310L), totals)
        // After the fifth video, the row is disabled and the label is made INVISIBLE rather than
        // GONE.
        assertFalse(row.isEnabled)
        assertEquals(View.INVISIBLE, store.findViewById<View>(R.id.videosAvalableLabelTextView).visibility)
    }

    private fun openStore(): StoreActivity {
        val main = Shop.openMain().get()
        main.findViewById<View>(R.id.storeButton).performClick()
        return Shop.next(main, StoreActivity::class.java).get()
    }

    @Test
    fun aNetworkThatCannotShowHandsTheVideoToOneThatCan() {
        val store = openStore()
        val video = WMSuperAd.WMAdsLocation.VideoDefault
        // Counts analytics events labelled "Show", one for each video asked to show.
        fun shows() = FirebaseAnalytics.getInstance(store).recordedEventParams.count { it.getString("Label") == "Show" }
        val before = shows()

        // AdColony, the fallback network, has no video cached yet: checking it makes it the network asked to show.
        assertFalse(WMAdManager.checkRewardVideoFallbackForZone(video))
        assertTrue(WMAdManager.showRewardVideoWithDelegate(store, video))
        assertEquals(before + 1, shows())

        assertFalse(WMAdManager.checkRewardVideoFallbackForZone(video))
        // With a network in the fallback list, the fallback show succeeds.
        WMAdManager.rewardFallbackVideosNetworks.add(WMAdManager.rewardVideosNetworks[0])
        assertTrue(WMAdManager.showRewardVideoFallbackWithDelegate(store, video))
        assertEquals(before + 2, shows())
    }

    @Test
    fun unityReportsAFailedVideoAndAFullScreenStart() {
        val store = openStore()
        // Assumes the first rewarded network is Unity. The cast fails otherwise.
        val unity = WMAdManager.rewardVideosNetworks[0] as WMUnityAds
        store.findViewById<View>(R.id.freeGoldButtonContainer).performClick()
        // The video fails to show: the manager shows it again, and its gold is given.
        unity.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "rewardedVideo")
        // 30 is the day's first amount: the retried show still pays it.
        Shop.until { store.userInteractionOn && App.user.goldBars == 30L }

        // The full-screen placement starts: the app sets no VideoHome zone, which is no reason to crash.
        unity.onUnityAdsStart("video")
    }
}
