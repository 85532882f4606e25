package pt.wm.timetoquiz.views.fragments.newquiz

import android.annotation.SuppressLint
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager.OnPageChangeListener

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.CreateQuizActivity
import pt.wm.timetoquiz.lifecycleActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.views.extended.HorizontalViewPager

/**
 * Fragment to put Questions
 */
class NewQuizStep2Fragment(private val quiz: Quiz) : SuperNewQuizFragment(quiz), OnClickListener,
    OnPageChangeListener {
    /**
     * Index of the current Question
     */
    private var currentQuestionIndex = 0

    /**
     * Page count shown in the progress text and upper bound for currentQuestionIndex; set in
     * buildLayout and grown by one on each addPage.
     */
    private var maxNumberOfQuestions = 0

    /**
     * Temporary Quiz Instance
     */
    internal var tempQuiz = Quiz()

    /**
     * Questions are cloned so edits made on the pages stay in tempQuiz until applyChanges copies
     * them back.
     */
    init {

        //Cloning the questions
        for (question in quiz.questions)
            tempQuiz.questions.add(question.clone())
    }

    override fun buildLayout() {
        //Adds onClick listener to arrow buttons
        requireView().findViewById<AlphaImageButton>(R.id.previousQuestionButton).setOnClickListener(this)
        requireView().findViewById<AlphaImageButton>(R.id.nextQuestionButton).setOnClickListener(this)

        // Takes the larger of the declared count and the questions already present, e.g.
        // numberOfQuestions 5 with 7 existing questions gives 7 pages, so no existing question is
        // dropped.
        maxNumberOfQuestions = maxOf(tempQuiz.numberOfQuestions.toInt(),tempQuiz.questions.size)

        //Sets the adapter of the ViewPager
        requireView().findViewById<HorizontalViewPager>(R.id.questionsViewPager).adapter =
            ViewPagerAdapter(childFragmentManager)

        //Adds onPageChangeListener to validate CarouselPager and to action when changing between pages
        requireView().findViewById<HorizontalViewPager>(R.id.questionsViewPager)
            .addOnPageChangeListener(this)

        // The pager has settled on page 0 here, so this shows "1/max" until a page scroll updates
        // it.
        updateQuestionInfo()
    }

    /**
     * Updates TextView with question number
     */
    @SuppressLint("SetTextI18n")
    private fun updateQuestionInfo() {
        requireView().findViewById<TextView>(R.id.questionProgressTextView).text = "${currentQuestionIndex + 1}/$maxNumberOfQuestions"
    }

    override fun applyChanges() {
        // Replaces the quiz list with fresh clones, so later edits in tempQuiz do not reach quiz
        // until this runs again.
        quiz.questions.clear()

        //Add tempQuiz questions to quiz
        for(question in tempQuiz.questions)
            quiz.questions.add(question.clone())
    }

    override fun nextQuestion() {
        super.nextQuestion()

        //If the current question is not the last one only validate it
        if (currentQuestionIndex < maxNumberOfQuestions - 1)
            // validate moves forward by itself when the current page is valid.
            validate()
        else {
            //If the current question is the last one add a new question and move to it
            (requireView().findViewById<HorizontalViewPager>(R.id.questionsViewPager).adapter as? ViewPagerAdapter)?.addPage()

            updateQuestionInfo()

            // Runs after addPage has raised maxNumberOfQuestions, so the clamp in
            // doButtonChangeQuestion lets the index reach the new last page.
            doButtonChangeQuestion(1)
        }
    }

    override fun validate(): Boolean {
        //If the question is not the last one validates only the current one
        if (currentQuestionIndex < maxNumberOfQuestions - 1) {
            if (validateQuestion())
                doButtonChangeQuestion(1)

            // Returns false on this path even when the page is valid; a true result means the last
            // page was reached and every question passed.
            return false
        } else {
            var isValid = true

            for ((i, question) in tempQuiz.questions.withIndex())
                //Validates if the current Question has the necessaries valid fields checking different questions parcels
                if (maxNumberOfQuestions != 7 && CreateQuizActivity.isCreate && i >= maxNumberOfQuestions - 2) {
                    if ((question.question.isBlank() || question.correctAnswer.isBlank() || question.wrongAnswer1.isBlank() || question.wrongAnswer2.isBlank() || question.wrongAnswer3.isBlank()) && !(question.question.isBlank() && question.correctAnswer.isBlank() && question.wrongAnswer1.isBlank() && question.wrongAnswer2.isBlank() &&
                                question.wrongAnswer3.isBlank()))
                        // A partly filled question among the last two fails.
                        isValid = false
                }
                else if ((question.question.isBlank() || question.correctAnswer.isBlank() || question.wrongAnswer1.isBlank() || question.wrongAnswer2.isBlank() || question.wrongAnswer3.isBlank()))
                    // Every other question needs all five fields filled.
                    isValid = false


            //Shows a popUp to inform that some fields of the questions are blank
            if (!isValid)
                // With no attached activity the popup is skipped, but the false result is still
                // returned.
                lifecycleActivity?.let {
                    PopUp.showError(
                        it,
                        localize(R.string.fillAllFields),
                        localize(R.string.warning)
                    )
                }

            return isValid
        }
    }

    /**
     * Checks if the current question is valid
     * @return true if valid false otherwise
     */
    private fun validateQuestion(): Boolean {
        val adapter = (requireView().findViewById<HorizontalViewPager>(R.id.questionsViewPager).adapter as? ViewPagerAdapter)

        // No adapter counts as invalid, so navigation forward is blocked.
        return adapter?.validate() ?: false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //If the clicked button is the previous question button it changes the current question to the previous one
            R.id.previousQuestionButton -> {
                doButtonChangeQuestion(-1)
            }
            //If the clicked button is the next question button it changes the current question to the next one
            R.id.nextQuestionButton -> {
                doButtonChangeQuestion(1)
            }
        }
    }

    /**
     * Verifies if the new Question is valid and during transition updates the progressBar to the current question number
     */
    private fun doButtonChangeQuestion(deltaFactor: Int) {
        //Verifies if it is necessary to check the current question
        if (deltaFactor <= 0 || validateQuestion()) {
            currentQuestionIndex += deltaFactor

            // Clamped to 0..maxNumberOfQuestions-1, e.g. pressing previous on page 0 keeps index
            // 0.
            if (currentQuestionIndex < 0)
                currentQuestionIndex = 0
            else if (currentQuestionIndex >= maxNumberOfQuestions)
                currentQuestionIndex = maxNumberOfQuestions - 1

            requireView().findViewById<HorizontalViewPager>(R.id.questionsViewPager).setCurrentItem(currentQuestionIndex, true)
        }
    }

    /**
     * Checks if the Question is valid or not, updates the current Question index value and updates the current number of questions information
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Forward swipes past an invalid page are pushed back to the current one; backward swipes
        // are always allowed.
        if (currentQuestionIndex != position) {
            //Verifies if the new question is valid, if not it sets again in the current question
            if (position > currentQuestionIndex && !validateQuestion()) {
                requireView().findViewById<HorizontalViewPager>(R.id.questionsViewPager).setCurrentItem(currentQuestionIndex, true)
                return
            }
        }

        //Updates the current question index
        currentQuestionIndex = position

        // Same clamp as doButtonChangeQuestion, keeping the index inside the page range.
        if (currentQuestionIndex < 0)
            currentQuestionIndex = 0
        else if (currentQuestionIndex >= maxNumberOfQuestions)
            currentQuestionIndex = maxNumberOfQuestions - 1

        updateQuestionInfo()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    /**
     * CarouselPager adapter
     * @param fm FragmentManager
     */
    inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
        /**
         * List of fragments that will be showed in the ViewPager
         */
        private val fragments: ArrayList<NewQuestionFragment> = buildFragments()

        /**
         * Adds a new empty question page to the carousel
         */
        fun addPage() {
            //Adds an empty question to tempQuiz
            maxNumberOfQuestions += 1
            // The count is raised before the question and fragment are added, so
            // maxNumberOfQuestions-1 is the new last index.
            tempQuiz.questions.add(Question())

            // The fragment reads its question through the lambda by index, so it sees the object
            // stored in tempQuiz; the second lambda refreshes the save button from
            // tempQuiz.hasEnoughQuestions.
            fragments.add(NewQuestionFragment(maxNumberOfQuestions-1,{tempQuiz.questions[it]}, {(lifecycleActivity as? CreateQuizActivity)?.updateSaveButton(tempQuiz.hasEnoughQuestions)}))

            // notify the PagerAdapter to add the new item
            notifyDataSetChanged()
        }

        /**
         * Builds the fragments with the given number of questions and adds them to the viewPager
         */
        private fun buildFragments(): ArrayList<NewQuestionFragment> {
            val newFragments = arrayListOf<NewQuestionFragment>()

            // Relies on maxNumberOfQuestions already being set, so the adapter is built only after
            // the assignment in buildLayout.
            for (i in 0 until maxNumberOfQuestions) {
                //If there is no question at this index create an empty one
                if (tempQuiz.questions.size <= i) {
                    // Pads tempQuiz with empty questions so every page index has a question to
                    // show.
                    tempQuiz.questions.add(Question())
                }

                //Adds a new question fragment into the newFragments List
                newFragments.add(
                    NewQuestionFragment(
                        i,
                        { tempQuiz.questions[it] },
                        {(lifecycleActivity as? CreateQuizActivity)?.updateSaveButton(tempQuiz.hasEnoughQuestions)}
                    )
                )
            }

            //returns a list of new question fragments with the default questions available
            return newFragments
        }

        /**
         * Validates the current viewPage
         */
        fun validate(): Boolean {
            // Validates the fragment at currentQuestionIndex, so that index must stay within the
            // fragments list.
            return getItem(currentQuestionIndex).validate()
        }

        override fun getItem(i: Int): NewQuestionFragment {
            return fragments[i]
        }

        override fun getCount(): Int {
            // Tracks maxNumberOfQuestions, as buildFragments and addPage each add exactly one
            // fragment per page.
            return fragments.size
        }
    }

    companion object;

    override val step: Int
        get() = 2

    override val layoutId: Int
        @LayoutRes
        get() = R.layout.fragment_new_quiz_step_2

    override val nameTag: String
        get() = "newQuizStep2Fragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
