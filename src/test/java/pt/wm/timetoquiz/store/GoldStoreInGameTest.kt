/*
 * Buys gold from the gold store dialog twice: once while a quiz game runs, and once on the result
 * screen reached by leaving that game after two correct answers. After each purchase the test
 * checks the gold label of the screen that opened the dialog. The game part depends on the order
 * of waits: input must be on and the current question's fragment must be laid out before an answer
 * is clicked.
 */
package pt.wm.timetoquiz.store

import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pt.synotor.walkmebase.formatNumber
import pt.wm.timetoquiz.FinalActivity
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.InAppDialog

/** The gold store dialog from a game and from its result: the screen's own gold shows the bought gold. */
@RunWith(RobolectricTestRunner::class)
class GoldStoreInGameTest {
    @Before
    fun setUp() {
        Device.startServer()
        Shop.list()
    }

    /**
     * Opens the dialog from the screen's gold container, buys the pack at the given grid position,
     * and closes the dialog; position must be where that pack sits in the grid (GOLD_1 at 0 and
     * GOLD_2 at 1 in these tests).
     */
    private fun buyFromGoldStore(screen: android.app.Activity, pack: GoldInApp, position: Int) {
        screen.findViewById<View>(R.id.goldContainer).performClick()
        Device.settle()
        val dialog = ShadowDialog.getLatestDialog() as InAppDialog
        // Read first so the wait below works from whatever gold the user already has, e.g. 0 +
        // GOLD_1 in the game, then that total + GOLD_2 on the result screen.
        val before = App.user.goldBars
        BillingClient.completeNextPurchase(pack.sku)
        dialog.findViewById<GridView>(R.id.inappGridView).getChildAt(position).performClick()
        Shop.until { App.user.goldBars == before + pack.amount }
        dialog.findViewById<View>(R.id.closeButton).performClick()
        Shop.until { !dialog.isShowing }
        // The expected text is built with the same formatNumber helper, not written out, so the
        // check does not depend on how large numbers are grouped.
        assertEquals(formatNumber(App.user.goldBars), screen.findViewById<TextView>(R.id.goldValueTextView).text.toString())
    }

    private fun answerWhenReady(game: GameActivity) {
        // The fragment must show the current question and have a view; otherwise the previous
        // question's fragment could still be the current one and its answer would be clicked.
        Shop.until { game.isGameUserInteractionOn && game.getCurrentFragment()?.question === GameManager.currentQuestion && game.getCurrentFragment()?.view != null }
        val view = game.getCurrentFragment()!!.view!!
        // Picks the visible answer container whose first child's text equals the correct answer;
        // first throws if none matches, which fails the test.
        listOf(R.id.answerAContainer, R.id.answerBContainer, R.id.answerCContainer, R.id.answerDContainer)
            .map { view.findViewById<ViewGroup>(it) }
            .first { it.visibility == View.VISIBLE && (it.getChildAt(0) as TextView).text == GameManager.currentQuestion!!.correctAnswer }
            .performClick()
    }

    @Test
    fun goldBoughtInAGameAndOnItsResultShowsOnThoseScreens() {
        // With this extra the main screen is expected to open the quiz details screen next, as the
        // following line waits for.
        val main = Shop.openMain { putExtra("intent_quiz_code", 101L) }.get()
        val details = Shop.next(main, QuizDetailsActivity::class.java).get()
        Device.settle()
        details.findViewById<View>(R.id.playButton).performClick()
        val game = Shop.next(details, GameActivity::class.java).get()
        Shop.until { game.isGameUserInteractionOn }
        buyFromGoldStore(game, GoldInApp.GOLD_1, 0)

        answerWhenReady(game)
        answerWhenReady(game)
        Shop.until { game.isGameUserInteractionOn }
        // Back shows a dialog whose leave button ends the game early and opens the result screen.
        game.findViewById<View>(R.id.backButton).performClick()
        Device.settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.leaveGameButton).performClick()
        val result = Shop.next(game, FinalActivity::class.java).get()
        Shop.until { result.userInteractionOn }
        buyFromGoldStore(result, GoldInApp.GOLD_2, 1)
    }
}
