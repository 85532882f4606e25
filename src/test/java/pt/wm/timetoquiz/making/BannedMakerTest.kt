/*
 * Signs up a user who makes a quiz, then marks that user as banned on the server and syncs the
 * app. Creating a new quiz from My quizzes then shows a refusal popup and opens nothing. Going
 * through every page of the editor for the user's own quiz and saving shows the same refusal and
 * leaves the editor open. The quiz fetched from the server afterwards still has its old title.
 */
package pt.wm.timetoquiz.making

import android.view.View
import android.widget.EditText
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.CreateQuizActivity
import pt.wm.timetoquiz.MyQuizzesActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.tasks.QuizTask
import pt.wm.timetoquiz.tasks.SyncUserTask

/** A user the server has banned may not create a quiz from My quizzes, nor save the edit of an own quiz. */
@RunWith(RobolectricTestRunner::class)
class BannedMakerTest {

    /**
     * Kept so the test can change the user's status on the server partway through.
     */
    private lateinit var server: GameServer

    @Before
    fun server() {
        server = Device.startServer()
    }

    @Test
    fun bannedUserIsRefusedCreatingAndSaving() {
        Maker.signUp("banned@example.com")
        val id = Maker.ownQuiz("Rivers").id
        server.userStatus(App.user.id, "banned")
        // The sync fetches the user's status, and the wait below lasts until App.user shows the
        // ban.
        SyncUserTask.execute(null)
        Maker.until("the ban to reach the app") { App.user.status == "banned" }
        val main = Maker.launch()
        Maker.click(main, R.id.myQuizButton)
        val mine = Device.next(main, MyQuizzesActivity::class.java)
        // Waits for exactly one row with a title, the quiz made above.
        Maker.until("my quiz") { Maker.rows(mine, R.id.quizListView).singleOrNull()?.findViewById<View>(R.id.quizTitleTextView) != null }
        val refusal = mine.getString(R.string.youCantCreateQuiz)

        Maker.click(mine, R.id.createAQuizButton)
        assertEquals(refusal, PopUp.message)
        // The refusal starts no activity.
        assertNull(shadowOf(mine).nextStartedActivity)

        Maker.rows(mine, R.id.quizListView)[0].performClick()
        val details = Device.next(mine, QuizDetailsActivity::class.java)
        Maker.click(details, R.id.editButton)
        val editor = Device.next(details, CreateQuizActivity::class.java)
        editor.findViewById<EditText>(R.id.quizTitleEdittext).setText("Banned rivers")
        Maker.click(editor, R.id.saveAndContinueButton)
        // One click leaves the title page and six more step through the seven question pages, as
        // in CreateQuizTest; the pages already hold the quiz's questions.
        repeat(6) { Maker.click(editor, R.id.saveAndContinueButton) }
        Maker.click(editor, R.id.goToSummaryButton)
        Maker.click(editor, R.id.saveAndContinueButton)
        assertEquals(refusal, PopUp.message)
        Device.settle(1000)
        // The editor stays open after the refused save.
        assertFalse(editor.isFinishing)
        var saved: Quiz? = null
        QuizTask.get(id, true) { saved = it }
        Maker.until("the quiz from the server") { saved != null }
        // The server still holds the title from before the edit.
        assertEquals("Rivers", saved!!.title)
    }
}
