/*
 * Buys the double chance on quiz 101's first question with exactly its price, then lets the clock
 * run out. The time-up dialog shows its title, a zero clock and blocked taps. Closing it moves to
 * question two with question one recorded as wrong, no answer text stored and no points.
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
import pt.wm.timetoquiz.views.dialogs.WatchVideoDialog

/**
 * The question's clock runs out: "time is up" offers more time; turned down, the question counts unanswered,
 * a double chance taken on it or not.
 */
@RunWith(RobolectricTestRunner::class)
class TimerTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun timeRunningOutCountsTheQuestionUnanswered() {
        // Exactly the double chance price.
        App.user.addGold(30, comment = "won before")
        val game = Play.start()
        Play.ready(game)
        game.findViewById<View>(R.id.lifelineDoubleChanceButton).performClick()
        assertEquals(0L, App.user.goldBars)
        // Waits until the clock is counting before waiting for time-up.
        Play.until { Play.seconds(game) <= 27 }

        val timeUp = Play.dialog(WatchVideoDialog::class.java, 40_000)
        assertEquals(game.getString(R.string.timeIsUp), timeUp.findViewById<TextView>(R.id.popupTitleTextView).text.toString())
        // The clock stops at 0 and does not go negative.
        assertEquals(0, Play.seconds(game))
        assertFalse(game.isGameUserInteractionOn)

        timeUp.findViewById<View>(R.id.closeButton).performClick()
        Play.ready(game)
        assertEquals(1, GameManager.currentQuestionIndex)
        assertEquals(listOf(false), GameManager.answers)
        // No answer text is stored for a question whose time ran out.
        assertEquals("", GameManager.getQuestionAnswerAt(0))
        assertEquals(0L, GameManager.getScore())
        // Question two starts with a fresh clock.
        assertTrue(Play.seconds(game) >= 20)
    }
}
