/*
 * Counts games through PromoPopUpManager and returns to the main screen by pausing and resuming
 * it, to check which offer dialog shows: remove ads after 1 game, the daily special after 3, the
 * premium pack after 6, and none on the returns in between. Each offer is bought from its dialog,
 * and the server's order list and the count of offers ever shown are checked at the end.
 */
package pt.wm.timetoquiz.store

import android.app.Dialog
import android.view.View
import com.android.billingclient.api.BillingClient
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.PromoPopUpManager
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.DailySpecialDialog
import pt.wm.timetoquiz.views.dialogs.PremiumPackDialog
import pt.wm.timetoquiz.views.dialogs.RemoveAdsDialog
import java.util.Calendar

/**
 * The main screen's offers as games are played: remove ads after one game, the daily special after three,
 * the premium pack after six, each once a day; each bought from its dialog.
 */
@RunWith(RobolectricTestRunner::class)
class MainOffersTest {
    private lateinit var server: GameServer

    @Before
    fun setUp() {
        server = Device.startServer()
        Shop.list()
    }

    /**
     * ShadowDialog lists every dialog shown so far, dismissed ones included, so this count only
     * grows; the final check of 3 relies on that.
     */
    private fun offers() = ShadowDialog.getShownDialogs()
        .filter { it is RemoveAdsDialog || it is DailySpecialDialog || it is PremiumPackDialog }

    @Test
    fun offersShowUnderTheirConditionsOnceADayAndSell() {
        // The controller is kept rather than the activity, because the returns to the main screen
        // are made with pause and resume.
        val main = Shop.openMain()
        // back on the main screen after games (a game's end counts itself in PromoPopUpManager)
        fun backToMainAfterGames(games: Int): Dialog? {
            // Only the counter is raised; no game is played.
            repeat(games) { PromoPopUpManager.didPlayGame() }
            val shown = offers().size
            // the return right after an offer has shown shows none
            repeat(2) { main.pause().resume(); Device.settle(); if (offers().size > shown) return offers().last() }
            return null
        }
        fun buy(dialog: Dialog, sku: String) {
            BillingClient.completeNextPurchase(sku)
            dialog.findViewById<View>(R.id.popupButton1).performClick()
            Shop.until { !dialog.isShowing && main.get().userInteractionOn }
        }
        assertEquals(null, backToMainAfterGames(0))

        val removeAds = backToMainAfterGames(1) as RemoveAdsDialog
        // No purchase is queued, so this click must leave the dialog open and grant nothing.
        removeAds.findViewById<View>(R.id.popupButton1).performClick()
        Device.settle()
        assertTrue(removeAds.isShowing)
        assertEquals("no", App.user.premium)
        buy(removeAds, Shop.noAdsSku)
        assertEquals("yes", App.user.premium)

        // Games so far: 1, then 2 here (no offer), 3 next (daily special), 6 after adding 3
        // (premium pack), and 7 at the end (none, each offer showing once a day).
        assertEquals(null, backToMainAfterGames(1))
        // The test expects GOLD_5 on even days of the year and GOLD_8 on odd ones.
        val promo = if (Calendar.getInstance()[Calendar.DAY_OF_YEAR] % 2 == 0) GoldInApp.GOLD_5 else GoldInApp.GOLD_8
        buy(backToMainAfterGames(1) as DailySpecialDialog, promo.sku)
        // The user had 0 gold and the no-ads purchase added none, so the gold equals the daily
        // pack's amount.
        assertEquals(promo.amount, App.user.goldBars)

        buy(backToMainAfterGames(3) as PremiumPackDialog, GoldInApp.PREMIUM_PACK.sku)
        // The premium pack adds 600 gold on top of the daily pack's amount.
        assertEquals(promo.amount + 600, App.user.goldBars)
        assertTrue(App.user.isVip())

        assertEquals(null, backToMainAfterGames(1))
        assertEquals(listOf(Shop.noAdsSku, promo.sku, GoldInApp.PREMIUM_PACK.sku), server.orderSkus())
        assertEquals(3, offers().size)
    }
}
