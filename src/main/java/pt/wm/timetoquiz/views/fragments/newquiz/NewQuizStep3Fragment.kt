package pt.wm.timetoquiz.views.fragments.newquiz

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.annotation.LayoutRes

import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.wm.timetoquiz.GlideApp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.db.enums.QuizState
import pt.wm.timetoquiz.managers.db.models.Quiz

/**
 * Read-only summary step: it shows the quiz as it stands and changes nothing in it.
 */
class NewQuizStep3Fragment(private val quiz: Quiz) : SuperNewQuizFragment(quiz) {
    override fun buildLayout() {
        requireView().findViewById<TextView>(R.id.quizStateActiveTextView).text = localize(R.string.active)
        requireView().findViewById<TextView>(R.id.categoryTitleTextView).text = localize(R.string.category)
        requireView().findViewById<TextView>(R.id.themeTitleTextView).text = localize(R.string.theme)
        // Only the title labels are localized here; the values below come from the quiz.
        requireView().findViewById<TextView>(R.id.numberOfQuestionsTitleTextView).text = localize(R.string.questions)
        requireView().findViewById<TextView>(R.id.limitOfAnswersTitleTextView).text = localize(R.string.limitOfAnswers)
        requireView().findViewById<TextView>(R.id.endDateTitleTextView).text = localize(R.string.endDate)
        // Any type other than "public" is shown as private.
        requireView().findViewById<TextView>(R.id.quizAccessTypeTextView).text = localize(
            if (quiz.type == "public")
                R.string.publicQuiz else R.string.privateQuiz
        )

        //Loads the quiz image
        GlideApp.with(this).load(quiz.displayImage()).placeholder(R.drawable.img_main_image).into(requireView().findViewById<ImageView>(R.id.quizImageView))
        //Loads category image
        GlideApp.with(this).load(quiz.category?.displayImage()).placeholder(R.drawable.img_user_default).into(requireView().findViewById<ImageView>(R.id.categoryIconImageView))
        //Loads theme image
        GlideApp.with(this).load(quiz.theme?.displayImage()).placeholder(R.drawable.img_user_default).into(requireView().findViewById<ImageView>(R.id.themeIconImageView))


        requireView().findViewById<TextView>(R.id.quizTitleTextView).text = quiz.title

        //Sets whether the quiz is active
        requireView().findViewById<CheckBox>(R.id.quizStateActiveCheckBox).isChecked = quiz.state == QuizState.ACTIVE.value

        //Types of access
        requireView().findViewById<CheckBox>(R.id.quizAccessTypeCheckBox).isChecked = true

        //Displays the category of the quiz in the respective TextView
        requireView().findViewById<TextView>(R.id.categoryTextView).text = quiz.category?.name?.let { localize(it) }
            ?: ""

        //Displays the theme of the quiz in the respective TextView
        requireView().findViewById<TextView>(R.id.themeTextView).text = quiz.theme?.name?.let { localize(it) } ?: ""

        //The maximum number of answers on a single Quiz is not shown
        requireView().findViewById<TableRow>(R.id.questionAnswerLimitContainer).visibility = View.GONE

        //The limiting date of the quiz is not shown
        requireView().findViewById<LinearLayout>(R.id.endDateContainer).visibility = View.GONE

        //Displays the total number of questions the quiz has
        requireView().findViewById<TextView>(R.id.numberOfQuestionsTextView).text = formatNumber(quiz.numberOfQuestions)

        //Displays the localized "none" text as the limit of answers
        requireView().findViewById<TextView>(R.id.limitOfAnswersEditText).text = localize(R.string.none)

        //Displays the localized "none" text as the limiting date
        requireView().findViewById<TextView>(R.id.endDateEditText).text = localize(R.string.none)
    }

    /**
     * Nothing to write back, since this step does not edit the quiz.
     */
    override fun applyChanges() {

    }

    override val step: Int
        get() = 3

    override val layoutId: Int
        @LayoutRes
        get() = R.layout.fragment_new_quiz_step_3

    override val nameTag: String
        get() = "newQuizStep3Fragment"

    /**
     * Always passes, so it never blocks finishing from this step.
     */
    override fun validate(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object;
}
