/*
 * Plays quiz 102 from start to finish on the real game screen, with the server started before each
 * test. Each question's progress label, text and answer set are checked. The first picture
 * question opens its viewer, the second question is answered wrong and its second chance refused,
 * and every other question is answered right. All answers and scores are read from the GameManager
 * singleton, which the game screen updates. After the last answer the test checks the stored
 * score, stats, saved game and gold against GameManager's score.
 */
package pt.wm.timetoquiz.game2

import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.FinalActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.WatchVideoDialog

/**
 * A whole game of the flags quiz: the intro, text and image questions (an image opens full screen),
 * right answers scored by time, a wrong one, the bonus round before the last question worth double,
 * and the result, with points, stats and gold stored.
 */
@RunWith(RobolectricTestRunner::class)
class GamePlayTest {

    @Before
    fun server() {
        // Runs before each test; Play.start draws the quiz from this server when play is pressed.
        Device.startServer()
    }

    @Test
    fun playsAQuizFromTheIntroToTheResult() {
        var intro = false
        // The callback runs after resume and before the screen is made visible, so the intro
        // fragment is still attached and can be found by its tag.
        val game = Play.start(102) { intro = it.supportFragmentManager.findFragmentByTag("startFragment") != null }
        assertTrue(intro)

        // GameManager was initialised when play was pressed inside Play.start, so the question
        // count is already known here.
        val total = GameManager.numberOfTotalQuestions.toInt()
        var viewed = false
        var beforeLast = 0L
        for (i in 0 until total) {
            // The bonus round must show before the last question; waiting for its fragment first
            // keeps Play.ready from returning on the bonus screen.
            if (i == total - 1) Play.until { game.supportFragmentManager.findFragmentByTag("bonusRoundFragment") != null }
            // Play.ready returns only when the current fragment holds GameManager.currentQuestion
            // and taps are on, so the checks below see the new question and not the one before.
            val fragment = Play.ready(game)
            val question = fragment.question!!
            // The label counts from 1: with 10 questions, index 0 shows "1/10".
            assertEquals("${i + 1}/$total", game.findViewById<TextView>(R.id.questionProgressTextView).text.toString())
            assertEquals(question.question, fragment.view!!.findViewById<TextView>(R.id.questionTextView).text.toString())
            // Compared as sets, so the order the answers are shuffled into on screen does not
            // matter.
            assertEquals(question.getAnswers().toSet(), Play.shown(game).keys)

            if (question.hasImage() && !viewed) {
                viewed = true
                assertEquals("questionImageFragment", fragment.nameTag)
                fragment.view!!.findViewById<View>(R.id.questionImageView).performClick()
                val viewer = Play.dialog()
                // The viewer's layout root is the first child of the content view, and its first
                // child must be the ImageView; a change to that layout breaks these casts.
                val content = viewer.window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
                assertTrue(viewer.isShowing)
                assertNotNull((content.getChildAt(0) as ImageView).drawable)
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, game.requestedOrientation)
                viewer.findViewById<View>(R.id.overlayCloseButton).performClick()
                Play.until { !viewer.isShowing && game.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
            }

            // Score taken before the tap, so the difference afterwards is this question's points.
            val before = GameManager.getScore()
            if (i == 1) {
                Play.answer(game, right = false).performClick()
                // the second chance is offered; turned down, the answer counts as wrong
                Play.dialog(WatchVideoDialog::class.java).findViewById<View>(R.id.closeButton).performClick()
                // The count reaches 2 only once the refused second chance has been handled.
                Play.until { GameManager.numberOfQuestionsAnswered == 2L }
                assertFalse(GameManager.answers[1])
                // A wrong answer adds nothing to the score.
                assertEquals(before, GameManager.getScore())
            } else {
                // Overwritten on every right answer, so after the loop it holds the score from
                // before the last question.
                beforeLast = before
                Play.answer(game, right = true).performClick()
                // No wait after the last answer: the game moves on to the result screen, which the
                // code after the loop waits for.
                if (i == total - 1) break
                Play.until { GameManager.numberOfQuestionsAnswered == i + 1L }
                val points = GameManager.getScore() - before
                // A normal right answer is worth from 1 up to 1000, falling with the time taken.
                assertTrue("$points", points in 1..1000)
            }
        }
        assertTrue(viewed)

        Device.next(game, FinalActivity::class.java)
        // Read only after the result screen opens, so the last question's points are included.
        val score = GameManager.getScore()
        assertTrue(game.isFinishing)
        // Right, wrong, then right for every remaining question.
        assertEquals(listOf(true, false) + List(total - 2) { true }, GameManager.answers)
        // the last question is worth up to 2000: answered in under half the time it gives more than 1000
        assertTrue("${score - beforeLast}", score - beforeLast in 1001..2000)
        val stats = App.UserDB().userStatsDao().getStat(App.user.id)!!
        // One game, the final score, every question counted, and all but the one wrong answer
        // correct.
        assertEquals(listOf(1L, score, total.toLong(), total - 1L), listOf(stats.games, stats.score, stats.questionTotal, stats.questionCorrect))
        assertEquals(1, App.UserDB().gameDao().getAll().size)
        // Gold is 5 per whole 1000 points, using integer division: a score of 6500 gives 30.
        assertEquals(score / 1000 * 5 to "EndGame", Play.goldLog().last())
        // The user starts this test with no gold, so the balance equals the end-of-game reward.
        assertEquals(score / 1000 * 5, App.UserDB().userDao().getUser(App.user.id)!!.goldBars)
    }
}
