/*
 * Signs up, opens My quizzes and creates a quiz in the editor. The editor steps are a title, a
 * category and a theme picked in their dialogs, a picked gallery image, seven question pages and a
 * summary. My quizzes and the editor are driven through their lifecycle controllers, so the test
 * pauses and resumes them as the system would. The new quiz must then appear in My quizzes with a
 * created count of 1. A search must return it with its category, theme, question count and the
 * exact image bytes.
 */
package pt.wm.timetoquiz.making

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.CreateQuizActivity
import pt.wm.timetoquiz.MyQuizzesActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.tasks.QuizTask
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** Create a quiz in three steps from My quizzes (title, gallery image, category and theme choosers, seven questions, summary):
 * saved on the server, then listed in My quizzes and, active and public, in the quiz list. */
@RunWith(RobolectricTestRunner::class)
class CreateQuizTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun aQuizMadeInThreeStepsIsSavedAndListed() {
        Maker.signUp("create@example.com")
        val main = Maker.launch()
        Maker.click(main, R.id.myQuizButton)
        // Maker.open returns a lifecycle controller, not just the activity, so the test can pause
        // and resume this screen later.
        val mine = Maker.open(main, MyQuizzesActivity::class.java)
        Maker.click(mine.get(), R.id.createAQuizButton)
        mine.pause()
        val editorCtl = Maker.open(mine.get(), CreateQuizActivity::class.java)
        val editor = editorCtl.get()

        Maker.type(editor.window.decorView, R.id.quizTitleEdittext, "Rivers of Europe")
        Maker.click(editor, R.id.changeCategoryButton)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.geographyContainer).performClick()
        // Gives the dialog time to close and the category field time to update.
        Device.settle(1500)
        Maker.click(editor, R.id.changeThemeButton)
        // Themes are found by their shown title rather than by their position in the grid.
        val themes = Maker.rows(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.themesGridView))
        themes.first { it.findViewById<TextView>(R.id.themeTitleTextView).text.toString() == "Flags" }.performClick()
        Device.settle(1500)
        assertEquals("Geography", editor.findViewById<EditText>(R.id.categoryEditText).text.toString())
        assertEquals("Flags", editor.findViewById<EditText>(R.id.themeEditText).text.toString())
        // A 4×4 PNG stands as the picked gallery image.
        val picture = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val photo = Uri.parse("content://media/external/images/media/7")
        // The picked URI will read back these bytes, and the permission is granted beforehand so
        // the tap goes straight to the picker.
        shadowOf(editor.contentResolver).registerInputStream(photo, ByteArrayInputStream(picture))
        shadowOf(editor.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Maker.click(editor, R.id.quizImageView)
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Returns the picked image to the editor as a gallery pick would.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        Maker.click(editor, R.id.saveAndContinueButton)
        for (i in 1..7) {
            Maker.fillPage(editor, "River $i?")
            // Seven question pages with six moves between them; the last page goes to the summary
            // instead.
            if (i < 7) Maker.click(editor, R.id.saveAndContinueButton)
        }
        Maker.click(editor, R.id.goToSummaryButton)
        assertEquals("Rivers of Europe", editor.findViewById<TextView>(R.id.quizTitleTextView).text.toString())
        Maker.click(editor, R.id.saveAndContinueButton)
        // A successful save closes the editor.
        Maker.until("the editor to close") { editor.isFinishing }

        // The editor is paused and My quizzes resumed, as happens when the editor closes.
        editorCtl.pause()
        mine.resume()
        Maker.until("the new quiz in My quizzes") {
            Maker.rows(mine.get(), R.id.quizListView).any {
                it.findViewById<TextView>(R.id.quizTitleTextView)?.text?.toString() == "Rivers of Europe"
            }
        }
        // The created count shows the one new quiz.
        assertEquals("1", mine.get().findViewById<TextView>(R.id.quizCreatedValueTextView).text.toString())

        var listed: List<Quiz>? = null
        QuizTask.search("Rivers", -1, -1, "recent", 1, "", listOf(), 0) { quizzes, _, _, _ -> listed = quizzes }
        Maker.until("the quiz list") { listed != null }
        val quiz = listed!!.single()
        // Geography and Flags come back from the server as category 1 and theme 4, along with all
        // seven questions.
        assertEquals(listOf("Rivers of Europe", 1L, 4L, 7), listOf(quiz.title, quiz.categoryId, quiz.themeId, quiz.questions.size))
        // The stored image is the Base64 form, without line breaks, of exactly the PNG bytes that
        // were picked.
        assertEquals(Base64.encodeToString(picture, Base64.NO_WRAP), quiz.renderProperties["image"])
    }
}
