/*
 * Calls GameManager and LifelineManager directly on hand-built quizzes, with no server and no game
 * screen. question() builds a question whose right answer is "right" and whose wrong answers are
 * w1 to w3, and newGame() puts a number of them into quiz 9 and starts GameManager on it with
 * analytics off. The tests check what endQuestion returns, what endTheGame writes to the user's
 * stats, the game table and the week score, that best scores survive JSON, and the audience poll's
 * ranges over repeated random draws.
 */
package pt.wm.timetoquiz.game2

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.managers.LifelineManager
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.managers.db.models.UserQuizStats
import pt.wm.timetoquiz.managers.db.models.UserStats
import pt.wm.timetoquiz.supers.App

/** The rules under the game: points by answer time, what a game adds to the stats, the audience poll. */
@RunWith(RobolectricTestRunner::class)
class GameRulesTest {

    /**
     * Fixed answer texts let the tests pass "right" or "w1" as the chosen answer.
     */
    private fun question(n: Long) = Question().apply {
        id = n; quizId = 9; question = "Q$n"; correctAnswer = "right"
        wrongAnswer1 = "w1"; wrongAnswer2 = "w2"; wrongAnswer3 = "w3"
    }

    private fun newGame(questions: Int) {
        // Question ids run 1 to n; every question belongs to quiz 9.
        val quiz = Quiz().apply { id = 9; categoryId = 1; themeId = 2; this.questions = MutableList(questions) { question(it + 1L) } }
        GameManager.init(Robolectric.buildActivity(Activity::class.java).get(), quiz, logAnalytics = false)
    }

    /**
     * A user with no stats row yet counts as having played 0 games.
     */
    private fun games() = App.UserDB().userStatsDao().getStat(App.user.id)?.games ?: 0L

    @Test
    fun pointsFallWithAnswerTimeAndTheLastQuestionCountsDouble() {
        newGame(3)
        // 30 s to answer: 7.5 s leaves 3/4 of 1000, half the time on the last question half of 2000
        assertEquals(750L, GameManager.endQuestion(0, true, 7_500, 0, "right"))
        // A wrong answer scores 0, whatever the time.
        assertEquals(0L, GameManager.endQuestion(1, false, 1_000, 0, "w1"))
        assertEquals(1000L, GameManager.endQuestion(2, true, 15_000, 0, "right"))
        // 750 + 0 + 1000.
        assertEquals(1750L, GameManager.getScore())
        assertEquals(listOf(true, false, true), GameManager.answers)
        // Both counts come from the answers list: two true and one false.
        assertEquals(2L, GameManager.getCorrectQuestions())
        assertEquals(1L, GameManager.getIncorrectQuestions())
    }

    @Test
    fun answersHiddenByALifelineShowAgainInTheNextGame() {
        // No game is started; reshuffle alone has to bring the hidden answers back.
        val quiz = Quiz().apply { questions = mutableListOf(question(1)) }
        quiz.questions[0].hideAnswer("w1")
        quiz.questions[0].hideAnswer("w3")
        quiz.reshuffle()
        // All four answer slots, 0 to 3, must be visible again.
        assertEquals(listOf(true, true, true, true), (0..3).map { quiz.questions[0].isAnswerVisible(it) })
    }

    @Test
    fun aGameCountsOnceAndAQuitOnlyAfterASecondAnswer() {
        newGame(3)
        GameManager.endQuestion(0, true, 3_000, 0, "right")
        // Quitting after a single answer counts no game.
        GameManager.endTheGame(true)
        assertEquals(0L, games())

        newGame(3)
        GameManager.endQuestion(0, true, 3_000, 0, "right")
        GameManager.endQuestion(1, false, 3_000, 0, "w2")
        // Quitting after a second answer does count the game.
        GameManager.endTheGame(true)
        assertEquals(1L, games())

        val week = PreferencesManager.scoreForWeek()
        newGame(2)
        GameManager.endQuestion(0, true, 3_000, 0, "right")
        GameManager.endQuestion(1, true, 3_000, 0, "right")
        GameManager.endTheGame(false)
        // Called twice on purpose: the game must still be counted only once.
        GameManager.endTheGame(false)
        val stats = App.UserDB().userStatsDao().getStat(App.user.id)!!
        // Two counted games, the quit one and the finished one. Only the finished one is perfect.
        // Four answers (2 + 2) were counted, 3 of them right.
        assertEquals(listOf(2L, 1L, 4L, 3L), listOf(stats.games, stats.gamesPerfect, stats.questionTotal, stats.questionCorrect))
        // 3 s of 30 leaves 9/10: 900 for a normal question and 1800 for a last one. The quit game
        // gives 900 + 0 and the finished one gives 900 + 1800.
        assertEquals(900L + 900 + 1800, stats.score)
        // Only the finished game's 900 + 1800 = 2700 is added to the week score.
        assertEquals(week + 2700, PreferencesManager.scoreForWeek())
        assertEquals(2, App.UserDB().gameDao().getAll().size)

        // the bests survive a trip through JSON
        val quizStats = App.user.quizStats(9)
        val back = UserStats.fromJSON(stats.toJSON())
        // The best question score, 1800, is the doubled last answer of the finished game.
        assertEquals(listOf(3600L, 1800L, 1800L), listOf(stats.bestScore, stats.bestQuestionScore, quizStats.bestQuestionScore))
        assertEquals(listOf(stats.bestScore, stats.bestQuestionScore, quizStats.bestQuestionScore),
            listOf(back.bestScore, back.bestQuestionScore, UserQuizStats.fromJSON(quizStats.toJSON()).bestQuestionScore))
    }

    @Test
    fun theAudiencePollSumsTo100AndTrustsTheRightAnswerLessAtHigherLevels() {
        // The poll is random, so the ranges are checked on 30 separate draws.
        repeat(30) {
            // A new question on each round, so answers hidden in the round before don't carry
            // over.
            val q = question(1)
            val easy = LifelineManager.newAudienceLifeline(q, 1)
            val hard = LifelineManager.newAudienceLifeline(q, 5)
            assertEquals(listOf(100, 100), listOf(easy.sum(), hard.sum()))
            assertTrue(easy[q.getCorrectAnswerIndex()] in 75..94)
            assertTrue(hard[q.getCorrectAnswerIndex()] in 30..49)
            // At level 5 no answer may get a clear majority.
            assertTrue(hard.all { it <= 49 })

            // two answers left: the level drops by two
            q.hideAnswer("w1")
            q.hideAnswer("w2")
            val two = LifelineManager.newAudienceLifeline(q, 3)
            // Only the two answers still shown get a share, and getCorrectAnswerIndex must point
            // into that two-item list.
            assertEquals(2, two.size)
            assertEquals(100, two.sum())
            assertTrue(two[q.getCorrectAnswerIndex()] in 75..94)
        }
    }
}
