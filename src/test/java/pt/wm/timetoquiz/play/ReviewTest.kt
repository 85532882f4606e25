/*
 * Plays quiz 105 with its first question answered wrong and opens the review from the result
 * screen. On the first page it checks the question text, the correct answer's colour and the wrong
 * chosen answer's colour. It then moves to the second page and reports that question. Expected
 * values come from GameManager.getQuestionAt and getQuestionAnswerAt, which hold the finished
 * game, not from the views.
 */
package pt.wm.timetoquiz.play

import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.FinalActivity
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.ReviewQuestionsActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.views.fragments.SuperQuestionFragment

/** The review of a game: its questions in a pager with the user's answers; a question reported to the server. */
@RunWith(RobolectricTestRunner::class)
class ReviewTest {

    /**
     * The server handle is kept so that reportComments can read back what the report sent.
     */
    private val server = Device.startServer()

    /** The colour an answer of the review is painted in. */
    private fun colour(answer: View): Int? {
        // The answer's background is a layer list whose questionDrawable layer is a state list;
        // the state list's constant state exposes its child drawables.
        val states = (answer.background as LayerDrawable).findDrawableByLayerId(R.id.questionDrawable) as StateListDrawable
        // The first child that is itself a layer list holds the background_border shape. Its
        // default fill colour is returned as an int, or null when the shape has no colour list,
        // for comparison with the fragment's constants.
        val layers = (states.constantState as DrawableContainer.DrawableContainerState).children.first { it is LayerDrawable } as LayerDrawable
        return (layers.findDrawableByLayerId(R.id.background_border) as GradientDrawable).color?.defaultColor
    }

    @Test
    fun reviewShowsTheAnswersAndReportsAQuestion() {
        val page = quizPage(105)
        page.click(R.id.playButton)
        val game = Device.next(page, GameActivity::class.java)
        // With wrong = setOf(0), play taps a wrong answer on the first question and closes the
        // second-chance dialog, so question 0 ends with a wrong answer recorded.
        play(game, wrong = setOf(0))
        val result = Device.next(game, FinalActivity::class.java, 40)
        until { result.userInteractionOn }
        result.click(R.id.reviewGameButton)
        val review = Device.next(result, ReviewQuestionsActivity::class.java)

        val total = GameManager.numberOfTotalQuestions
        val pager = review.findViewById<ViewPager>(R.id.questionsViewPager)
        assertEquals("1/$total", review.text(R.id.questionProgressTextView))
        val first = GameManager.getQuestionAt(0)
        val shown = (pager.adapter as FragmentStatePagerAdapter).getItem(0).view!!
        assertEquals(first.question, shown.findViewById<TextView>(R.id.questionTextView).text.toString())
        val answers = listOf(R.id.answerATextView, R.id.answerBTextView, R.id.answerCTextView, R.id.answerDTextView)
            .map { shown.findViewById<TextView>(it)!! }.associateBy { it.text.toString() }
        // The correct answer must carry the correct colour, and the answer recorded for question 0
        // must carry the wrong colour.
        assertEquals(SuperQuestionFragment.ANSWER_BACKGROUND_CORRECT, colour(answers.getValue(first.correctAnswer)))
        assertEquals(SuperQuestionFragment.ANSWER_BACKGROUND_WRONG, colour(answers.getValue(GameManager.getQuestionAnswerAt(0))))

        // Next moves the pager by one page, and the counter is one-based, so page index 1 reads 2
        // of the total.
        review.click(R.id.nextQuestionButton)
        assertEquals(1, pager.currentItem)
        assertEquals("2/$total", review.text(R.id.questionProgressTextView))

        review.click(R.id.reportQuestionButton)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val report = ShadowDialog.getLatestDialog()
        report.findViewById<EditText>(R.id.descriptionEditText).setText("The answer is outdated")
        report.findViewById<View>(R.id.popupSend).performClick()
        // The dialog must close after sending. The server must then hold exactly that one comment
        // for the second question, and the review must still be open.
        until { !report.isShowing }
        assertEquals(listOf("The answer is outdated"), server.reportComments(GameManager.getQuestionAt(1).id))
        assertFalse(review.isFinishing)
    }
}
