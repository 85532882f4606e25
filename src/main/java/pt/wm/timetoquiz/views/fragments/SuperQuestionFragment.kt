/*
 * Runs one multiple-choice question screen with up to four answers, lettered A to D. It binds the
 * question and answer text, fades them in, and enables the answer buttons. It then reacts to a tap
 * or a timeout by colouring the answers and moving the game on. doInterfaceChanges is reached from
 * onViewCreated, onResume and the question setter, and it runs once per question. From there the
 * flow is setQuestionText, an optional fade-out, realSetQuestionText, finishInitialAnimation, and
 * finally doRealStartGame, which enables the buttons. A tap goes through doButtonAnswer,
 * finishAnswerGiven and beginBlinking, and one second later showCorrectAnswer either scores the
 * answer or takes a wrong-answer path. Flags defer steps until the fragment is resumed, and open
 * hooks let subclasses add work at fixed points.
 */
package pt.wm.timetoquiz.views.fragments

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.daimajia.androidanimations.library.YoYo
import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.resId
import pt.synotor.walkmebase.utils.AccessibilityEventChecker
import pt.synotor.walkmebase.utils.Log
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.managers.db.enums.QuestionResult
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.utils.Constants
import pt.wm.timetoquiz.views.animation.AlphaWithBaseAnimator
import pt.wm.timetoquiz.views.extended.FillAnimationLinearLayout

/**
 * Subclasses supply the layout. It must hold questionTextView, answerA to answerD TextView ids and
 * answerA to answerD Container ids, and the containers are read as FillAnimationLinearLayout.
 * QuestionImageFragment also needs questionImageView.
 */
abstract class SuperQuestionFragment : Fragment(), View.OnClickListener {

    /**
     * Guards doInterfaceChanges so text binding and listener setup happen once per question. It is
     * cleared when the setter gets a question with a new id, and when a view is created again.
     */
    private var hasInited = false
    /**
     * Stays false until setQuestionText makes its first full pass for the current question. After
     * that, further calls only rebind text. It is reset together with hasInited on a new question.
     */
    protected var hasStarted = false
        private set
    /**
     * Set when doRealStartGame is reached while the fragment is not resumed. onResume clears it
     * and repeats the start.
     */
    private var doRealStart = false
    /**
     * Stays false for the first question this instance shows, which appears without fading. After
     * that pass it is true, so each later question fades the old content out before the new text
     * is bound.
     */
    private var shouldFade = false
    /**
     * Set when the delayed post in realSetQuestionText finds no activity. onResume then runs
     * finishInitialAnimation instead.
     */
    private var _finishInitialAnimation = false
    /**
     * One-shot flag raised by replaceQuestion. It lets the next assignment store the question
     * without the reset and redraw path of the setter.
     */
    private var justSetQuestion = false

