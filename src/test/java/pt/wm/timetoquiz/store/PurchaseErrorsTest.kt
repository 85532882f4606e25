/*
 * Opens the store with the starter pack left out of the billing listing and checks that tapping it
 * shows the general error and sets no flag. It then puts the server into maintenance, completes a
 * gold purchase in billing, and checks that a second error dialog shows, no gold is added and the
 * server recorded no order.
 */
package pt.wm.timetoquiz.store

import android.view.View
import android.widget.GridView
import com.android.billingclient.api.BillingClient
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pt.synotor.walkmebase.views.dialogs.GenericDialog
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.StoreActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.supers.App

/** A product the store does not list, and a paid order the server does not take, grant nothing and say so. */
@RunWith(RobolectricTestRunner::class)
class PurchaseErrorsTest {
    private lateinit var server: GameServer

    @Before
    fun setUp() {
        server = Device.startServer()
        // STARTER_PACK is the only product not listed, so the starter pack tap has no product to
        // buy.
        Shop.list(except = arrayOf(GoldInApp.STARTER_PACK))
    }

    @Test
    fun unlistedProductAndRefusedOrderGrantNothing() {
        val main = Shop.openMain().get()
        main.findViewById<View>(R.id.storeButton).performClick()
        val store = Shop.next(main, StoreActivity::class.java).get()
        // The expected message is read from the app's resources, so the check follows the app's
        // wording.
        val error = RuntimeEnvironment.getApplication().getString(R.string.generalError)

        store.findViewById<View>(R.id.starterPackContainer).performClick()
        Shop.until { store.userInteractionOn }
        val first = ShadowDialog.getLatestDialog()
        // PopUp.message holds the text of the popup, read without going into the dialog's views.
        assertTrue(first is GenericDialog && first.isShowing && PopUp.message == error)
        assertEquals("no", App.user.boughtStarterPack)

        // Billing completes the next purchase, but the server is in maintenance, so the paid order
        // is expected to be refused.
        server.maintenance(true)
        BillingClient.completeNextPurchase(GoldInApp.GOLD_1.sku)
        store.findViewById<GridView>(R.id.inappGridView).getChildAt(0).performClick()
        Shop.until { store.userInteractionOn }
        val second = ShadowDialog.getLatestDialog()
        // !== first shows that a new dialog was shown, not the starter pack's error still on
        // screen.
        assertTrue(second !== first && second is GenericDialog && second.isShowing && PopUp.message == error)
        assertEquals(0L, App.user.goldBars)
        assertEquals(emptyList<String>(), server.orderSkus())
    }
}
