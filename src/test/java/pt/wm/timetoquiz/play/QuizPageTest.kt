/*
 * Drives the quiz details screen against the server started by Device.startServer. One test puts a
 * quiz code on the launch intent and follows it through splash and main to the page and into a
 * game. The other opens the page directly on a code the server does not know. Each test waits with
 * until before asserting, because the page only turns visible, or raises its popup, once its
 * background load ends.
 */
package pt.wm.timetoquiz.play

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SplashActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager

/** The quiz page opened from a quiz code (notification or link) and play; a code the server does not know. */
@RunWith(RobolectricTestRunner::class)
class QuizPageTest {

    /**
     * The server is started while the field initialises, so it is running before either test
     * builds an activity; the application is kept for building intents and reading strings.
     */
    private val app = RuntimeEnvironment.getApplication().also { Device.startServer() }

    @Test
    fun quizCodeGivenToSplashOpensItsPageAndPlayStartsTheGame() {
        // The code rides on the launcher intent, so the splash must hand it to main and main must
        // open the details page for the chain of Device.next calls to succeed.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("intent_quiz_code", 103L)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val main = Device.next(splash, MainActivity::class.java)
        val page = Device.next(main, QuizDetailsActivity::class.java)
        until { page.findViewById<View>(R.id.quizDetailsBaseContainer).visibility == View.VISIBLE }
        assertEquals("World Capitals", page.text(R.id.quizTitleTextView))
        // The access and question-count labels are checked by suffix, so only their values are
        // pinned, not the localised text before them.
        assertTrue(page.text(R.id.accessTextView).endsWith("TTQ103"))
        assertTrue(page.text(R.id.numberOfQuestions).endsWith(": 7"))

        page.click(R.id.playButton)
        Device.next(page, GameActivity::class.java)
        // The started game must hold the page's quiz, and its total must equal that quiz's
        // question list, seven as the page showed.
        assertEquals(103L, GameManager.currentQuiz().id)
        assertEquals(GameManager.currentQuiz().questions.size.toLong(), GameManager.numberOfTotalQuestions)
        assertEquals(7L, GameManager.numberOfTotalQuestions)
    }

    @Test
    fun unknownQuizCodeShowsAnErrorAndClosesThePage() {
        // The page keeps its quiz in a static field; clearing it keeps a quiz left by another test
        // from being shown instead of the lookup of code 999.
        QuizDetailsActivity.quiz = null
        val intent = Intent(app, QuizDetailsActivity::class.java).putExtra("intent_quiz_code", 999L)
        val page = Robolectric.buildActivity(QuizDetailsActivity::class.java, intent).setup().get()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val popup = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.generalError), popup.findViewById<TextView>(R.id.popupMessageTextView).text.toString())
        popup.findViewById<View>(R.id.popupButton1).performClick()
        // The popup's button must finish the page rather than leave it open with nothing loaded.
        assertTrue(page.isFinishing)
    }
}
