/*
 * Taps the first gold pack in the store twice: first with no purchase queued in billing, which
 * must leave gold at 0 and the server with no order, then with GOLD_1 queued, which must record
 * the order and save and show 200 gold.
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
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.StoreActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.supers.App

/** Store: a gold pack answered unpaid grants nothing; once billing completes it is synced and granted. */
@RunWith(RobolectricTestRunner::class)
class StorePurchaseTest {
    private lateinit var server: GameServer

    @Before
    fun setUp() {
        server = Device.startServer()
        Shop.list()
    }

    @Test
    fun goldPackIsGrantedOnlyAfterAPaidPurchaseIsSynced() {
        val main = Shop.openMain().get()
        main.findViewById<View>(R.id.storeButton).performClick()
        val store = Shop.next(main, StoreActivity::class.java).get()
        val firstPack = store.findViewById<GridView>(R.id.inappGridView).getChildAt(0)

        firstPack.performClick()
        Shop.until { store.userInteractionOn }
        // Settles again after input returns, so a late grant from the unpaid tap would show in the
        // checks below.
        Device.settle()
        assertEquals(0L, App.user.goldBars)
        assertEquals(emptyList<String>(), server.orderSkus())

        BillingClient.completeNextPurchase(GoldInApp.GOLD_1.sku)
        firstPack.performClick()
        // Waits for any gold at all; the exact 200 is checked on the stored row and the label
        // below.
        Shop.until { store.userInteractionOn && App.user.goldBars > 0 }
        assertEquals(listOf(GoldInApp.GOLD_1.sku), server.orderSkus())
        assertEquals(200L, App.UserDB().userDao().getUser(App.user.id)!!.goldBars)
        assertEquals("200", store.findViewById<TextView>(R.id.goldValueTextView).text.toString())
    }
}
