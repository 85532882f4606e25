/*
 * Buys each kind of store product in turn and checks the gold, the user's flags as stored in the
 * database, and which store rows stay enabled. The gold totals add up across purchases: starter
 * pack 300, premium pack 900, then GOLD_1 twice to 1100 and 1300.
 */
package pt.wm.timetoquiz.store

import android.view.View
import android.widget.GridView
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.StoreActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.supers.App

/** What each store product grants: packs once with their gold and flags, gold packs again and again. */
@RunWith(RobolectricTestRunner::class)
class PurchaseGrantsTest {
    @Before
    fun setUp() {
        Device.startServer()
        Shop.list()
    }

    @Test
    fun packsGrantFlagsAndGoldOnceAndGoldPacksCanBeBoughtAgain() {
        val main = Shop.openMain().get()
        main.findViewById<View>(R.id.storeButton).performClick()
        val store = Shop.next(main, StoreActivity::class.java).get()
        // Waits for the total gold, not the amount added, so each call passes the running sum.
        fun buy(view: View, sku: String, gold: Long) {
            BillingClient.completeNextPurchase(sku)
            view.performClick()
            Shop.until { store.userInteractionOn && App.user.goldBars == gold }
        }
        val removeAds = store.findViewById<View>(R.id.removeAdsContainer)
        val starter = store.findViewById<View>(R.id.starterPackContainer)
        val premiumPack = store.findViewById<View>(R.id.becomePremiumContainer)

        buy(starter, GoldInApp.STARTER_PACK.sku, 300)
        // Reads the user row from the database on each call, so the checks see what was saved, not
        // only the in-memory user.
        val stored = { App.UserDB().userDao().getUser(App.user.id)!! }
        assertEquals(listOf("yes", "yes", "no"), stored().run { listOf(premium, boughtStarterPack, boughtVipPack) })
        // The starter pack also set premium, so the remove-ads row is disabled along with the
        // starter row; the premium pack row stays enabled.
        assertEquals(listOf(false, false, true), listOf(removeAds.isEnabled, starter.isEnabled, premiumPack.isEnabled))

        // 300 + 600 from the premium pack gives 900.
        buy(premiumPack, GoldInApp.PREMIUM_PACK.sku, 900)
        assertEquals("yes", stored().boughtVipPack)
        assertEquals(false, premiumPack.isEnabled)

        val firstPack = store.findViewById<GridView>(R.id.inappGridView).getChildAt(0)
        // The same row is clicked twice; each GOLD_1 purchase adds 200 (900 to 1100 to 1300),
        // showing that gold packs can be bought again.
        buy(firstPack, GoldInApp.GOLD_1.sku, 1100)
        buy(firstPack, GoldInApp.GOLD_1.sku, 1300)
        assertEquals(1300L, stored().goldBars)
    }
}
