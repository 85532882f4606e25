/*
 * Shows one already answered question for review: its text, optional image, its explanation or a
 * fallback note, and each original answer colored as correct, as the user's wrong pick, or as
 * neutral. The question and its answer index come through setQuestion, which may run before or
 * after the view exists. If it runs first, onCreateView draws it through doInitialLoad; if it runs
 * later, it draws at once. The layout is picked from the question at inflate time, so only a
 * question set before onCreateView gets the image layout. A global layout listener resizes the
 * question and answer blocks from guideline percentages whenever the scroll view grows taller.
 */
package pt.wm.timetoquiz.views.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import pt.synotor.walkmebase.localize
import pt.wm.timetoquiz.GlideApp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.lifecycleActivity
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.managers.db.models.Question

class QuestionDetailsFragment : Fragment() {

    private var rootView: View? = null
    /**
     * Position passed to GameManager.getQuestionAnswerAt to fetch the answer the user gave for
     * this question.
     */
    private var index: Int = 0
    private var question: Question? = null
    /**
     * Largest scroll view height seen so far; starting at 0 lets the first laid-out height trigger
     * the resize.
     */
    private var lastScrollViewSize: Int = 0


    /**
     * Read only when inflating, so a null question or one without an image gives the plain layout.
     */
    private val layoutId: Int
        get() = when {
            question != null && question!!.hasImage() -> {
                R.layout.fragment_review_question_with_image
            }
            else -> R.layout.fragment_review_question
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(layoutId, container, false)
        rootView = view

        view?.findViewById<View>(R.id.scrollViewRoot)?.viewTreeObserver?.addOnGlobalLayoutListener {
            rootView?.findViewById<ScrollView>(R.id.scrollViewRoot)?.let { scrollView ->
                // Only a new largest height changes the blocks; setting the same layout params again
                // asks for another layout pass, which would call this listener without end.
                if (scrollView.height > lastScrollViewSize) {
                    lastScrollViewSize = Math.max(scrollView.height, lastScrollViewSize)

                    val scrollViewSize = lastScrollViewSize.toFloat()
                    var questionHeight = 0

                    // The question block height is questionGuide's percent of the scroll view
                    // height, e.g. guidePercent 0.4 with a height of 1000 gives 400 px.
                    rootView?.findViewById<Guideline>(R.id.questionGuide)?.let { questionGuide ->
                        val oldHeight = (questionGuide.layoutParams as ConstraintLayout.LayoutParams).guidePercent * scrollViewSize

                        rootView?.findViewById<View>(R.id.questionImageBackgroundView)?.let { questionImageBackground ->
                            val questionImageGuideLP = questionImageBackground.layoutParams as ConstraintLayout.LayoutParams

                            // If the guide or background view is missing, questionHeight stays 0
                            // and the answer block below is sized from the top.
                            questionHeight = oldHeight.toInt()

                            questionImageGuideLP.height = questionHeight
                            // These constraints chain the question background, the answer guide
                            // view and the progress bar one under the other.
                            questionImageGuideLP.bottomToTop = R.id.answerGuideView
                            questionImageBackground.layoutParams = questionImageGuideLP
                        }
                    }

                    // The answer block takes answerGuide's percent of the height minus the
                    // question block, e.g. 0.8 × 1000 − 400 = 400 px.
                    rootView?.findViewById<Guideline>(R.id.answerGuide)?.let { answerGuide ->
                        val answerHeight = scrollViewSize * (answerGuide.layoutParams as ConstraintLayout.LayoutParams).guidePercent - questionHeight

                        rootView?.findViewById<View>(R.id.answerGuideView)?.let { answerGuideView ->
                            val guideLp = answerGuideView.layoutParams as ConstraintLayout.LayoutParams

                            guideLp.height = answerHeight.toInt()
                            guideLp.topToBottom = R.id.questionImageBackgroundView
                            guideLp.bottomToTop = R.id.correctAnswerProgressBar
                            answerGuideView.layoutParams = guideLp
                        }
                    }

                    rootView?.findViewById<View>(R.id.correctAnswerProgressBar)?.let { progressBar ->
                        val progressBarLP = progressBar.layoutParams as ConstraintLayout.LayoutParams

                        progressBarLP.topToBottom = R.id.answerGuideView
                        progressBar.layoutParams = progressBarLP
                    }

                }

            }

        }

        // Draws now only if setQuestion already ran; otherwise the first setQuestion draws.
        doInitialLoad()
        return rootView
    }

    private fun doInitialLoad() {
        if (question != null)
            loadQuestion()

    }

    /**
     * Returns null until onCreateView has stored rootView.
     */
    fun findViewById(@IdRes id: Int): View? {
        return rootView?.findViewById(id)
    }

