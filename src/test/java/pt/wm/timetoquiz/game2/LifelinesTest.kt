/*
 * Plays quiz 103, a quiz with no picture questions, against the server started before each test.
 * The first test gives the player exactly enough gold for all three lifelines on question one. It
 * checks the poll bars, which answers remain on screen and each gold debit, then shows that with
 * no gold left a lifeline opens the gold store and freezes the clock. The second test turns on a
 * screen reader and checks that the poll names its most-voted answer by that answer's own text.
 * Answer buttons are read through Play.shown, which maps each visible answer's text to its
 * container.
 */
package pt.wm.timetoquiz.game2

import android.graphics.drawable.LayerDrawable
import android.provider.Settings
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.synotor.walkmebase.localize
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.InAppDialog

/**
 * The three lifelines on one question, each for its price: audience poll (60), remove two answers (45),
 * double chance (30); then too little gold opens the gold store while the game waits.
 */
@RunWith(RobolectricTestRunner::class)
class LifelinesTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun lifelinesCostGoldAndTooLittleOpensTheStore() {
        // 135 is exactly 60 + 45 + 30, so the balance reaches 0 after the third lifeline.
        App.user.addGold(135, comment = "won before")
        val game = Play.start(103)  // no picture questions: each next question reuses the question screen
        Play.ready(game)
        val correct = GameManager.currentQuestion!!.correctAnswer

        game.findViewById<View>(R.id.lifelinePollButton).performClick()
        // each answer's bar fills to its share of the votes (level = percent x 100)
        Play.until { Play.shown(game).values.sumOf { (it.background as LayerDrawable).findDrawableByLayerId(R.id.fillDrawable).level } == 10_000 }
        // 135 − 60.
        assertEquals(75L, App.user.goldBars)

        game.findViewById<View>(R.id.lifelineRemoveAnswersButton).performClick()
        Play.until { Play.shown(game).size == 2 && game.isGameUserInteractionOn }
        // The right answer is never one of those removed.
        assertTrue(correct in Play.shown(game))
        // 75 − 45.
        assertEquals(30L, App.user.goldBars)

        game.findViewById<View>(R.id.lifelineDoubleChanceButton).performClick()
        // The price is taken as soon as the button is pressed, before any answer.
        assertEquals(0L, App.user.goldBars)
        Play.answer(game, right = false).performClick()
        // Two wrong answers are already gone, so the double chance removes the last wrong one and
        // leaves only the right answer; the question does not advance.
        Play.until { Play.shown(game).keys == setOf(correct) && game.isGameUserInteractionOn }
        assertEquals(0, GameManager.currentQuestionIndex)
        Play.answer(game, right = true).performClick()
        Play.until { GameManager.numberOfQuestionsAnswered == 1L }
        assertEquals(listOf(true), GameManager.answers)
        // containsAll is used because the log also holds the "won before" entry; lifeline costs
        // are stored as negative changes.
        assertTrue(Play.goldLog().containsAll(listOf(-60L to "LifelinePoll", -45L to "LifelineRemoveAnswers", -30L to "LifelineDoubleChance")))

        Play.ready(game)
        // Play.ready waits for the second question; removals apply only to the question they were
        // bought on.
        assertEquals(4, Play.shown(game).size)  // the answers removed on question 1 show again
        // The clock must be counting before the store opens, so a frozen clock can be told apart
        // from one that never started.
        Play.until { Play.seconds(game) <= 28 }
        game.findViewById<View>(R.id.lifelineDoubleChanceButton).performClick()
        val store = Play.dialog(InAppDialog::class.java)
        assertFalse(game.isGameUserInteractionOn)
        val seconds = Play.seconds(game)
        // 2.5 s pass with the store open and the shown time must not change.
        Device.settle(2500)
        assertEquals(seconds, Play.seconds(game))
        store.findViewById<View>(R.id.closeButton).performClick()
        Play.until { game.isGameUserInteractionOn }
        // At most one second is lost between the store closing and taps coming back.
        assertTrue(Play.seconds(game) >= seconds - 1)
        assertEquals(0L, App.user.goldBars)
    }

    @Test
    fun withAScreenReaderThePollNamesTheMostVotedAnswerByItsOwnText() {
        // 90 covers the double chance (30) and the poll (60).
        App.user.addGold(90, comment = "won before")
        val game = Play.start(103)
        Play.ready(game)
        // a question whose answer A is wrong, so a double chance can take A away
        while (Play.shown(game).values.first() == Play.answer(game, right = true)) {
            val answered = GameManager.numberOfQuestionsAnswered
            Play.answer(game, right = true).performClick()
            Play.until { GameManager.numberOfQuestionsAnswered > answered }
            Play.ready(game)
        }
        game.findViewById<View>(R.id.lifelineDoubleChanceButton).performClick()
        // Tapping the wrong answer A under double chance removes it, leaving three.
        Play.shown(game).values.first().performClick()
        Play.until { Play.shown(game).size == 3 && game.isGameUserInteractionOn }

        // This settings entry makes an accessibility service show as enabled for the app.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.samsung.android.app.talkback.TalkBackService")
        game.findViewById<View>(R.id.lifelinePollButton).performClick()
        val mostVoted = R.string.mostVotedAnswer.localize()
        // Child 1 of each answer container carries the description; child 0 holds the answer text
        // that Play.shown keys on.
        val named = Play.shown(game).filterValues { it.getChildAt(1).contentDescription?.startsWith(mostVoted) == true }
        assertTrue(named.isNotEmpty())
        // Shares can tie, so several answers may be named; each must read the prefix followed by
        // its own text.
        named.forEach { (text, box) -> assertEquals(mostVoted + text, box.getChildAt(1).contentDescription.toString()) }
    }
}
