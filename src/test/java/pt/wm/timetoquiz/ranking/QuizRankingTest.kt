/*
 * Checks that a quiz's ranking appears on its details page and on the ranking screen opened from
 * it. It checks again from the result screen after the player answers every question right. Board
 * supplies accounts, activity hand-over and row reading. Order matters: Ana's game is synced and
 * she is logged out before Me signs up on this device, so both appear as separate players.
 */
package pt.wm.timetoquiz.ranking

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.FinalActivity
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.RankingActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.ranking.Board.click
import pt.wm.timetoquiz.ranking.Board.next
import pt.wm.timetoquiz.ranking.Board.until
import pt.wm.timetoquiz.ranking.Board.users
import pt.wm.timetoquiz.supers.App

/** A quiz's ranking, from the quiz page and from the result screen after playing it. */
@RunWith(RobolectricTestRunner::class)
class QuizRankingTest {

    @Before
    fun server() {
        Device.startServer()
    }

    /** Answers every question of the game right, as the player taps them. */
    private fun playAllRight(game: GameActivity) {
        // One pass per question: wait until the shown fragment holds the current question, has a
        // view and accepts taps, then tap the visible answer whose text is the correct one.
        repeat(GameManager.numberOfTotalQuestions.toInt()) {
            until { game.isGameUserInteractionOn && game.getCurrentFragment()?.let { it.question === GameManager.currentQuestion && it.view != null } == true }
            val page = game.getCurrentFragment()!!.view!!
            listOf(R.id.answerAContainer, R.id.answerBContainer, R.id.answerCContainer, R.id.answerDContainer)
                .map { page.findViewById<ViewGroup>(it) }
                .first { it.visibility == View.VISIBLE && (it.getChildAt(0) as TextView).text == GameManager.currentQuestion!!.correctAnswer }
                .performClick()
        }
    }

    @Test
    fun quizPageAndResultScreenShowTheQuizRanking() {
        // Ana gets one game of 100 points from zero weeks back, synced before logging out, so the
        // ranking has two players once Me signs up.
        Board.rival("Ana", 100L to 0)
        Board.signUp("Me")
        val main = Board.openMain(quizCode = 101)
        val details = next(main, QuizDetailsActivity::class.java).get()
        until { users(details, R.id.quizRankingListView).isNotEmpty() }

        details.click(R.id.rankingButton)
        val fromDetails = next(details, RankingActivity::class.java).get()
        until { users(fromDetails).isNotEmpty() }
        // Opened from a quiz, the ranking hides the ranking-type switch and lists Ana above Me,
        // who has zero points.
        assertEquals(View.GONE, fromDetails.findViewById<View>(R.id.rankingTypeContainer).visibility)
        assertEquals(listOf("Ana 100", "Me 0"), users(fromDetails))

        details.click(R.id.playButton)
        val game = next(details, GameActivity::class.java).get()
        playAllRight(game)
        val final = next(game, FinalActivity::class.java).get()
        // The result screen syncs the game, shown by the local game table emptying; only then can
        // the ranking include the new score.
        until { App.UserDB().gameDao().getAll().isEmpty() }  // the result screen synced the game
        final.click(R.id.rankingButton)
        val fromFinal = next(final, RankingActivity::class.java).get()
        until { users(fromFinal).size == 2 }
        // After an all-right game, Me's score must put Me above Ana's 100.
        assertEquals(listOf("Me ${GameManager.getScore()}", "Ana 100"), users(fromFinal))
    }
}
