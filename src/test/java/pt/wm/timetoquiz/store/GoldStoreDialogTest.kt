/*
 * Drives the gold store dialog opened from the profile screen: buys the pack at grid position 1,
 * shows that a video closed early adds nothing while a watched one adds gold, and checks that the
 * profile's gold label shows the total once the dialog closes. Each step waits through Shop.until
 * on the user's gold or the dialog's state.
 */
package pt.wm.timetoquiz.store

import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.ProfileActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.InAppDialog

/** The gold store dialog from the profile: a pack bought, a skipped and a watched video, the profile's gold after closing. */
@RunWith(RobolectricTestRunner::class)
class GoldStoreDialogTest {
    private lateinit var server: GameServer

    @Before
    fun setUp() {
        // Kept so the test can read the SKUs of the orders the server recorded.
        server = Device.startServer()
        Shop.list()
    }

    @Test
    fun profileGoldStoreSellsPacksAndGivesVideoGold() {
        val main = Shop.openMain().get()
        main.findViewById<View>(R.id.profileButton).performClick()
        val profile = Shop.next(main, ProfileActivity::class.java).get()
        profile.findViewById<View>(R.id.goldContainer).performClick()
        Device.settle()
        val dialog = ShadowDialog.getLatestDialog() as InAppDialog

        // Queued before the grid click that starts the purchase; the pack at grid position 1 must
        // be the one with this SKU.
        BillingClient.completeNextPurchase(GoldInApp.GOLD_2.sku)
        dialog.findViewById<GridView>(R.id.inappGridView).getChildAt(1).performClick()
        // A fresh user has 0 gold (StorePurchaseTest checks this), so 550 is GOLD_2's gold alone.
        Shop.until { App.user.goldBars == 550L }
        assertEquals(listOf(GoldInApp.GOLD_2.sku), server.orderSkus())

        // the ad network reports a video closed before its end: no reward
        dialog.rewardVideoGiveReward(false)
        dialog.videoDidHide()
        Device.settle()
        assertEquals(550L, App.user.goldBars)

        dialog.findViewById<View>(R.id.useGoldButtonContainer).performClick()
        // 550 + 30: the skipped video did not use up the day's first video amount of 30, the
        // amount StoreVideoTest expects for a first video.
        Shop.until { App.user.goldBars == 580L }

        dialog.findViewById<View>(R.id.closeButton).performClick()
        Shop.until { !dialog.isShowing }
        assertEquals("580", profile.findViewById<TextView>(R.id.goldValueTextView).text.toString())
    }
}
