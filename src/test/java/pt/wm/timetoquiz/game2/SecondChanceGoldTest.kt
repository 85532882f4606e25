/*
 * Gives the player 150 gold on quiz 101 and lets the first question's clock run out. On the
 * time-up dialog the player pays 100 gold, which is logged as "SkipVideo", and gets the same
 * question back with a fresh clock and all four answers shown. A right answer then counts and
 * scores.
 */
package pt.wm.timetoquiz.game2

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.WatchVideoDialog

/** When time is up, 100 gold buys a second chance: the clock starts again on the same question. */
@RunWith(RobolectricTestRunner::class)
class SecondChanceGoldTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun hundredGoldGivesTheTimeAgain() {
        App.user.addGold(150, comment = "won before")
        val game = Play.start()
        Play.ready(game)

        // Waits up to 40 s, enough for the whole question clock to run out.
        val timeUp = Play.dialog(WatchVideoDialog::class.java, 40_000)
        timeUp.findViewById<View>(R.id.useGoldButtonContainer).performClick()
        Play.until { !timeUp.isShowing && game.isGameUserInteractionOn }
        // 150 − 100.
        assertEquals(50L, App.user.goldBars)
        assertEquals(-100L to "SkipVideo", Play.goldLog().last())
        assertEquals(0, GameManager.currentQuestionIndex)
        // At least 20 seconds show, so the clock restarted instead of staying at 0.
        assertTrue(Play.seconds(game) >= 20)
        // Paying with gold removes no answers.
        assertEquals(4, Play.shown(game).size)

        Play.answer(game, right = true).performClick()
        Play.until { GameManager.numberOfQuestionsAnswered == 1L }
        assertEquals(listOf(true), GameManager.answers)
        assertTrue(GameManager.getScore() > 0)
    }
}
