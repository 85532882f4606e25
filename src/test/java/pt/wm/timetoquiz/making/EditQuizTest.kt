/*
 * Runs two editing flows against the server that Device.startServer brings up before each test.
 * One flow reaches the editor from My quizzes and the quiz page; the other builds
 * CreateQuizActivity directly after setting its static isCreate and quizToEdit. Both flows read
 * their results back with onServer, which waits on QuizTask.get's callback. Screens are opened
 * through Maker.open so that their controllers can be paused and resumed by hand, in the order the
 * back stack would follow. Every Maker.click settles the main looper before the next step runs.
 */
package pt.wm.timetoquiz.making

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.wm.timetoquiz.CreateQuizActivity
import pt.wm.timetoquiz.MyQuizzesActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.tasks.QuizTask
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * A quiz's page in My quizzes: edit it in the three steps (saved with edit-quiz; details left unsaved are dropped),
 * then switch it off and on again.
 */
@RunWith(RobolectricTestRunner::class)
class EditQuizTest {

    /**
     * Runs before each test, so the server is up before sign-up and quiz creation call it.
     */
    @Before
    fun server() {
        Device.startServer()
    }

    /**
     * Waits through Maker.until, which fails after 20 seconds, so the !! below only runs after the
     * callback has set quiz.
     */
    private fun onServer(id: Long): Quiz {
        var quiz: Quiz? = null
        QuizTask.get(id, true) { quiz = it }
        Maker.until("the quiz from the server") { quiz != null }
        return quiz!!
    }

    @Test
    fun editFromTheQuizPageThenDeactivateAndActivate() {
        Maker.signUp("edit@example.com")
        // ownQuiz gives the quiz seven questions, "Rivers question 1" to "Rivers question 7",
        // which the server assertions below rely on.
        val id = Maker.ownQuiz("Rivers").id
        val main = Maker.launch()
        Maker.click(main, R.id.myQuizButton)
        val mine = Device.next(main, MyQuizzesActivity::class.java)
        // singleOrNull is null unless the list holds exactly one row, so this waits for that row
        // and its title view to appear.
        Maker.until("my quiz") { Maker.rows(mine, R.id.quizListView).singleOrNull()?.findViewById<View>(R.id.quizTitleTextView) != null }
        Maker.rows(mine, R.id.quizListView)[0].performClick()
        val details = Maker.open(mine, QuizDetailsActivity::class.java)

        Maker.click(details.get(), R.id.editButton)
        // The quiz page is paused before the editor opens and resumed only after the editor
        // finishes, so it goes through the lifecycle it has when it is covered and uncovered; the
        // title assertion below reads it after that resume.
        details.pause()
        val editing = Maker.open(details.get(), CreateQuizActivity::class.java)
        val editor = editing.get()
        assertEquals("Rivers", editor.findViewById<EditText>(R.id.quizTitleEdittext).text.toString())
        // a picture picked, then the details left for the summary without saving them, is dropped
        val photo = Uri.parse("content://media/external/images/media/7")
        // A 4x4 PNG is registered as the content behind the photo URI, and the read permission is
        // granted, so the editor can open the picked image.
        val picture = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(editor.contentResolver).registerInputStream(photo, ByteArrayInputStream(picture.toByteArray()))
        shadowOf(editor.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Maker.click(editor, R.id.quizImageView)
        // Returns the picker's request as if a photo had been chosen: the intent of the last
        // activity started for result, RESULT_OK and the photo URI.
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Jumps to the summary and back to the details without saving; the picture picked before
        // this jump is expected to be empty on the server afterwards.
        Maker.click(editor, R.id.step3Container)
        Maker.click(editor, R.id.step1Container)
        val title = editor.findViewById<EditText>(R.id.quizTitleEdittext)
        title.setText("Rivers of Europe")
        Maker.click(editor, R.id.saveAndContinueButton)
        // Only the first page's question text changes; its answers keep the values loaded from the
        // existing quiz.
        Maker.type(Maker.page(editor), R.id.questionEditText, "Which river is the longest?")
        // Six saves step from the first question page to the seventh; the summary button then
        // leaves the last page, and the summary's save sends the quiz.
        repeat(6) { Maker.click(editor, R.id.saveAndContinueButton) }
        Maker.click(editor, R.id.goToSummaryButton)
        Maker.click(editor, R.id.saveAndContinueButton)
        Maker.until("the editor to close") { editor.isFinishing }
        editing.pause()
        details.resume()

        val page = details.get()
        assertEquals("Rivers of Europe", page.findViewById<TextView>(R.id.quizTitleTextView).text.toString())
        onServer(id).also {
            assertEquals("Rivers of Europe", it.title)
            assertEquals("", it.renderProperties["image"])
            assertEquals("Which river is the longest?", it.questions[0].question)
            // The second question keeps its generated text, so only the first page's change was
            // sent.
            assertEquals("Rivers question 2", it.questions[1].question)
        }

        // The same button switches the quiz off and then on again: while the quiz is off, the play
        // button is gone and the button shows the activateQuiz text.
        Maker.click(page, R.id.deactivateQuizButton)
        Maker.until("the quiz off") { page.findViewById<View>(R.id.playButton).visibility == View.GONE }
        assertEquals("disabled", onServer(id).state)
        assertEquals(page.getString(R.string.activateQuiz), page.findViewById<Button>(R.id.deactivateQuizButton).text.toString())
        Maker.click(page, R.id.deactivateQuizButton)
        Maker.until("the quiz on") { page.findViewById<View>(R.id.playButton).visibility == View.VISIBLE }
        assertEquals("active", onServer(id).state)
    }

    @Test
    fun aJumpFromTheQuestionsStepKeepsItsEditsAndAnAddedQuestionIsSaved() {
        Maker.signUp("jump@example.com")
        val id = Maker.ownQuiz("Lakes").id
        Maker.launch()
        // Sets the editor's statics before building it, so it opens the server's copy of Lakes in
        // edit mode without going through the quiz page.
        CreateQuizActivity.isCreate = false
        CreateQuizActivity.quizToEdit = onServer(id)
        val editor = Robolectric.buildActivity(CreateQuizActivity::class.java).setup().get()
        Device.settle(300)

        // Jumps straight to the questions step. Six saves reach the seventh page, whose text is
        // replaced, and one more save opens an eighth, empty page that fillPage completes.
        Maker.click(editor, R.id.step2Container)
        repeat(6) { Maker.click(editor, R.id.saveAndContinueButton) }
        Maker.type(Maker.page(editor), R.id.questionEditText, "Which lake is the deepest?")
        Maker.click(editor, R.id.saveAndContinueButton)
        Maker.fillPage(editor, "Which lake is the largest?")
        // Jumping to the summary from the questions step keeps the page's unsaved edits, and the
        // summary's save sends them.
        Maker.click(editor, R.id.step3Container)
        Maker.click(editor, R.id.saveAndContinueButton)
        Maker.until("the editor to close") { editor.isFinishing }

        // The last three questions are the untouched sixth, the edited seventh ("Lakes question 7"
        // became "Which lake is the deepest?") and the added eighth.
        assertEquals(listOf("Lakes question 6", "Which lake is the deepest?", "Which lake is the largest?"),
            onServer(id).questions.map { it.question }.takeLast(3))
    }
}
