/*
 * Runs a three-step wizard that creates a new quiz or edits an existing one, with steps for
 * details, questions and a summary. The activity holds one working Quiz and the current step
 * number. Each step change calls checkFragments, which shows the matching step fragment, and
 * updateStepIndicator, which dims the step headers and relabels the buttons. Before a step is left
 * forward, the fragment's validate and applyChanges run. On step 3 the quiz is sent through
 * QuizTask.create or QuizTask.edit, with its questions converted by convertQuestionsToAPI, and the
 * companion's isCreate and quizToEdit choose the mode.
 */
package pt.wm.timetoquiz

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.core.content.res.ResourcesCompat
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.pixelSize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.api.nodes.quiz.create.APIQuestionChange
import pt.wm.timetoquiz.managers.QuizManager
import pt.wm.timetoquiz.managers.db.enums.QuizState
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.QuizTask
import pt.wm.timetoquiz.utils.CustomTypefaceSpan
import pt.wm.timetoquiz.utils.LoadingIndicator
import pt.wm.timetoquiz.views.fragments.newquiz.NewQuizStep1Fragment
import pt.wm.timetoquiz.views.fragments.newquiz.NewQuizStep2Fragment
import pt.wm.timetoquiz.views.fragments.newquiz.NewQuizStep3Fragment
import pt.wm.timetoquiz.views.fragments.newquiz.SuperNewQuizFragment

class CreateQuizActivity : SuperActivity(), View.OnClickListener {

    //region variables

    private var checkFragments = false
    private var hasFragment = false
    /**
     * 1 is details, 2 is questions and 3 is summary; checkFragments builds the step 3 fragment for
     * any value other than 1 or 2.
     */
    private var currentStep = 1
    /**
     * Working quiz passed to every step fragment; in edit mode getNewQuiz replaces it on first
     * access.
     */
    private var newQuiz = Quiz()

    //endregion

    //region override methods

    private fun setCurrentStep(currentStep: Int) {
        this.currentStep = currentStep;
        // Only the fragment is swapped here; every caller runs updateStepIndicator afterwards so
        // the headers and buttons match the new step.
        checkFragments()
    }

    /**
     * The id comparison lets only the first edit-mode call replace the blank starting Quiz, so
     * later calls return the same instance and all step fragments share one object.
     */
    private fun getNewQuiz(): Quiz {
        // When editing, work on a copy of the quiz being edited
        if (!isCreate && newQuiz.id != quizToEdit.id) {
            newQuiz = Quiz.fromJSON(quizToEdit.toJSON())
        }

        return newQuiz
    }

    /**
     * Tags are checked in the order step 1, step 2, step 3, and the first one found wins; this
     * works only while the fragments are added with these exact strings as their nameTag.
     */
    private fun getCurrentFragment(): SuperNewQuizFragment? {
        return if (supportFragmentManager.findFragmentByTag("newQuizStep1Fragment") != null)
            supportFragmentManager.findFragmentByTag("newQuizStep1Fragment") as SuperNewQuizFragment
        else if (supportFragmentManager.findFragmentByTag("newQuizStep2Fragment") != null)
            supportFragmentManager.findFragmentByTag("newQuizStep2Fragment") as SuperNewQuizFragment
        else if (supportFragmentManager.findFragmentByTag("newQuizStep3Fragment") != null)
            supportFragmentManager.findFragmentByTag("newQuizStep3Fragment") as SuperNewQuizFragment
        else
            null
    }

