/*
 * Opens CreateQuizActivity on a new, empty quiz before each test, with the main screen launched
 * first. The tests drive its save and summary buttons, reading the step from the fragment in
 * fragmentContainer and the page count from the progress text. PopUp.message is cleared in setup
 * and again where needed, so a message asserted after a click comes from that click.
 */
package pt.wm.timetoquiz.making

import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.CreateQuizActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.views.fragments.newquiz.SuperNewQuizFragment

/** The editor's step validation: details need a title, a question page all its answers, the summary seven questions. */
@RunWith(RobolectricTestRunner::class)
class StepRulesTest {

    private lateinit var editor: CreateQuizActivity

    @Before
    fun newQuiz() {
        Device.startServer()
        Maker.launch()
        CreateQuizActivity.isCreate = true
        CreateQuizActivity.quizToEdit = Quiz()
        editor = Robolectric.buildActivity(CreateQuizActivity::class.java).setup().get()
        Device.settle(300)
        PopUp.message = ""
    }

    /**
     * The step number the shown fragment holds; the tests expect 1 for details, 2 for questions
     * and 3 for the summary.
     */
    private fun step() = (editor.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as SuperNewQuizFragment).step

    /**
     * Progress text in the form "page/total".
     */
    private fun progress() = editor.findViewById<TextView>(R.id.questionProgressTextView).text.toString()

    private fun toQuestions() {
        editor.findViewById<EditText>(R.id.quizTitleEdittext).setText("Rivers")
        Maker.click(editor, R.id.saveAndContinueButton)
    }

    @Test
    fun detailsNeedATitle() {
        // Saving with no title stays on step 1 and sets an error on the title field.
        Maker.click(editor, R.id.saveAndContinueButton)
        assertEquals(1, step())
        assertNotNull(editor.findViewById<EditText>(R.id.quizTitleEdittext).error)

        toQuestions()
        assertEquals(2, step())
    }

    @Test
    fun aQuestionPageNeedsTheQuestionAndAllFourAnswers() {
        toQuestions()
        val page = Maker.page(editor)
        Maker.type(page, R.id.questionEditText, "Which river?")
        Maker.type(page, R.id.correctAnswerEditText, "Danube")
        // With only the question and the correct answer filled, the page is not saved: progress
        // stays at 1/7, the correct answer has no error, and the last wrong answer has one.
        Maker.click(editor, R.id.saveAndContinueButton)
        assertEquals("1/7", progress())
        assertNull(page.findViewById<EditText>(R.id.correctAnswerEditText).error)
        assertNotNull(page.findViewById<EditText>(R.id.wrongAnswer3EditText).error)

        Maker.fillPage(editor, "Which river?")
        Maker.click(editor, R.id.saveAndContinueButton)
        assertEquals("2/7", progress())
    }

    @Test
    fun theSummaryNeedsSevenQuestionsAndPagesPastThemEmptyOrWhole() {
        toQuestions()
        // Six complete pages are one short of seven, so the summary refuses with fillAllFields and
        // the step stays 2.
        for (i in 1..6) {
            Maker.fillPage(editor, "River $i?")
            Maker.click(editor, R.id.saveAndContinueButton)
        }
        Maker.click(editor, R.id.goToSummaryButton)
        assertEquals(2, step())
        assertEquals(editor.getString(R.string.fillAllFields), PopUp.message)

        // Saving the seventh page opens an eighth, so the total grows from 7 to 8.
        Maker.fillPage(editor, "River 7?")
        Maker.click(editor, R.id.saveAndContinueButton)
        assertEquals("8/8", progress())
        // A partly filled page past the seventh blocks the summary.
        Maker.type(Maker.page(editor), R.id.questionEditText, "Half a question")
        PopUp.message = ""
        Maker.click(editor, R.id.goToSummaryButton)
        assertEquals(2, step())
        assertEquals(editor.getString(R.string.fillAllFields), PopUp.message)

        // Emptying that page again lets the summary open.
        Maker.type(Maker.page(editor), R.id.questionEditText, "")
        Maker.click(editor, R.id.goToSummaryButton)
        assertEquals(3, step())
    }
}