    @SuppressLint("SetTextI18n")
    private fun loadQuestion() {
        // Any exception stops the drawing partway and is only printed, leaving the rest of the
        // views as the layout had them.
        try {
            (findViewById(R.id.questionImageView) as? ImageView)?.let {
                // Without an image the image view keeps the visibility the layout gives it.
                if (question?.let { question!!.hasImage() } == true) {
                    it.visibility = View.VISIBLE
                    GlideApp.with(lifecycleActivity!!).load(question!!.imageBytes).into(it)
                }
            }

            (findViewById(R.id.questionTextView) as? TextView)?.let {
                it.text = question?.question ?: ""
            }

            // Marks whether a non-blank explanation was shown; if not, the generic view shows the
            // localized "not available" text instead.
            var result = false
            val explanation = question?.explanation ?: ""
            if (!explanation.isBlank()) {
                result = true

                findViewById(R.id.explanationTextView)?.visibility = View.GONE
                (findViewById(R.id.questionExplanationTextView) as? TextView)?.let {
                    it.visibility = View.VISIBLE
                    it.text = explanation
                }
            }

            if (!result) {
                findViewById(R.id.questionExplanationTextView)?.visibility = View.GONE
                (findViewById(R.id.explanationTextView) as? TextView)?.let {
                    it.visibility = View.VISIBLE
                    it.text = R.string.explanationNotAvailable.localize()
                }
            }

            // The user's stored answer, compared by string equality with each answer below.
            val userAnswer = GameManager.getQuestionAnswerAt(index)
            // Starts at 1 so the first answer maps to letter A and its view id is looked up by
            // name, e.g. "answerATextView".
            var count = 1

            question?.getOriginalAnswers()?.let {
                it.forEach { answer ->
                    (findViewById(resources.getIdentifier("answer" + getLetter(count) + "TextView", "id", lifecycleActivity!!.packageName)) as? TextView)?.let { textView ->

                        textView.text = answer
                        textView.contentDescription = answer
                        // Answers are shown for review only, so taps are disabled.
                        textView.isClickable = false

                        // Color order for every coloring call: an answer equal to correctAnswer is
                        // correct, else one equal to userAnswer is wrong, else normal; each color
                        // is paired with its matching shadow, so a right pick shows as correct.
                        if (textView.background == null) {
                            (textView.parent as View).let { parent ->
                                // Color the parent, or its own parent when it has no background either
                                SuperQuestionFragment.changeBackgroundColor(if (parent.background != null) parent else parent.parent as? View, if (answer == (question?.correctAnswer ?: "x#x_:")) SuperQuestionFragment.ANSWER_BACKGROUND_CORRECT else if (answer == userAnswer) SuperQuestionFragment.ANSWER_BACKGROUND_WRONG else SuperQuestionFragment.ANSWER_BACKGROUND_NORMAL, if (answer == (question?.correctAnswer ?: "x#x_:")) SuperQuestionFragment.ANSWER_BACKGROUND_CORRECT_SHADOW else if (answer == userAnswer) SuperQuestionFragment.ANSWER_BACKGROUND_WRONG_SHADOW else SuperQuestionFragment.ANSWER_BACKGROUND_SHADOW)

                            }

                        }

                        // Color the text view, or its parent when the text view has no background
                        SuperQuestionFragment.changeBackgroundColor(if (textView.background != null) textView else textView.parent as? View, if (answer == (question?.correctAnswer ?: "x#x_:")) SuperQuestionFragment.ANSWER_BACKGROUND_CORRECT else if (answer == userAnswer) SuperQuestionFragment.ANSWER_BACKGROUND_WRONG else SuperQuestionFragment.ANSWER_BACKGROUND_NORMAL, if (answer == (question?.correctAnswer ?: "x#x_:")) SuperQuestionFragment.ANSWER_BACKGROUND_CORRECT_SHADOW else if (answer == userAnswer) SuperQuestionFragment.ANSWER_BACKGROUND_WRONG_SHADOW else SuperQuestionFragment.ANSWER_BACKGROUND_SHADOW)

                    }

                    // Advances even when no text view matched, so letters stay aligned with answer
                    // positions.
                    count++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stores the question and answer index; draws now only if the view already exists.
     */
    fun setQuestion(currentQuestion: Question?, answerPosition: Int) {
        question = currentQuestion
        index = answerPosition

        if (rootView != null) {
            loadQuestion()
        }
    }

    /**
     * Maps answer positions 1 to 4 to letters; any other position, including a fifth answer, maps
     * to A.
     */
    private fun getLetter(position: Int): String = when (position) {
        1-> "A"
        2 -> "B"
        3 -> "C"
        4 -> "D"
        else -> "A"
    }



    override fun onDestroyView() {
        super.onDestroyView()

    }


}
