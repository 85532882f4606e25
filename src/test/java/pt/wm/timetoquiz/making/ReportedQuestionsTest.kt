/*
 * Files three reports on a new quiz, then walks from My quizzes to the quiz page, the list of
 * reported questions and one question's reports, and saves a fix there. It then goes back through
 * each screen by pausing the one on top and resuming the one below. A second test builds
 * QuestionReportsActivity directly from its static question and destroys it right after the save.
 * Results are checked both on screen and through QuizTask.get.
 */
package pt.wm.timetoquiz.making

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.MyQuizzesActivity
import pt.wm.timetoquiz.QuestionReportsActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.QuizQuestionsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.tasks.QuizTask

/** Reported questions from the quiz page: the questions with reports, a question's reports, its fix saved with edit-question. */
@RunWith(RobolectricTestRunner::class)
class ReportedQuestionsTest {

    @Before
    fun server() {
        Device.startServer()
    }

    private fun texts(rows: List<View>, id: Int) = rows.map { it.findViewById<TextView>(id).text.toString() }

    @Test
    fun fixingAReportedQuestionSavesItAndUpdatesTheCounts() {
        Maker.signUp("reports@example.com")
        val quiz = Maker.ownQuiz("Rivers")
        // Question 1 gets two reports and question 3 gets one. The pause puts "Wrong answer" after
        // "Typo", and the reports list below expects "Wrong answer" first.
        Maker.report(quiz.questions[2].id, "Two answers are right")
        Maker.report(quiz.questions[0].id, "Typo")
        Thread.sleep(5)
        Maker.report(quiz.questions[0].id, "Wrong answer")
        val main = Maker.launch()
        Maker.click(main, R.id.myQuizButton)
        val mine = Device.next(main, MyQuizzesActivity::class.java)
        Maker.until("my quiz") { Maker.rows(mine, R.id.quizListView).singleOrNull()?.findViewById<View>(R.id.quizTitleTextView) != null }
        Maker.rows(mine, R.id.quizListView)[0].performClick()
        val details = Maker.open(mine, QuizDetailsActivity::class.java)
        assertEquals("Reports (3)", details.get().findViewById<TextView>(R.id.reportsNotificatintextView).text.toString())

        Maker.click(details.get(), R.id.reportsNotificationContainer)
        details.pause()
        val listing = Maker.open(details.get(), QuizQuestionsActivity::class.java)
        listing.recreate() // a configuration change: the new screen shows the same quiz
        val rows = Maker.rows(listing.get(), R.id.questionsWithReportListView)
        // Only the reported questions are listed, in question order, each with its count: question
        // 1 has 2 reports and question 3 has 1.
        assertEquals(listOf("Rivers question 1", "Rivers question 3"), texts(rows, R.id.questionTextView))
        assertEquals(listOf("2", "1"), texts(rows, R.id.reportsValueTextView))

        rows[0].performClick()
        listing.pause()
        val fixing = Maker.open(listing.get(), QuestionReportsActivity::class.java)
        val fix = fixing.get()
        assertEquals(listOf("Wrong answer", "Typo"), texts(Maker.rows(fix, R.id.reportsListView), R.id.questionTextView))
        fix.findViewById<EditText>(R.id.questionEditText).setText("Which river is the longest?")
        Maker.click(fix, R.id.saveButton)
        // Waits on QuizQuestionsActivity's static reload flag as the sign that the save finished.
        Maker.until("the fix saved") { QuizQuestionsActivity.reload }

        var saved: Quiz? = null
        QuizTask.get(quiz.id, true) { saved = it }
        Maker.until("the quiz from the server") { saved != null }
        assertEquals("Which river is the longest?", saved!!.questions[0].question)
        // The fix clears question 1's two reports, which leaves a reportCount of 1 from question
        // 3.
        assertEquals(1, saved!!.reportCount)

        Maker.click(fix, R.id.backButton)
        fixing.pause()
        listing.resume()
        // Resuming the listing shows the fixed text on its first row.
        assertEquals("Which river is the longest?", texts(Maker.rows(listing.get(), R.id.questionsWithReportListView), R.id.questionTextView)[0])
        Maker.click(listing.get(), R.id.backButton)
        listing.pause()
        details.resume()
        // The quiz page, once resumed, shows the lowered count.
        assertEquals("Reports (1)", details.get().findViewById<TextView>(R.id.reportsNotificatintextView).text.toString())
    }

    @Test
    fun aFixSavedAsItsScreenClosesStillUpdatesTheQuestion() {
        Maker.signUp("closing@example.com")
        val question = Maker.ownQuiz("Lakes").questions[0]
        Maker.launch()
        // The static question is set before the screen is built. After the save click the screen
        // is finished and destroyed at once, and the wait checks that this same Question object
        // still gets the new text.
        QuestionReportsActivity.question = question
        val fixing = Robolectric.buildActivity(QuestionReportsActivity::class.java).setup()
        fixing.get().findViewById<EditText>(R.id.questionEditText).setText("Which lake is the deepest?")
        fixing.get().findViewById<View>(R.id.saveButton).performClick()
        fixing.get().finish()
        fixing.pause().stop().destroy()
        Maker.until("the fix saved") { question.question == "Which lake is the deepest?" }
    }
}
