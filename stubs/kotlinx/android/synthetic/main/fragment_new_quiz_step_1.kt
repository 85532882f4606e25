// Stands in for kotlinx.android.synthetic.main.fragment_new_quiz_step_1 (Kotlin Android Extensions): the views of layout
// fragment_new_quiz_step_1 as properties of the fragment that shows it, each looked up by its id.
package kotlinx.android.synthetic.main.fragment_new_quiz_step_1

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import pt.wm.timetoquiz.R

/**
 * Each property finds its view inside the fragment's root view by id on every read, with no cache.
 * The stub uses requireView(), so a read before onCreateView returns a view or after onDestroyView
 * throws IllegalStateException. Kotlin Android Extensions instead reads getView(), gives null when
 * there is none, and caches each view per fragment.
 */
val Fragment.quizTitleEdittext: EditText get() = requireView().findViewById(R.id.quizTitleEdittext)
val Fragment.categoryEditText: EditText get() = requireView().findViewById(R.id.categoryEditText)
val Fragment.themeEditText: EditText get() = requireView().findViewById(R.id.themeEditText)
val Fragment.numberOfQuestionsEditText: TextView get() = requireView().findViewById(R.id.numberOfQuestionsEditText)
val Fragment.endDateEditText: TextView get() = requireView().findViewById(R.id.endDateEditText)
val Fragment.quizAccessTypePublicCheckBox: CompoundButton get() = requireView().findViewById(R.id.quizAccessTypePublicCheckBox)
val Fragment.quizAccessTypePrivateCheckBox: CompoundButton get() = requireView().findViewById(R.id.quizAccessTypePrivateCheckBox)
val Fragment.quizStateActiveCheckBox: CompoundButton get() = requireView().findViewById(R.id.quizStateActiveCheckBox)
val Fragment.quizImageView: ImageView get() = requireView().findViewById(R.id.quizImageView)
val Fragment.categoryIconImageView: ImageView get() = requireView().findViewById(R.id.categoryIconImageView)
val Fragment.themeIconImageView: ImageView get() = requireView().findViewById(R.id.themeIconImageView)
val Fragment.changeCategoryButton: TextView get() = requireView().findViewById(R.id.changeCategoryButton)
val Fragment.changeThemeButton: TextView get() = requireView().findViewById(R.id.changeThemeButton)
val Fragment.changeNumberOfQuestionsButton: TextView get() = requireView().findViewById(R.id.changeNumberOfQuestionsButton)
val Fragment.changeLimitOfAnswersButton: TextView get() = requireView().findViewById(R.id.changeLimitOfAnswersButton)
val Fragment.changeEndDateButton: TextView get() = requireView().findViewById(R.id.changeEndDateButton)
val Fragment.endDateContainer: View get() = requireView().findViewById(R.id.endDateContainer)
val Fragment.questionGameLimitContainer: View get() = requireView().findViewById(R.id.questionGameLimitContainer)
val Fragment.quizStateActiveTextView: TextView get() = requireView().findViewById(R.id.quizStateActiveTextView)
val Fragment.quizAccessTypePublicTextView: TextView get() = requireView().findViewById(R.id.quizAccessTypePublicTextView)
val Fragment.quizAccessTypePrivateTextView: TextView get() = requireView().findViewById(R.id.quizAccessTypePrivateTextView)
val Fragment.categoryTitleTextView: TextView get() = requireView().findViewById(R.id.categoryTitleTextView)
val Fragment.themeTitleTextView: TextView get() = requireView().findViewById(R.id.themeTitleTextView)
val Fragment.numberOfQuestionsTitleTextView: TextView get() = requireView().findViewById(R.id.numberOfQuestionsTitleTextView)
val Fragment.limitOfAnswersTitleTextView: TextView get() = requireView().findViewById(R.id.limitOfAnswersTitleTextView)
val Fragment.endDateTitleTextView: TextView get() = requireView().findViewById(R.id.endDateTitleTextView)