    /**
     * The layout must be set before listeners and the step indicator look up views, and
     * checkFragments may defer itself if the activity is not yet running.
     */
    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)
        setContentView(getLayoutId())
        setListeners()
        checkFragments()
        updateStepIndicator()
    }

    /**
     * Performs a fragment change that checkFragments put off while the activity was not running.
     */
    override fun doPostResumeInit() {
        super.doPostResumeInit()
        if (checkFragments) {
            checkFragments = false
            checkFragments()
        }
    }

    //endregion

    //region private methods

    private fun setListeners() {
        // Back and info are always wired.
        findViewById<AlphaImageButton>(R.id.backButton).setOnClickListener(this)
        findViewById<AlphaImageButton>(R.id.infoButton).setOnClickListener(this)

        findViewById<Button>(R.id.saveAndContinueButton).setOnClickListener(this)
        findViewById<Button>(R.id.goToSummaryButton).setOnClickListener(this)

        // In create mode the step headers stay unclickable, so the steps can only be reached in
        // order through the buttons.
        if (!isCreate) {
            findViewById<LinearLayout>(R.id.step1Container).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.step2Container).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.step3Container).setOnClickListener(this)
        }
    }

    //endregion

    //region public methods

    override fun refreshView() {
        // Ends with updateStepIndicator because that method also sets the button labels, which
        // would otherwise keep their previous text.
        super.refreshView()

        findViewById<TextView>(R.id.screenTitleTextView).text = localize(R.string.newQuiz)

        findViewById<TextView>(R.id.step1ShortDescriptionTextView).text = localize(R.string.details)

        findViewById<TextView>(R.id.step2ShortDescriptionTextView).text = localize(R.string.questions)

        findViewById<TextView>(R.id.step3ShortDescriptionTextView).text = localize(R.string.summary)

        findViewById<AlphaImageButton>(R.id.backButton).contentDescription = localize(R.string.back)

        findViewById<AlphaImageButton>(R.id.infoButton).contentDescription = localize(R.string.summary)

        updateStepIndicator()
    }

    @UiThread
    private fun checkFragments() {
        // Fragment transactions are skipped while the activity is not running; the flag makes
        // doPostResumeInit repeat this call on resume.
        if (!isRunning()) {
            checkFragments = true
            return
        }

        runOnUiThread {
            checkFragments = false

            val currentFragment = getCurrentFragment()

            // No step fragment exists yet, so one is built for currentStep and either added or
            // swapped in depending on hasFragment.
            if (currentFragment == null) {
                val fragment = when (currentStep) {
                    1 -> NewQuizStep1Fragment(getNewQuiz())
                    2 -> NewQuizStep2Fragment(getNewQuiz())
                    else -> NewQuizStep3Fragment(getNewQuiz())
                }

                if (hasFragment) {
                    supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, fragment.nameTag)
                            .commit()
                } else {
                    supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, fragment.nameTag)
                            .commit()
                }

            } else if (currentStep != currentFragment.step) {
                // A fragment exists but for another step, so it is replaced; when the steps match
                // nothing happens and the shown fragment keeps its state.
                val fragment = when (currentStep) {
                    1 -> NewQuizStep1Fragment(getNewQuiz())
                    2 -> NewQuizStep2Fragment(getNewQuiz())
                    else -> NewQuizStep3Fragment(getNewQuiz())
                }

                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, fragment.nameTag).commit()
            }
        }
    }

    private fun updateStepIndicator() {
        // Header dimming applies only in create mode: on step 2, step 2's header is at full alpha
        // and step 3's at 0.2, while in edit mode every header stays at 1.0.
        findViewById<LinearLayout>(R.id.step2Container).alpha = if (currentStep < 2 && isCreate) 0.2f else 1.0f;
        findViewById<LinearLayout>(R.id.step3Container).alpha = if (currentStep < 3 && isCreate) 0.2f else 1.0f;

        when (currentStep) {
            // Steps 1 and 3 show a single full-width one-line button and hide the summary button.
            1, 3 -> {
                findViewById<Button>(R.id.saveAndContinueButton).text = localize(R.string.saveAndContinue)
                val param = findViewById<Button>(R.id.saveAndContinueButton).layoutParams as TableRow.LayoutParams
                param.leftMargin = 0
                findViewById<Button>(R.id.saveAndContinueButton).layoutParams = param
                findViewById<Button>(R.id.saveAndContinueButton).setLines(1)
                findViewById<Button>(R.id.saveAndContinueButton).maxLines = 1

                findViewById<Button>(R.id.goToSummaryButton).visibility = View.GONE
            }
            else -> {
                findViewById<Button>(R.id.saveAndContinueButton).setLines(2)
                findViewById<Button>(R.id.saveAndContinueButton).maxLines = 2

                findViewById<Button>(R.id.goToSummaryButton).setLines(2)
                findViewById<Button>(R.id.goToSummaryButton).maxLines = 2

                // Step 2 shows two buttons side by side, each with a two-line label whose second
                // line is smaller and in the regular font.
                val continueString = localize("continueString")
                val saveString = localize("save")
                val saveAndContinueString = SpannableString("$continueString\n${localize(if (isCreate) "addNewQuestion" else "nextQuestion")}")
                val goToSummaryString = SpannableString("$saveString\n${localize("goToSummary")}")

                val typeface = Typeface.create(ResourcesCompat.getFont(this, R.font.avenir_next_regular), Typeface.NORMAL)
                val customTypefaceSpan = CustomTypefaceSpan(typeface)
                // Each span starts at the length of the first part, which is the index of the
                // newline; if continueString has 8 characters, the span covers index 8 to the end,
                // so only the newline and the second line are styled.
                saveAndContinueString.setSpan(customTypefaceSpan, continueString.length, saveAndContinueString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                goToSummaryString.setSpan(customTypefaceSpan, saveString.length, goToSummaryString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                saveAndContinueString.setSpan(RelativeSizeSpan(0.6f), continueString.length, saveAndContinueString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                goToSummaryString.setSpan(RelativeSizeSpan(0.6f), saveString.length, goToSummaryString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                findViewById<Button>(R.id.saveAndContinueButton).text = saveAndContinueString
                findViewById<Button>(R.id.goToSummaryButton).text = goToSummaryString

                val param = findViewById<Button>(R.id.saveAndContinueButton).layoutParams as TableRow.LayoutParams
                param.leftMargin = pixelSize(R.dimen.marginPaddingSmall).toInt()
                findViewById<Button>(R.id.saveAndContinueButton).layoutParams = param

                findViewById<Button>(R.id.goToSummaryButton).visibility = View.VISIBLE

                // The summary button is enabled only while the working quiz reports
                // hasEnoughQuestions.
                updateSaveButton(getNewQuiz().hasEnoughQuestions)
            }
        }
    }

    /**
     * When save is false the summary button is drawn at half alpha and stops taking clicks.
     */
    fun updateSaveButton(save: Boolean) {
        findViewById<Button>(R.id.goToSummaryButton).alpha = if (save) 1.0f else 0.5f
        findViewById<Button>(R.id.goToSummaryButton).isClickable = save
    }

    //endregion

    //region onclick

    override fun onClick(view: View?) {
        // Clicks are ignored while userInteractionOn is false; otherwise a click sound plays and
        // the view id selects the action.
        if (view != null && userInteractionOn) {
            if (userInteractionOn) {
                MediaUtils.play("click")
            }
            when (view.id) {
                R.id.backButton -> {
                    doButtonBack()
                }

                R.id.infoButton -> {
                    doButtonInfo()
                }

                R.id.step1Container -> {
                    doButtonJumpToStep(1)
                }

                R.id.step2Container -> {
                    doButtonJumpToStep(2)
                }

                R.id.step3Container -> {
                    doButtonJumpToStep(3)
                }

                R.id.saveAndContinueButton -> {
                    doButtonSaveAndContinue()
                }

                R.id.goToSummaryButton -> {
                    doButtonGoToSummary()
                }
            }
        }
    }

    /**
     * On step 1 leaving needs confirmation: yes hides the pop-up and runs the superclass back, no
     * only hides it.
     */
    override fun doButtonBack() {
        if (currentStep <= 1) {
            val popUp = PopUp.show(this)
            popUp.setTitle(localize(R.string.warning))
            popUp.setMessage(localize(R.string.leaveAndLoseQuiz))
            popUp.setButtonTextAndListener(localize(R.string.yes), {
                popUp.hide(true)
                super.doButtonBack()
            }, 1)
            popUp.setButtonTextAndListener(localize(R.string.no), {
                popUp.hide()
            }, 2)
        } else {
            // Going back never calls validate or applyChanges on the fragment being left.
            setCurrentStep(currentStep - 1)
            updateStepIndicator()
        }
    }

    private fun doButtonInfo() {
        // The rules screen opens only when the connection check passes, with its static flags set
        // first so it starts in create-a-quiz mode.
        if (TestConnection.checkConnection(this)) {
            RulesActivity.setFaq(false)
            RulesActivity.setCreateAQuiz(true)
            startActivity(RulesActivity::class.java)
        }
    }

    /**
     * Step headers are clickable only in edit mode, so any step can be reached directly there, for
     * example from 1 to 3.
     */
    private fun doButtonJumpToStep(step: Int) {
        if (currentStep == step) {
            return
        }

        // Only the questions step is validated before leaving by a header click; leaving steps 1
        // or 3 this way skips validation and applyChanges.
        if (currentStep == 2) {
            val currentFragment = getCurrentFragment()

            if (currentFragment == null || !currentFragment.validate()) {
                return;
            }
            currentFragment.applyChanges()
        }

        setCurrentStep(step)
        updateStepIndicator()
    }

    private fun doButtonGoToSummary() {
        val currentFragment = getCurrentFragment()

        // Moves to the summary only when the current fragment exists and validates, after its
        // changes are applied.
        if (currentFragment != null && currentFragment.validate()) {
            getCurrentFragment()?.applyChanges()

            setCurrentStep(3)
            updateStepIndicator()
        }
    }

    private fun doButtonSaveAndContinue() {
        // On the questions step this button hands over to the fragment's nextQuestion and never
        // advances the step itself.
        if (currentStep == 2) {
            val currentFragment = getCurrentFragment()
            currentFragment?.nextQuestion()

            return
        }

        // Only step 1 gets here, as step 2 has already returned; if validation fails, the step 3
        // check below is false and nothing happens.
        if (currentStep < 3) {
            val currentFragment = getCurrentFragment()

            if (currentFragment != null && currentFragment.validate()) {
                getCurrentFragment()?.applyChanges()

                setCurrentStep(currentStep + 1)
                updateStepIndicator()

                return
            }
        }

        if (currentStep == 3) {
            val currentFragment = getCurrentFragment()

            if (currentFragment != null && currentFragment.validate()) {
                // Permission and connectivity are checked before the loading indicator appears, so
                // a refusal shows only an error pop-up.
                if (!App.user.canSendQuizzes()) {
                    val errorText = localize(R.string.error)
                    PopUp.showError(this, localize(R.string.youCantCreateQuiz), errorText)

                    return
                } else if (!TestConnection.test()) {
                    val errorText = localize(R.string.error)
                    PopUp.showError(this, localize(R.string.errorNoInternet), errorText)

                    return
                }

                // The indicator stays up until the server callback hides it, passing whether a
                // quiz came back.
                LoadingIndicator.show(this)

                if (isCreate) {
                    // Create sends an empty access code, the active flag derived from the quiz
                    // state, and no old questions, so every question is sent as new.
                    QuizTask.create(getNewQuiz().title, getNewQuiz().displayImageUrl(false), getNewQuiz().categoryId,
                            getNewQuiz().themeId, getNewQuiz().numberOfQuestions, getNewQuiz().gameLimitPerUser,
                            getNewQuiz().dateEnd, "", getNewQuiz().type, getNewQuiz().state == QuizState.ACTIVE.value,
                            convertQuestionsToAPI(getNewQuiz().questions)) { quiz ->
                        LoadingIndicator.hide(quiz != null)
                        if (quiz == null) {
                            PopUp.showError(this, localize(R.string.generalError))
                        } else {
                            // On success the quiz list is flagged to reload and this activity
                            // closes; on failure it stays open with the entered data.
                            MyQuizzesActivity.setReload(true)
                            finish()
                        }
                    }
                } else {
                    // Edit also sends the id and access code, and passes quizToEdit's questions so
                    // that questions matching by id are sent as updates.
                    QuizTask.edit(getNewQuiz().id, getNewQuiz().title, getNewQuiz().displayImageUrl(false),
                            getNewQuiz().categoryId, getNewQuiz().themeId, getNewQuiz().numberOfQuestions,
                            getNewQuiz().gameLimitPerUser, getNewQuiz().dateEnd, getNewQuiz().accessCode, getNewQuiz().type,
                            getNewQuiz().state == QuizState.ACTIVE.value,
                            convertQuestionsToAPI(getNewQuiz().questions, quizToEdit.questions)) { quiz ->
                        LoadingIndicator.hide(quiz != null)
                        if (quiz == null) {
                            PopUp.showError(this, localize(R.string.generalError))
                        } else {
                            // The server's copy is merged into quizToEdit and stored through
                            // QuizManager before the quiz list is flagged to reload.
                            quizToEdit.updateFromServer(quiz)
                            QuizManager.updateQuiz(quizToEdit)
                            MyQuizzesActivity.setReload(true)
                            finish()
                        }
                    }
                }
            }
        }
    }

    //endregion

    //region getLayoutId

    companion object {
        /**
         * Shared static mode: read from setListeners onward and by convertQuestionsToAPI, so it
         * needs to hold the intended mode before the activity is created.
         */
        var isCreate = true
        /**
         * Quiz being edited; the working copy is made from it, and it is updated only after a
         * successful edit call.
         */
        var quizToEdit = Quiz()

        /**
         * Example in create mode with ten questions where the one at index 8 lacks wrongAnswer2:
         * indices 0 to 7 and 9 are sent. In edit mode every question is sent.
         */
        fun convertQuestionsToAPI(questions: List<Question>, oldQuestions: List<Question>? = null): List<APIQuestionChange> {
            val newQuestions = mutableListOf<APIQuestionChange>()

            questions.forEachIndexed { index, question ->
                // When creating, questions after the first seven are only sent if fully filled in
                if (!isCreate || index < 7 || (
                                question.question.isNotBlank() &&
                                        question.correctAnswer.isNotBlank() &&
                                        question.wrongAnswer1.isNotBlank() &&
                                        question.wrongAnswer2.isNotBlank() &&
                                        question.wrongAnswer3.isNotBlank())) {
                    // A question added while editing has no old one and is sent as new
                    val oldQuestion = oldQuestions?.firstOrNull { it.id == question.id }
                    // Without old questions, as in create mode, every kept question takes this
                    // branch.
                    if (oldQuestion == null) {
                        newQuestions.add(APIQuestionChange().apply {
                            this.question = question.question;
                            this.correctAnswer = question.correctAnswer;
                            this.wrongAnswer1 = question.wrongAnswer1
                            this.wrongAnswer2 = question.wrongAnswer2
                            this.wrongAnswer3 = question.wrongAnswer3
                            this.explanation = question.explanation
                            this.image = question.image
                            // Index and position are the question's place in the input list, so a
                            // skipped question leaves a gap, with index 9 following 7.
                            this.index = index.toLong()
                            this.position = index.toLong()
                            // The answers list always puts the correct answer first, followed by
                            // the three wrong ones in order.
                            answers = arrayListOf<String>().apply {
                                this.add(question.correctAnswer);
                                this.add(question.wrongAnswer1)
                                this.add(question.wrongAnswer2)
                                this.add(question.wrongAnswer3)
                            };
                        });
                    } else {
                        // A question whose id matches an old question is built as an update from
                        // both versions.
                        newQuestions.add(APIQuestionChange.buildUpdate(oldQuestion, question))
                    }
                }
            }

            return newQuestions;
        }
    }

    /**
     * Read in doPostCreateInit to set the content view.
     */
    protected fun getLayoutId(): Int {
        return R.layout.activity_new_quiz
    }

    //endregion
}
