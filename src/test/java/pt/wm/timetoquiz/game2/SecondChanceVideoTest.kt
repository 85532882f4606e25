/*
 * Plays quiz 101 with no gold and taps a wrong answer, which brings up the second-chance offer.
 * Paying with gold opens the gold store, and closing the store leaves the offer open. Watching the
 * video removes the wrong answer, keeps the same question and lets the right answer be tapped.
 * That answer counts as right and scores.
 */
package pt.wm.timetoquiz.game2

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.InAppDialog
import pt.wm.timetoquiz.views.dialogs.WatchVideoDialog

/**
 * A wrong answer is offered a second chance: with no gold, paying opens the gold store; a rewarded
 * video takes the wrong answer away and the question goes on.
 */
@RunWith(RobolectricTestRunner::class)
class SecondChanceVideoTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun aRewardedVideoGivesAWrongAnswerASecondChance() {
        val game = Play.start()
        Play.ready(game)
        val wrong = Play.answer(game, right = false)
        // Text saved before the tap, because the button is hidden afterwards.
        val wrongText = (wrong.getChildAt(0) as TextView).text.toString()
        wrong.performClick()

        val offer = Play.dialog(WatchVideoDialog::class.java)
        // The title tells this offer apart from the time-up dialog, which is the same dialog
        // class.
        assertEquals(game.getString(R.string.watchAVideo), offer.findViewById<TextView>(R.id.popupTitleTextView).text.toString())
        offer.findViewById<View>(R.id.useGoldButtonContainer).performClick()
        val store = Play.dialog(InAppDialog::class.java)
        store.findViewById<View>(R.id.closeButton).performClick()
        Play.until { !store.isShowing }
        // Gives the offer time to close on its own; it must stay open.
        Device.settle(1200)
        assertTrue(offer.isShowing)
        // Nothing was bought, so the balance is still 0.
        assertEquals(0L, App.user.goldBars)

        offer.findViewById<View>(R.id.primaryButton).performClick()
        // Three answers remain once the video's reward has removed the wrong one.
        Play.until { !offer.isShowing && Play.shown(game).size == 3 && game.isGameUserInteractionOn }
        assertFalse(wrongText in Play.shown(game))
        // The question does not advance after a second chance.
        assertEquals(0, GameManager.currentQuestionIndex)

        Play.answer(game, right = true).performClick()
        Play.until { GameManager.numberOfQuestionsAnswered == 1L }
        assertEquals(listOf(true), GameManager.answers)
        assertTrue(GameManager.getScore() > 0)
    }
}