    /**
     * Falls back to GameManager.currentQuestion while nothing has been assigned, and caches that
     * value in the field.
     */
    var question: Question? = null
        get() {
            if (field == null) {
                field = GameManager.currentQuestion
            }
            return field
        }
        set(q) {
            // Used by replaceQuestion: the question is stored and the flag is dropped. Nothing is
            // reset and doInterfaceChanges is not called, because replaceQuestion redraws the
            // screen itself.
            if (justSetQuestion) {
                field = q
                justSetQuestion = false
            }
            else if (field == null || field?.id != q?.id) {
                field = q
                hasInited = false
                hasStarted = false
                // With animations skipped, the question and answers are hidden straight away at
                // near-zero alpha and their fill progress is emptied. Any exception here, for
                // example when no view exists yet, is printed, and doInterfaceChanges is still
                // called.
                if (skipAnimations) {

                    try {
                        val answerAContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerAContainer)
                        val answerBContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerBContainer)
                        val answerCContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerCContainer)
                        val answerDContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerDContainer)
                        val questionTextView = view!!.findViewById<TextView>(R.id.questionTextView)
                        questionTextView.alpha = 0.001f
                        answerAContainer.alpha = 0.001f
                        answerBContainer.alpha = 0.001f
                        answerCContainer.alpha = 0.001f
                        answerDContainer.alpha = 0.001f
                        answerAContainer.setProgress(0f)
                        answerBContainer.setProgress(0f)
                        answerCContainer.setProgress(0f)
                        answerDContainer.setProgress(0f)
                        if (this is QuestionImageFragment) {
                            val questionImageView = view!!.findViewById<ImageView>(R.id.questionImageView)
                            questionImageView.clearAnimation()
                            questionImageView.alpha = 0.001f
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // This does nothing unless the fragment is resumed and has a view. In that case
                // onResume or onViewCreated performs the binding later.
                doInterfaceChanges()
            }
        }

    /**
     * Reads true while the field is set or while Utils.isVoiceOverActive() returns true. Writing
     * false therefore does not stop skipping under a screen reader. realSetQuestionText clears the
     * field after one use.
     */
    var skipAnimations = false
        get() = field || Utils.isVoiceOverActive()

    /**
     * Holds the result for the first wrong answer picked on the current question. doRealStartGame
     * resets it to NO_ANSWER.
     */
    private var wrongAnswerClicked = QuestionResult.NO_ANSWER

    /**
     * The resource inflated by onCreateView.
     */
    @get:LayoutRes
    abstract val layoutId: Int

    abstract val nameTag: String

    /**
     * Passed to changeScreen. Only the wrong-answer value can trigger the screen-reader pop-up
     * that shows the correct answer.
     */
    private enum class NextScreenType {
        NEXT_QUESTION_WITH_RIGHT_ANSWER,
        NEXT_QUESTION_WITH_WRONG_ANSWER
    }

    /**
     * Deferred work is replayed in this order: bind the question first, then a start that was held
     * back, then an initial animation that was held back. Any exception from the animation is
     * swallowed.
     */
    override fun onResume() {
        super.onResume()
        doInterfaceChanges()
        if (doRealStart) {
            doRealStart = false
            doRealStartGame()
        }
        if (_finishInitialAnimation) {
            _finishInitialAnimation = false
            try {
                finishInitialAnimation()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Empty hook that a subclass may override.
     */
    open fun onQuestionPaused() {

    }

    /**
     * Empty hook that a subclass may override.
     */
    open fun onQuestionResumed() {

    }

    /**
     * A question must be available before the view is created, either assigned or from
     * GameManager, because question!! is read. Only the first n answer slots are prepared, where n
     * is the number of original answers; with three answers, A to C are prepared and D is left
     * alone.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val newView = inflater.inflate(layoutId, container, false)
        val answers = ArrayList<View>()
        for (i in 1..question!!.getOriginalAnswers().size) {
            var textView = newView.findViewById<View>(resId("answer" + getLetter(i) + "TextView", "id"))
            // When the TextView has no background of its own, its parent container is the one that
            // carries the button drawable.
            if (textView.background == null) {
                textView = textView.parent as View
            }
            answers.add(textView)
        }
        for (view in answers) {
            // mutate() stops this view's drawable from sharing state with other views. This
            // matters because changeBackgroundColor recolours the drawable's shared constant state
            // in place.
            view.background = view.background.mutate()
            changeBackgroundColor(view, ANSWER_BACKGROUND_NORMAL, ANSWER_BACKGROUND_SHADOW)
        }
        return newView
    }

    /**
     * A recreated view has lost its text and listeners, so hasInited is cleared to let
     * doInterfaceChanges bind them again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hasInited = false
        doInterfaceChanges()
    }

    /**
     * Taps are ignored while the fragment is detached or while the activity has user interaction
     * switched off. Otherwise a click sound plays and the tapped container is passed to
     * doButtonAnswer.
     */
    override fun onClick(view: View?) {
        if (view == null || this.activity == null) {
            return
        }
        val gameActivity = activity as GameActivity

        if (!gameActivity.isGameUserInteractionOn) {
            return
        }
        MediaUtils.play("click")
        when (view.id) {
            R.id.answerAContainer -> {
                val answerAContainer = this.view!!.findViewById<FillAnimationLinearLayout>(R.id.answerAContainer)
                doButtonAnswer(answerAContainer)
            }
            R.id.answerBContainer -> {
                val answerBContainer = this.view!!.findViewById<FillAnimationLinearLayout>(R.id.answerBContainer)
                doButtonAnswer(answerBContainer)
            }
            R.id.answerCContainer -> {
                val answerCContainer = this.view!!.findViewById<FillAnimationLinearLayout>(R.id.answerCContainer)
                doButtonAnswer(answerCContainer)
            }
            R.id.answerDContainer -> {
                val answerDContainer = this.view!!.findViewById<FillAnimationLinearLayout>(R.id.answerDContainer)
                doButtonAnswer(answerDContainer)
            }
        }
    }

    /**
     * Returns true only when it actually ran. It requires the fragment to be resumed, not yet
     * initialised for this question, with a question and a view. Subclasses may override it and
     * use the result to add their own setup.
     */
    protected open fun doInterfaceChanges(): Boolean {
        if (!isResumed || hasInited || question == null || view == null) {
            return false
        }
        hasInited = true
        setQuestionText()
        setListeners()
        return true
    }

    /**
     * Listeners go on all four containers whatever the number of answers, so the layout must
     * contain all four ids.
     */
    private fun setListeners() {
        view!!.findViewById<View>(R.id.answerAContainer).setOnClickListener(this)
        view!!.findViewById<View>(R.id.answerBContainer).setOnClickListener(this)
        view!!.findViewById<View>(R.id.answerCContainer).setOnClickListener(this)
        view!!.findViewById<View>(R.id.answerDContainer).setOnClickListener(this)
    }

    /**
     * Puts every answer back to its default look: zero translation, scale 1, empty fill, normal
     * colours, enabled set to `enable`. With skipAlphaChange false, answers the question marks as
     * not visible are dimmed to 0.3 and skipped, so their enabled state is left unchanged.
     * setQuestionText calls it with (false, true), which keeps the buttons disabled until
     * doRealStartGame. replaceQuestion and the double-chance path call it with (true, false).
     */
    private fun reloadButtonState(enable: Boolean, skipAlphaChange: Boolean) {
        try {
            for (i in 1..question!!.getOriginalAnswers().size) {
                val answerView = this.view?.findViewById<View>(resId("answer" + getLetter(i) + "Container", "id"))
                // A box that a lifeline hid on an earlier question shows again; one hidden on this question stays hidden.
                if (question!!.isAnswerVisible(i - 1)) answerView?.visibility = View.VISIBLE
                // When the container has no background, the parent is reset in its place. A
                // ValueAnimator stored in the tag is cancelled. If the parent has no background
                // either, the search climbs one more level to find the view to recolour.
                if (answerView?.background == null) {
                    var parentView = answerView?.parent as? View
                    if (!skipAlphaChange) {
                        if (!question!!.isAnswerVisible(i - 1)) {
                            parentView?.alpha = 0.3f
                            continue
                        }
                        parentView?.alpha = 1f
                    }
                    parentView?.translationX = 0f
                    parentView?.scaleY = 1f
                    parentView?.scaleX = 1f
                    if (parentView is FillAnimationLinearLayout) {
                        parentView.setProgress(0f)
                    }
                    if (answerView?.tag is ValueAnimator) {
                        val blinkAnim: ValueAnimator? = answerView.tag as? ValueAnimator
                        blinkAnim?.cancel()
                    }

                    if (parentView?.background == null) {
                        parentView = parentView?.parent as? View
                    }
                    changeBackgroundColor(parentView, ANSWER_BACKGROUND_NORMAL, ANSWER_BACKGROUND_SHADOW)
                }
                // A hidden answer gets alpha 0.3 and the rest of the loop is skipped for it, so it
                // is neither re-enabled nor recoloured below.
                if (!skipAlphaChange) {
                    if (!question!!.isAnswerVisible(i - 1)) {
                        answerView?.alpha = 0.3f
                        continue
                    }
                    answerView?.alpha = 1f
                }
                answerView?.isEnabled = enable
                answerView?.translationX = 0f
                answerView?.scaleY = 1f
                answerView?.scaleX = 1f
                if (answerView is FillAnimationLinearLayout) {
                    answerView.setProgress(0f)
                }

                // Colours go to the view that actually has a background: the container if it has
                // one, otherwise its parent.
                var backgroundView: View? = answerView
                if (answerView?.background == null) {
                    backgroundView = answerView?.parent as? View
                }
                changeBackgroundColor(backgroundView, ANSWER_BACKGROUND_NORMAL, ANSWER_BACKGROUND_SHADOW)

                // Only applies when the container itself is a TextView. It removes any icons drawn
                // beside the text.
                if (answerView is TextView) {
                    answerView.setCompoundDrawables(null, null, null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Disables every answer container, including hidden ones. If the view is missing, the
     * exception is printed and nothing else happens.
     */
    private fun disableButtonState() {
        try {
            val views = ArrayList<View>()
            for (i in 1..question!!.getOriginalAnswers().size) {
                views.add(this.view!!.findViewById(resId("answer" + getLetter(i) + "Container", "id")))
            }
            for (answerView in views) {
                answerView.isEnabled = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Enables every answer container, including answers the question marks as hidden.
     */
    fun reEnableButtonState() {
        try {
            val views = ArrayList<View>()
            for (i in 1..question!!.getOriginalAnswers().size) {
                views.add(this.view!!.findViewById(resId("answer" + getLetter(i) + "Container", "id")))
            }
            for (answerView in views) {
                answerView.isEnabled = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Binds the question text and each answer. The answer text is used as its content description,
     * and the parent container gets a lettered description, so the second answer reads "B: "
     * followed by its text. After that, it either shows everything at once or schedules the
     * fade-in. Answers are taken in getAnswers order and given letters from A onwards.
     */
    private fun realSetQuestionText() {

        try {
            doExtraInit()

            view!!.findViewById<TextView>(R.id.questionTextView).text = question!!.question
            var i = 1
            for (txt in question!!.getAnswers()) {
                val answerTextView = this.view?.findViewById<TextView>(resId("answer" + getLetter(i) + "TextView", "id"))
                answerTextView?.text = txt
                answerTextView?.contentDescription = txt
                val parentView = answerTextView?.parent as? View
                parentView?.contentDescription = getLetter(i) + ": " + txt
                i++
            }
            // On the first question of the game, the question text becomes fully opaque
            // immediately. Only the answers are faded in later, and that fade starts with no
            // delay.
            val firstTime = GameManager.currentQuestionIndex == 0
            if (firstTime || skipAnimations) {
                val answerAContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerAContainer)
                val answerBContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerBContainer)
                val answerCContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerCContainer)
                val answerDContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerDContainer)

                val questionTextView = view!!.findViewById<TextView>(R.id.questionTextView)
                questionTextView.alpha = 1f
                if (this is QuestionImageFragment) {
                    val questionImageView = view!!.findViewById<ImageView>(R.id.questionImageView)
                    questionImageView.alpha = 1f
                }
                if (skipAnimations) {
                    answerAContainer.alpha = 1f
                    answerBContainer.alpha = 1f
                    answerCContainer.alpha = 1f
                    answerDContainer.alpha = 1f
                }
            }
            // With animations skipped, the flag is cleared, play starts at once and the activity
            // is notified. Under a screen reader the getter still returns true the next time.
            if (skipAnimations) {
                skipAnimations = false
                doRealStartGame()
                (activity as GameActivity).endedReplaceQuestion()
            } else {
                // The fade-in waits 400 ms on the first question and 1000 ms otherwise. If the
                // activity has gone by then, the work is handed to onResume through
                // _finishInitialAnimation.
                view?.postDelayed({
                    if (this.activity == null) {
                        _finishInitialAnimation = true
                    } else {
                        this.activity!!.runOnUiThread { finishInitialAnimation() }
                    }
                }, if (firstTime) 400L else 1000L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Hook run just before the question text is bound, both here and in replaceQuestion.
     */
    protected open fun doExtraInit() {

    }

    /**
     * Swaps the question in place with no fade. justSetQuestion bypasses the setter's reset, and
     * hasInited and hasStarted keep their values. Buttons are reset and enabled with alpha
     * applied, the text is rebound, and play starts at once.
     */
    fun replaceQuestion(question: Question) {

        try {
            justSetQuestion = true
            this.question = question
            doExtraInit()
            reloadButtonState(true, false)
            view!!.findViewById<TextView>(R.id.questionTextView).text = question.question
            var i = 1
            for (txt in question.getAnswers()) {
                val answerTextView = this.view?.findViewById<TextView>(resId("answer" + getLetter(i) + "TextView", "id"))
                answerTextView?.text = txt
                answerTextView?.contentDescription = txt
                val parentView = answerTextView?.parent as? View
                parentView?.contentDescription = getLetter(i) + ": " + txt
                i++
            }
            doRealStartGame()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When it is not the first question, the question text fades in over 400 ms and the answers
     * follow at 150 ms each with staggered delays: A starts at 400 ms, B at 550, C at 700 and D at
     * 850, ending at 1000 ms. On the first question the starts are 0, 150, 300 and 450 ms, ending
     * at 600 ms. The end of D's fade calls startLevel.
     */
    private fun finishInitialAnimation() {

        try {
            val firstTime = GameManager.currentQuestionIndex == 0
            var delayAnim = 400
            val animationDir = AlphaWithBaseAnimator.FadeDir.IN
            if (!firstTime) {
                val questionTextView = view!!.findViewById<TextView>(R.id.questionTextView)
                questionTextView.alpha = 0.001f
                YoYo.with(AlphaWithBaseAnimator(animationDir)).duration(400).playOn(questionTextView)
                if (this is QuestionImageFragment) {
                    val questionImageView = view!!.findViewById<ImageView>(R.id.questionImageView)
                    questionImageView.alpha = 0.001f
                    YoYo.with(AlphaWithBaseAnimator(animationDir, 0.001f)).duration(400).playOn(questionImageView)
                }
            } else {
                delayAnim = 0
            }

            val answerAContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerAContainer)
            val answerBContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerBContainer)
            val answerCContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerCContainer)
            val answerDContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerDContainer)
            answerAContainer.alpha = 0.001f
            answerBContainer.alpha = 0.001f
            answerCContainer.alpha = 0.001f
            answerDContainer.alpha = 0.001f
            YoYo.with(AlphaWithBaseAnimator(animationDir, 0.001f)).duration(150).delay((delayAnim).toLong()).playOn(answerAContainer)
            YoYo.with(AlphaWithBaseAnimator(animationDir, 0.001f)).duration(150).delay((delayAnim + 150).toLong()).playOn(answerBContainer)
            YoYo.with(AlphaWithBaseAnimator(animationDir, 0.001f)).duration(150).delay((delayAnim + 300).toLong()).playOn(answerCContainer)
            YoYo.with(AlphaWithBaseAnimator(animationDir, 0.001f)).duration(150).delay((delayAnim + 450).toLong()).onEnd { this.startLevel() }.playOn(answerDContainer)

            (activity as GameActivity).rotateTimer(true, firstTime)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The first call for a question performs the setup; once hasStarted is true, later calls only
     * rebind the text. On every call it returns true, even after a caught exception.
     */
    private fun setQuestionText(): Boolean {

        try {
            if (hasStarted) {
                view!!.findViewById<TextView>(R.id.questionTextView).text = question!!.question
                var i = 1
                for (txt in question!!.getAnswers()) {

                    val answerTextView = this.view?.findViewById<TextView>(resId("answer" + getLetter(i) + "TextView", "id"))
                    answerTextView?.text = txt
                    answerTextView?.contentDescription = txt
                    val parentView = answerTextView?.parent as? View
                    parentView?.contentDescription = getLetter(i) + ": " + txt
                    i++
                }
                return true
            }
            hasStarted = true

            (activity as GameActivity).rotateTimer(false)

            val answerAContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerAContainer)
            val answerBContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerBContainer)
            val answerCContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerCContainer)
            val answerDContainer = view!!.findViewById<FillAnimationLinearLayout>(R.id.answerDContainer)
            // For a later question, the old content waits 400 ms and then fades from its current
            // alpha over 500 ms. Only the end of the question text's fade resets the buttons and
            // binds the new question, about 900 ms after the call.
            if (shouldFade && !skipAnimations) {
                Log.e("questionAlpha", "FadeOut")
                val animationDir = AlphaWithBaseAnimator.FadeDir.OUT
                val questionTextView = view!!.findViewById<TextView>(R.id.questionTextView)
                YoYo.with(AlphaWithBaseAnimator(animationDir, questionTextView.alpha)).duration(500).delay(400)
                        .onEnd {
                            reloadButtonState(false, true)
                            realSetQuestionText()
                        }.playOn(questionTextView)
                if (this is QuestionImageFragment) {
                    val questionImageView = view!!.findViewById<ImageView>(R.id.questionImageView)
                    YoYo.with(AlphaWithBaseAnimator(animationDir, questionImageView.alpha)).duration(500).delay(400).playOn(questionImageView)
                }
                YoYo.with(AlphaWithBaseAnimator(animationDir, answerAContainer.alpha)).duration(500).delay(400).playOn(answerAContainer)
                YoYo.with(AlphaWithBaseAnimator(animationDir, answerBContainer.alpha)).duration(500).delay(400).playOn(answerBContainer)
                YoYo.with(AlphaWithBaseAnimator(animationDir, answerCContainer.alpha)).duration(500).delay(400).playOn(answerCContainer)
                YoYo.with(AlphaWithBaseAnimator(animationDir, answerDContainer.alpha)).duration(500).delay(400).playOn(answerDContainer)
            } else {
                // First question for this instance, or animations skipped: everything is hidden at
                // once, with no fade-out, before binding. shouldFade is switched on for the next
                // question.
                shouldFade = true
                view!!.findViewById<TextView>(R.id.questionTextView).alpha = 0.001f
                answerAContainer.alpha = 0.001f
                answerBContainer.alpha = 0.001f
                answerCContainer.alpha = 0.001f
                answerDContainer.alpha = 0.001f
                reloadButtonState(false, true)
                if (this is QuestionImageFragment) {
                    view!!.findViewById<ImageView>(R.id.questionImageView).alpha = 0.001f
                }
                realSetQuestionText()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    /**
     * Called when the last answer finishes fading in.
     */
    private fun startLevel() {
        doRealStartGame()
    }

    /**
     * Clears the recorded wrong answer. If the fragment is not resumed, the start is deferred to
     * onResume. Otherwise the doExtraEndAnimation hook runs and each answer container is enabled,
     * hidden ones included. Under a screen reader, focus is then moved to the question text.
     */
    private fun doRealStartGame() {
        try {
            wrongAnswerClicked = QuestionResult.NO_ANSWER
            if (!isResumed) {
                doRealStart = true
            } else {
                doExtraEndAnimation()
                for (i in 1..question!!.getOriginalAnswers().size) {
                    val answerView = this.view?.findViewById<View>(resId("answer" + getLetter(i) + "Container", "id"))
                    answerView?.isEnabled = true
                    // With both cheat constants on, the answer whose original text equals
                    // correctAnswer is painted in the correct-answer green from the start.
                    if (Constants.CHEATS_ACTIVATED && Constants.CHEATS_SHOW_CORRECT_ANSWER) {
                        if (question!!.getOriginalAnswers()[i - 1] == question!!.correctAnswer) {
                            var backgroundView: View? = null
                            if (answerView?.background == null) {
                                backgroundView = answerView?.parent as? View
                            } else {
                                backgroundView = answerView
                            }
                            changeBackgroundColor(backgroundView, ANSWER_BACKGROUND_CORRECT, ANSWER_BACKGROUND_CORRECT_SHADOW)
                        }
                    }
                }

                if (Utils.isVoiceOverActive()) {
                    val questionTextView = view!!.findViewById<TextView>(R.id.questionTextView)
                    AccessibilityEventChecker.focusOnView(questionTextView)
                }
            }
            System.gc()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Checks every 100 ms, through the window's decor view, until questionTextView can be found,
     * then focuses it for the screen reader. If the activity is gone, no retry is posted. The
     * fragment's view must already exist.
     */
    fun onAccessibilityReady() {
        if (view!!.findViewById<TextView>(R.id.questionTextView) == null) {
            this.activity?.window?.decorView?.postDelayed({
                onAccessibilityReady()
            }, 100L)
        } else {
            val questionTextView = view!!.findViewById<TextView>(R.id.questionTextView)
            AccessibilityEventChecker.focusOnView(questionTextView)
        }
    }

    /**
     * Hook run by doRealStartGame before the buttons are enabled.
     */
    protected open fun doExtraEndAnimation() {

    }

    /**
     * Hook run first thing in showCorrectAnswer.
     */
    protected open fun closeAllPopUps() {

    }

    /**
     * A timeout skips the one-second standby step that a tap goes through and gives the verdict at
     * once.
     */
    fun timeEnded() {
        doExtraEndQuestion()
        // A blank TextView with no text and no id stands for "no answer": it never matches the
        // correct answer, and its empty text skips the wrong-answer recording, double chance and
        // video offer below.
        showCorrectAnswer(TextView(this.activity))
    }

    /**
     * Taps on disabled containers, such as answers already chosen, are ignored. Game time is
     * paused both in GameManager and in the activity before the answer is handled.
     */
    private fun doButtonAnswer(view: View) {
        if (!(activity!! as GameActivity).isGameUserInteractionOn) {
            return
        }
        if (!view.isEnabled) {
            return
        }

        GameManager.gameTimePaused()
        (activity!! as GameActivity).pauseGameTime()

        (activity!! as GameActivity).isGameUserInteractionOn = false
        finishAnswerGiven(view)
    }

    /**
     * Stops the timer, disables the tapped container and hides any pop-up. The container's child
     * at index 0 must be the answer TextView, because it is cast directly.
     */
    private fun finishAnswerGiven(view: View) {
        doExtraEndQuestion()
        (activity!! as GameActivity).stopTimer()
        (activity!! as GameActivity).isGameUserInteractionOn = false
        view.isEnabled = false

        PopUp.hide()

        val textView = (view as ViewGroup).getChildAt(0) as TextView
        beginBlinking(textView)

    }

    protected open fun doExtraEndQuestion() {

    }

    /**
     * `index` is the 1-based letter position used by getLetter; 3 selects answerC. The alpha is
     * always applied. Colours change only when `color` is not -1, and they go to the container or,
     * if it has no background, its parent.
     */
    fun doubleChanceBackground(alpha: Float, index: Int, color: Int, shadowColor: Int) {
        try {
            var answerView = view?.findViewById<View>(resId("answer" + getLetter(index) + "Container", "id"))
            answerView?.alpha = alpha
            if (color != -1) {
                if (answerView?.background == null) {
                    answerView = answerView?.parent as? View
                }
                changeBackgroundColor(answerView, color, shadowColor)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Disables all answers, empties the tapped answer's fill and paints it in the standby yellow.
     * The verdict follows 1000 ms later.
     */
    private fun beginBlinking(textView: TextView) {
        disableButtonState()
        var buttonContainer: View? = textView

        //change background
        if (buttonContainer!!.background == null) {
            buttonContainer = buttonContainer.parent as View
        }
        if (buttonContainer is FillAnimationLinearLayout) {
            buttonContainer.setProgress(0f)
        }
        changeBackgroundColor(buttonContainer, ANSWER_BACKGROUND_STANDBY, ANSWER_BACKGROUND_STANDBY_SHADOW)

        Utils.runAfterDelay(1000) { showCorrectAnswer(textView) }


    }

    /**
     * The correct answer's container is chosen from its index: 0 gives A, 1 gives B, 2 gives C,
     * and any other value, null included, gives D. Its running animations are stopped before any
     * colours change.
     */
    private fun showCorrectAnswer(answerTextView: TextView) {

        try {
            closeAllPopUps()
            val correctAnswerIndex = question?.getCorrectAnswerIndex()
            val correctAnswerView = view!!.findViewById<FillAnimationLinearLayout>(
                    when (correctAnswerIndex) {
                        0 -> R.id.answerAContainer
                        1 -> R.id.answerBContainer
                        2 -> R.id.answerCContainer
                        else -> R.id.answerDContainer
                    })

            removeAnimations(correctAnswerView)
            disableButtonState()

            // The answer counts as correct if its text matches. With the always-correct cheat on,
            // it also counts when the TextView has a positive id. The blank TextView used on
            // timeout has no id, so a timeout is never counted as correct.
            if (question!!.isCorrectAnswer(answerTextView.text.toString()) || Constants.CHEATS_ACTIVATED && Constants.CHEATS_ALWAYS_CORRECT && answerTextView.id > 0) {
                try {
                    var container: View? = answerTextView
                    if (container!!.background == null) {
                        container = container.parent as View
                    }
                    changeBackgroundColor(container, ANSWER_BACKGROUND_CORRECT, ANSWER_BACKGROUND_CORRECT_SHADOW)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                for (i in question!!.getOriginalAnswers().indices) {
                    question!!.isAnswerVisible(i)
                }
                // The phone vibrates after 500 ms if preferences allow it, and vibration errors
                // are ignored. The move to the next question is scheduled for 1000 ms, while
                // scoring below runs immediately.
                Utils.runAfterDelay(500) {
                    if (PreferencesManager.canVibrate()) {
                        try {
                            if (activity != null) {
                                val vibrator = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                vibrator.vibrate(500)
                            }
                        } catch (e: Exception) {
                        }

                    }
                }
                Utils.runAfterDelay(1000) { changeScreen(NextScreenType.NEXT_QUESTION_WITH_RIGHT_ANSWER) }

            } else {
                // Wrong answer or timeout: a sound plays, and the chosen view, or its parent,
                // turns red.
                MediaUtils.play("wrongAnswer")
                try {
                    var container: View? = answerTextView
                    if (container!!.background == null) {
                        container = container.parent as? View
                    }
                    changeBackgroundColor(container, ANSWER_BACKGROUND_WRONG, ANSWER_BACKGROUND_WRONG_SHADOW)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Only the first wrong tap of a question is recorded. The method finds which
                // answer TextView was tapped, maps its position through getIndexForAnswer, and
                // stores the matching QuestionResult.
                if (answerTextView.text != "" && wrongAnswerClicked === QuestionResult.NO_ANSWER) {
                    for (i in 1..question!!.getOriginalAnswers().size) {
                        val resId = resId("answer" + getLetter(i) + "TextView", "id")
                        if (view?.findViewById<TextView>(resId) == answerTextView) {
                            wrongAnswerClicked = QuestionResult.getResultForIndex(question!!.getIndexForAnswer(i - 1))
                        }
                    }
                }

                // With a double chance active, the wrong answer is removed and play resumes on the
                // same question instead of ending it; a timeout ends it all the same.
                if (answerTextView.text != "" && (this.activity as? GameActivity)?.isUsingDoubleChance == true) {
                    (this.activity as? GameActivity)?.isUsingDoubleChance = false
                    (this.activity as? GameActivity)?.finalRemoveAnswers(mutableListOf(answerTextView.parent as View)) {
                        // Once the wrong answer has been removed, the remaining answers are reset
                        // and enabled, and game time resumes on the same question.
                        reloadButtonState(true, false)
                        (this.activity as? GameActivity)?.isPaused = true
                        (this.activity as? GameActivity)?.resumeGameTime()
                    }
                }
                else if (answerTextView.text != "" && GameManager.canWatchVideo()) {
                    (activity as GameActivity).watchVideo(answerTextView)
                }
                else {
                    // Used for a timeout, or when neither a double chance nor a video is
                    // available. It ends the question as wrong.
                    continueWrongQuestion(answerTextView, true)
                }
                // Wrong answers return here, so the scoring call below only runs for a correct
                // answer.
                return
            }

            // The question is scored with its index, the elapsed time, its category and the
            // correct answer. The points returned are then animated out from the tapped view.
            val index = GameManager.currentQuestionIndex
            val recordedTime = (activity as GameActivity).timeElapsed()

            val points = GameManager.endQuestion(
                    index, true,
                    recordedTime, question!!.categoryId,
                    question!!.correctAnswer
            )
            (activity as GameActivity).animatePoints(answerTextView, points)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same as the three-argument form with forced set to false.
     */
    fun continueWrongQuestion(answerTextView: TextView?, animate: Boolean) {
        continueWrongQuestion(answerTextView, animate, false)
    }
    /**
     * Paints the chosen answer red and every answer whose text is correct green. It schedules the
     * move to the next question and ends the question as wrong straight away. If no answer
     * TextView matches, as on a timeout, index stays -1 and an empty answer is reported.
     */
    fun continueWrongQuestion(answerTextView: TextView?, animate: Boolean, forced: Boolean) {

        Log.e("Question", "Wrong: " + (answerTextView?.text?.toString()
                ?: "NULL") + " - Animate: " + if (animate) "true" else "false")
        var index = -1
        try {
            var container: View? = answerTextView
            if (container?.background == null) {
                container = container?.parent as? View
            }
            if (container is FillAnimationLinearLayout) {
                container.setProgress(0f)
            }
            changeBackgroundColor(container, ANSWER_BACKGROUND_WRONG, ANSWER_BACKGROUND_WRONG_SHADOW)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        for (i in 1..question!!.getOriginalAnswers().size) {
            val resId = resId("answer" + getLetter(i) + "TextView", "id")
            val answer = view!!.findViewById<TextView>(resId)
            if (answer == answerTextView) {
                index = question!!.getIndexForAnswer(i - 1)
            }
            if (question!!.isCorrectAnswer(answer.text.toString())) {
                var container: View? = answer
                if (container!!.background == null) {
                    container = container.parent as View
                }
                if (container is FillAnimationLinearLayout) {
                    container.setProgress(0f)
                }
                changeBackgroundColor(container, ANSWER_BACKGROUND_CORRECT, ANSWER_BACKGROUND_CORRECT_SHADOW)
            }
        }

        // Vibration runs unless the call is forced and the chosen text is null or blank. For
        // example, forced with the timeout's blank view gives no vibration, and any call that is
        // not forced vibrates at 500 ms and again at 1100 ms.
        if (!forced || answerTextView != null && answerTextView.text != "") {
            val runnableVibrate = {
                if (PreferencesManager.canVibrate()) {
                    try {
                        if (activity != null) {
                            val vibrator = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                            vibrator.vibrate(500)
                        }
                    } catch (e: Exception) {
                    }

                }
            }
            Utils.runAfterDelay(500) { runnableVibrate() }
            Utils.runAfterDelay(1000 + 100) { runnableVibrate() }
        }
        // Scheduled for 1000 ms from now, while GameManager.endQuestion just below runs
        // synchronously before that.
        Utils.runAfterDelay(1000) { changeScreen(NextScreenType.NEXT_QUESTION_WITH_WRONG_ANSWER) }

        GameManager.endQuestion(
                GameManager.currentQuestionIndex,
                false,
                (activity as GameActivity).timeElapsed(),
                question!!.categoryId,
                if (index == -1) "" else question!!.answerForMultiPlayerIndex(index)
        )

    }

    /**
     * Does nothing once the fragment is detached. With a screen reader on, a wrong answer first
     * shows a pop-up with the correct answer, and its OK button calls back in with confirmed =
     * true so the pop-up is not shown twice.
     */
    private fun changeScreen(type: NextScreenType, confirmed: Boolean = false) {
        if (activity == null) {
            return
        }

        if (!confirmed && type == NextScreenType.NEXT_QUESTION_WITH_WRONG_ANSWER && Utils.isVoiceOverActive()) {
            PopUp.show(activity)
            PopUp.setTitle(localize(R.string.correctAnswer))
            PopUp.setMessage(question!!.correctAnswer)
            PopUp.setButtonTextAndListener(localize(R.string.ok), {
                PopUp.hide()
                changeScreen(type, true)
            }, 1)
            return
        }

        if (activity != null) {
            (activity as GameActivity).goToNextQuestion()
        }

    }

    /**
     * The position is 1-based: 2, 3 and 4 give B, C and D, and 1 or any other value, such as 0 or
     * 5, gives A.
     */
    private fun getLetter(index: Int): String {
        when (index) {
            2 -> return "B"
            3 -> return "C"
            4 -> return "D"
            else -> return "A"
        }
    }

    /**
     * Button colours resolved once through colorForId. Each face colour is paired with a darker
     * shadow colour.
     */
    companion object {

        val ANSWER_BACKGROUND_NORMAL = colorForId(R.color.blueButtonColor)
        val ANSWER_BACKGROUND_CORRECT = colorForId(R.color.greenButtonColor)
        val ANSWER_BACKGROUND_WRONG = colorForId(R.color.redButtonColor)
        private val ANSWER_BACKGROUND_STANDBY = colorForId(R.color.yellowButtonColor)
        val ANSWER_BACKGROUND_SHADOW = colorForId(R.color.blueButtonDarkColor)
        private val ANSWER_BACKGROUND_STANDBY_SHADOW = colorForId(R.color.yellowButtonDarkColor)
        val ANSWER_BACKGROUND_CORRECT_SHADOW = colorForId(R.color.greenButtonDarkColor)
        val ANSWER_BACKGROUND_WRONG_SHADOW = colorForId(R.color.redButtonDarkColor)
        val ANSWER_BACKGROUND_DOUBLE_CHANCE = colorForId(R.color.greyButtonColor)
        val ANSWER_BACKGROUND_DOUBLE_CHANCE_SHADOW = colorForId(R.color.greyButtonDarkColor)

        /**
         * The tag holds any running ValueAnimator. Its listeners are removed before end() so that
         * ending it cannot trigger a final update that changes the view, and the tag is then
         * cleared.
         */
        private fun removeAnimations(view: View) {
            view.clearAnimation()
            if (view.tag != null && view.tag is ValueAnimator) {
                (view.tag as ValueAnimator).removeAllUpdateListeners()
                (view.tag as ValueAnimator).end()
                view.tag = null
            }
        }

        /**
         * Recolours the background drawable in place. It accepts a StateListDrawable, or a
         * LayerDrawable whose questionDrawable layer is a StateListDrawable; any other background
         * is left untouched. With mode 0, the default, the view's animations are stopped first.
         */
        fun changeBackgroundColor(container: View?, color: Int, shadowColor: Int = -1, mode: Int = 0) {
            if (container == null || container.background == null) {
                return
            }

            if (mode == 0) {
                removeAnimations(container)
            }

            val stateListDrawable: StateListDrawable

            if (container.background is StateListDrawable) {
                stateListDrawable = container.background as StateListDrawable
            } else if (container.background is LayerDrawable) {
                val layerDrawable = container.background as LayerDrawable
                if (layerDrawable.findDrawableByLayerId(R.id.questionDrawable) == null) {
                    return
                }
                stateListDrawable = layerDrawable.findDrawableByLayerId(R.id.questionDrawable) as StateListDrawable
            } else {
                return
            }

            // Every state child is recoloured, so pressed, disabled and normal states all take the
            // new colours. Empty slots in the children array are neither LayerDrawable nor
            // GradientDrawable, so nothing happens for them.
            val state = stateListDrawable.constantState as DrawableContainer.DrawableContainerState
            val layers = state.children
            for (child in layers) {
                try {
                    // For a layered button, the border and under-top layers take `color`. With a
                    // shadow colour, the shadow layer takes it and the top layer becomes a
                    // gradient from shadow to colour. With -1, the shadow layer takes `color` and
                    // the top layer is left as it was.
                    if (child is LayerDrawable) { //selector
                        if (shadowColor != -1) {
                            (child.findDrawableByLayerId(R.id.background_shadow) as? GradientDrawable)?.setColor(shadowColor)
                        }
                        (child.findDrawableByLayerId(R.id.background_border) as? GradientDrawable)?.setColor(color)
                        (child.findDrawableByLayerId(R.id.background_under_top) as? GradientDrawable)?.setColor(color)
                        if (shadowColor != -1) {
                            (child.findDrawableByLayerId(R.id.background_top) as? GradientDrawable)?.setColors(intArrayOf(shadowColor, color))
                        } else {
                            (child.findDrawableByLayerId(R.id.background_shadow) as? GradientDrawable)?.setColor(color)
                        }
                    } else { //normal
                        (child as? GradientDrawable)?.setColor(color)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
}
