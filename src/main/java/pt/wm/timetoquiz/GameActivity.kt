/*
 * Runs one quiz game screen. It hosts the start, question and bonus-round fragments, a
 * per-question countdown, the paid lifelines, the extra-time and extra-life video dialog, the gold
 * store and a banner ad. The countdown keeps no running count: it saves a start timestamp in
 * preferences, and a 100 ms tick works out the seconds left from it. Pausing saves a pause
 * timestamp, and resuming pushes the start forward by the paused length. The fragments call back
 * into rotateTimer, animatePoints, watchVideo and goToNextQuestion. isGameUserInteractionOn gates
 * every tap and is switched off while dialogs or animations own the screen. The cached question
 * and the lifeline flags are reset for each new question.
 */
package pt.wm.timetoquiz

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmanalytics.WMAnalyticsManager
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import kotlin.math.ceil
import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.formatPoints
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.randomInt
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.misc.VideoManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.synotor.walkmebase.views.extended.OutlineTextView
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.managers.LifelineManager
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.managers.network.WMConnectivityManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.utils.Constants
import pt.wm.timetoquiz.views.animation.EaseInInterpolator
import pt.wm.timetoquiz.views.animation.EaseOutInterpolator
import pt.wm.timetoquiz.views.animation.PopAnimator
import pt.wm.timetoquiz.views.dialogs.InAppDialog
import pt.wm.timetoquiz.views.dialogs.PauseDialog
import pt.wm.timetoquiz.views.dialogs.WatchVideoDialog
import pt.wm.timetoquiz.views.extended.FillAnimationLinearLayout
import pt.wm.timetoquiz.views.fragments.BonusRoundFragment
import pt.wm.timetoquiz.views.fragments.QuestionFragment
import pt.wm.timetoquiz.views.fragments.QuestionImageFragment
import pt.wm.timetoquiz.views.fragments.StartGameFragment
import pt.wm.timetoquiz.views.fragments.SuperQuestionFragment

/**
 * Acts as the delegate for the pause, store and watch-video dialogs and for the reward-video and
 * full-screen ad callbacks, so their results all come back through methods of this activity.
 */
class GameActivity : SuperActivity(), View.OnClickListener, IWMRewardVideoDelegate, IWMFullScreenAdDelegate, WatchVideoDialog.WatchVideoDelegate, InAppDialog.InAppDelegate, PauseDialog.PauseDelegate
{
    // region Variables

    /**
     * Set when the fragments must be checked once the activity is running again
     */
    private var _checkFragments = false
    // When set together with _checkFragments, the next resume rebuilds the fragments and then
    // drives the wrong-answer flow with _tempBtn.
    private var _continueWithWrongQuestion = false
    // Id returned by MediaUtils.play for the looping countdown sound. Zero means no countdown
    // sound is playing, and it is set back to zero after each cancel.
    private var _countdownSoundId = 0
    // Stays false until doFirstQuestion runs. While it is false on question index 0 with no
    // question fragment, checkFragments shows the start fragment instead of a question.
    private var _hasAnimatedStart = false
    // Set when the player quits from the pause dialog. goToNextQuestion then ends the game, and
    // endGame skips the final screen when at most one answer was recorded.
    private var _isQuitter = false
    // Seconds left on the current question, with fractions. It goes negative once time runs out
    // and is recomputed on each tick from the saved start time.
    private var _progress = 0f
    // Backing cache for the question property. Null forces the next read to fetch the current
    // question from GameManager.
    private var _question: Question? = null
    // Answer view handed to watchVideo. It is null when the video is offered because time ran out,
    // and non-null when it is offered after a wrong answer.
    private var _tempBtn: TextView? = null
    // While true, doPostResumeInit returns before it checks fragments or resumes the timer.
    private var _willFinish = false

    /**
     * Used to check if user can click it to answer, or lifelines
     */
    var isGameUserInteractionOn = false
    // Set by pauseGameTime and cleared by resumeGameTime and stopTimer. The timer only counts
    // while isTimerRunning is true and this flag is false.
    var isPaused = false
    // While true, each tick schedules the next one, so clearing it ends the tick chain after at
    // most one more run.
    var isTimerRunning = false
    // Set by finalDoubleChance and cleared in goToNextQuestion, so it only covers the question it
    // was bought on.
    var isUsingDoubleChance = false
    // Question time limit in milliseconds, reloaded from Constants.timeToAnswer by setTimeTrial.
    private var totalTime = Constants.timeToAnswer
    // Non-null only while the watch-video dialog is shown. While it is set, the reward-video
    // callbacks and the gold animations target the dialog instead of the activity, and
    // onWatchVideoClosed clears it.
    private var watchVideoDialog: WatchVideoDialog? = null
    // Each run calls updateGameTime, which schedules this same runnable again 100 ms later while
    // the timer is running.
    private val _timerRunnable = Runnable { this.updateGameTime() }
    /**
     * Tells us if we can use double chance
     */
    private var canDoubleChance = true

    /**
     * Tells us if we can use remove answers
     */
    private var canRemoveAnswers = true

    /**
     * Tells us if we can use audience question
     */
    private var canPollQuestion = true

    /**
     * Tells us if we can use a video to add more time
     */
    private var canAddMoreTime = true

    /**
     * Finishes the activity when the kill broadcast is received
     */
    private val broadcastReceiver = object : BroadcastReceiver()
    {
        // Any broadcast matching the filter registered in doPostCreateInit ends this screen,
        // whatever the game state.
        override fun onReceive(context: Context, intent: Intent)
        {
            finish()
        }
    }

    // endregion

    // region Listeners

    //region Lifecycle

    @SuppressLint("SetTextI18n")
    override fun doPostCreateInit(bundle: Bundle?)
    {
        // The layout must be set before any findViewById below; setTimeTrial also writes into it.
        super.doPostCreateInit(bundle)

        setContentView(layoutId)
        setListeners()
        setTimeTrial()

        // If the activity is not yet running, this only sets _checkFragments, and the fragment is
        // built on the next resume.
        checkFragments()

        //region Score
        val progressVal = (findViewById<View>(R.id.scoreProgressBar) as ProgressBar)
        // The progress bar runs from zero to the maximum score, so its filled part is the score
        // reached so far.
        progressVal.max = GameManager.maxScore().toInt()

        findViewById<TextView>(R.id.scoreTextView).text = (formatNumber(GameManager.getScore()) + "/"
                + GameManager.maxScore().formatPoints())
        findViewById<ContentLoadingProgressBar>(R.id.scoreProgressBar).progress = GameManager.getScore().toInt()
        //endregion

        findViewById<TextView>(R.id.goldValueTextView).text = formatNumber(App.user.goldBars)

        // These prices are for display only; the lifeline handlers use the same values (30, 45 and
        // 60 gold) when they check and deduct gold.
        findViewById<TextView>(R.id.lifelineDoubleChanceGoldValueTextView).text = formatNumber(30L)
        findViewById<TextView>(R.id.lifelineRemoveAnswersGoldValueTextView).text = formatNumber(45L)
        findViewById<TextView>(R.id.lifelinePollGoldValueTextView).text = formatNumber(60L)

        // Both overlays stay invisible until animatePoints or animateMessage sets alpha to 1 for
        // their animations.
        findViewById<TextView>(R.id.animatedPointsTextView).alpha = 0f
        findViewById<OutlineTextView>(R.id.questionScoreBonusTextView).alpha = 0f

        // The full-screen ad is loaded at most once per game and never for premium users.
        if (!GameManager.hasLoadedAd && !PreferencesManager.isPremium)
        {
            GameManager.loadAd(this)
        }

        // Shows the 1-based question number, e.g. index 2 of 10 shows "3/10".
        findViewById<TextView>(R.id.questionProgressTextView)?.let {
            it.text = "${GameManager.currentQuestionIndex + 1}/${GameManager.numberOfTotalQuestions}"
        }

        buildAdView()

        // Finishes the activity when the kill broadcast is received
        registerReceiver(broadcastReceiver, IntentFilter("kill_code_running_quizzes_pt.wm.timetoquiz"))
    }

    override fun doPostResumeInit()
    {
        super.doPostResumeInit()

        // reload lives in the companion object, so it is shared by all instances. When it is set,
        // the cached question is dropped and the fragments are rebuilt from GameManager.
        if (reload)
        {
            reload = false
            _question = null
            checkFragments()
        } else if (GameManager.currentQuestionIndex > 0)
        {
            // From the second question on, the current fragment gets its accessibility callback
            // one second after the resume.
            window?.decorView?.postDelayed({ this.onAccessibilityReady() }, 1000)
        }

        if (_willFinish)
        {
            return
        }

        // Handles a checkFragments call that was deferred while the activity was not running. In
        // this branch the timer is not resumed here.
        if (_checkFragments)
        {
            _checkFragments = false
            checkFragments()

            if (_continueWithWrongQuestion)
            {
                _continueWithWrongQuestion = false

                // Fragment commits are applied asynchronously, so the 100 ms delay lets the
                // transaction queued by checkFragments take effect before the fragment is asked to
                // continue.
                findViewById<TextView>(R.id.timerTextView).postDelayed(
                {
                    getCurrentFragment()?.continueWrongQuestion(_tempBtn, false)
                }, 100)
            }
        } else
        {
            // This does nothing unless the timer was paused, e.g. by doPostPauseInit.
            resumeGameTime()
        }

        // Runs on every resume. buildAdView only adds a banner if none is present, and it hides
        // the banner if the user has become premium.
        buildAdView()
    }

    @SuppressLint("NewApi")
    override fun doPostPauseInit()
    {
        super.doPostPauseInit()

        // From Android N, an activity in multi-window mode is paused while still visible, so the
        // countdown keeps running there. On older versions a pause always stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (!isInMultiWindowMode)
            {
                pauseGameTime()
            }
        } else
        {
            pauseGameTime()
        }
    }

    public override fun onDestroy()
    {
        // Clearing these flags stops a tick that is still queued from rescheduling itself or
        // changing the UI after the activity is gone.
        isTimerRunning = false
        isPaused = false
        isGameUserInteractionOn = false

        MediaUtils.stopGameMusic()

        super.onDestroy()

        // An unregister failure is ignored so the rest of the teardown still runs.
        try
        {
            unregisterReceiver(broadcastReceiver)
        } catch (ignored: Exception)
        {
        }

        try
        {
            WMConnectivityManager.removeObserver(this)
            findViewById<FrameLayout>(R.id.adContainer)?.let {
                WMConnectivityManager.removeObserver(it)
            }
        } catch (ignored: Exception)
        {
        }
    }

    //endregion

    //region Utils

    override fun onClick(view: View?)
    {
        // A tap is ignored while either the game gate or the base activity's userInteractionOn
        // flag is off, e.g. during dialogs, answer animations or lifeline removals.
        if (view == null || !isGameUserInteractionOn || !userInteractionOn)
        {
            return
        }

        MediaUtils.play("click")
        when (view.id)
        {
            R.id.backButton -> doButtonBack()
            R.id.lifelineDoubleChanceButton -> doButtonDoubleChance()
            R.id.lifelineRemoveAnswersButton -> doButtonRemoveAnswers()
            R.id.lifelinePollButton -> doButtonPoll()
            R.id.goldContainer -> doButtonBuyGold()
        }
    }

    private fun setListeners()
    {
        findViewById<AlphaImageButton>(R.id.backButton).setOnClickListener(this)
        findViewById<Button>(R.id.lifelineDoubleChanceButton).setOnClickListener(this)
        findViewById<Button>(R.id.lifelineRemoveAnswersButton).setOnClickListener(this)
        findViewById<Button>(R.id.lifelinePollButton).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.goldContainer).setOnClickListener(this)
    }

    override fun onBackPressed()
    {
        // While interaction is off, the back key is consumed with no effect, so it cannot leave
        // the game mid-animation.
        if (isGameUserInteractionOn)
        {
            doButtonBack()
        }
    }

    override fun startActivity(intent: Intent)
    {
        PopUp.hide()

        // Any activity launched through this override stops the countdown first, so time spent in
        // another screen is not counted.
        pauseGameTime()

        super.startActivity(intent)
    }

    override fun onAccessibilityReady()
    {
        super.onAccessibilityReady()

        // Forwards the accessibility callback to whichever question fragment is shown, if any.
        getCurrentFragment()?.onAccessibilityReady()
    }

    /**
     * Should not allow multitouch
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean
    {
        // Events with more than one pointer are reported as handled and never reach the views, so
        // two answers or lifelines cannot be tapped at once.
        return ev.pointerCount > 1 || super.dispatchTouchEvent(ev)
    }

    override fun refreshView()
    {
        super.refreshView()

        (findViewById<View>(R.id.lifelineDoubleChanceButton) as Button).text = R.string.doubleChance.localize()
        (findViewById<View>(R.id.lifelineRemoveAnswersButton) as Button).text = R.string.RemoveAnswers.localize()
        (findViewById<View>(R.id.lifelinePollButton) as Button).text = R.string.Poll.localize()

        findViewById<AlphaImageButton>(R.id.backButton).contentDescription = R.string.back.localize()
    }

    // Returns null while the start or bonus-round fragment is shown, because only the two question
    // fragment tags are looked up. The text fragment is checked first.
    internal fun getCurrentFragment(): SuperQuestionFragment?
    {
        var fragment: SuperQuestionFragment? = null
        if (supportFragmentManager.findFragmentByTag("questionFragment") != null)
        {
            fragment = supportFragmentManager.findFragmentByTag("questionFragment") as SuperQuestionFragment
        } else if (supportFragmentManager.findFragmentByTag("questionImageFragment") != null)
        {
            fragment = supportFragmentManager.findFragmentByTag("questionImageFragment") as SuperQuestionFragment
        }

        return fragment
    }

    /**
     * Current question, loaded from the game manager when needed
     */
    private val question: Question
        // Loads the question once per question and refreshes the progress label at the same time.
        // If GameManager has no usable question, the activity is finished; checkFragments also
        // checks isNull before building anything.
        @SuppressLint("SetTextI18n")
        get()
        {
            if (_question == null)
            {
                _question = GameManager.currentQuestion

                if (_question == null || _question?.isNull == true)
                {
                    finish()
                }

                findViewById<TextView>(R.id.questionProgressTextView)?.let {
                    it.text = "${GameManager.currentQuestionIndex + 1}/${GameManager.numberOfTotalQuestions}"
                }
            }

            return _question!!
        }

    /**
     * Milliseconds elapsed since the question timer started
     */
    fun timeElapsed(): Long
    {
        // Returns milliseconds elapsed on the current question. _progress holds the seconds left,
        // so with a 30000 ms limit and 14.5 s left this gives 30000 - 14500 = 15500. The cast to
        // Int drops fractions of a millisecond.
        return Constants.timeToAnswer - (_progress * 1000).toInt()
    }

    //endregion

    //region Question

    fun doFirstQuestion()
    {
        // Marks the start animation as done, so checkFragments now builds the first question
        // fragment instead of the start fragment.
        _hasAnimatedStart = true

        checkFragments()
    }

    fun doFinalQuestion()
    {
        // Rebuilds the question fragment once the bonus-round fragment is done.
        checkFragments()
    }

    private fun doBonusRoundAnimation()
    {
        // Its tag matches neither question tag, so getCurrentFragment returns null while it is
        // shown, and the next checkFragments creates a fresh question fragment.
        val bonusRoundFragment = BonusRoundFragment()

        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, bonusRoundFragment, "bonusRoundFragment")
                .commit()
    }

    /**
     * Changes the question fragment or just updates it in case of change
     *
     * @param animated Should we fade in and out the fragment?
     */
    @UiThread
    private fun checkFragments(animated: Boolean = false)
    {
        // Fragment transactions are deferred while the activity is not running; doPostResumeInit
        // performs the deferred call.
        if (!isRunning)
        {
            _checkFragments = true
            return
        }

        runOnUiThread {
            _checkFragments = false

            var fragment: SuperQuestionFragment? = getCurrentFragment()

            // Reading the property may load the next question from GameManager and update the
            // progress label.
            val question = question

            if (question.isNull)
                return@runOnUiThread

            // This case only applies before doFirstQuestion on question index 0. The tag check
            // keeps a second start fragment from being added on later calls.
            if (!_hasAnimatedStart && fragment == null && GameManager.currentQuestionIndex == 0)
            {
                if (supportFragmentManager.findFragmentByTag("startFragment") == null)
                {
                    val startFragment = StartGameFragment()
                    supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, startFragment, "startFragment")
                            .commit()
                }
            } else if (fragment == null)
            {
                // No question fragment is shown (first question, or after the bonus round), so one
                // of the right kind is created: the image fragment for questions with an image,
                // the text fragment otherwise.
                fragment = when
                {
                    question.hasImage() -> QuestionImageFragment()
                    else                -> QuestionFragment()
                }
                fragment.question = question
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, fragment.nameTag)
                        .commit()
            } else if (question.hasImage() && fragment.nameTag != "questionImageFragment" || !question.hasImage() && fragment.nameTag != "questionFragment")
            {
                // The shown fragment is the wrong kind for the new question (an image question in
                // the text fragment or the other way round), so it is replaced with a new one.
                fragment = when
                {
                    question.hasImage() -> QuestionImageFragment()
                    else                -> QuestionFragment()
                }

                if (animated)
                {
                    YoYo.with(Techniques.FadeOutRight).duration(500).withListener(object : AnimatorListenerAdapter()
                    {
                        override fun onAnimationEnd(animation: Animator)
                        {
                            // fragment is a captured var, so it is copied into a local before use
                            // inside the callback.
                            val newFragment = fragment ?: return

                            newFragment.question = question
                            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, newFragment, newFragment.nameTag)
                                    .commit()

                            YoYo.with(Techniques.FadeInLeft).duration(500).playOn(findViewById<FrameLayout>(R.id.fragmentContainer))
                        }
                    }).playOn(findViewById<View>(R.id.fragmentContainer) as FrameLayout)
                } else
                {
                    // A new fragment plays its own animations, which is why skipAnimations is
                    // cleared before it is shown.
                    fragment.skipAnimations = false
                    fragment.question = question
                    supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, fragment.nameTag)
                            .commit()
                }
            } else
            {
                // The shown fragment already fits the question type, so it is reused and only
                // given the new question.
                if (animated)
                {
                    YoYo.with(Techniques.FadeOutRight).duration(500).withListener(object : AnimatorListenerAdapter()
                    {
                        override fun onAnimationEnd(animation: Animator)
                        {
                            fragment?.question = question

                            YoYo.with(Techniques.FadeInLeft).duration(500).playOn(findViewById<FrameLayout>(R.id.fragmentContainer))
                        }
                    }).playOn(findViewById<View>(R.id.fragmentContainer) as FrameLayout)
                } else
                {
                    fragment.skipAnimations = false
                    fragment.question = question
                }
            }
        }
    }

    //endregion

    //region Timer

    @SuppressLint("SetTextI18n")
    private fun setTimeTrial()
    {
        // Resets the display to the full limit in whole seconds, e.g. 30000 ms shows "30", before
        // the first tick replaces it.
        totalTime = Constants.timeToAnswer
        _progress = (totalTime / 1000).toFloat()

        findViewById<TextView>(R.id.timerTextView).text = _progress.toInt().toString()
    }

    @SuppressLint("SetTextI18n")
    private fun updateGameTime()
    {
        // The next tick is scheduled before the interaction check, so the chain keeps running
        // while answers animate and only the UI updates are skipped.
        if (isTimerRunning)
        {
            Utils.runAfterDelay(100) { _timerRunnable.run() }
        }

        if (!isGameUserInteractionOn)
        {
            return
        }

        val now = System.currentTimeMillis()
        // If no start time was saved, "now" is used, which gives the full limit.
        val start = PreferencesManager.getSavedValueLongNoEnc("user_prefs_game_start_time", System.currentTimeMillis())

        try
        {
            // Seconds left are derived from the saved start time rather than counted per tick, so
            // a missed or late tick cannot make the clock drift. With a 30000 ms limit and 7300 ms
            // elapsed, _progress is 22.7 and the shown value is ceil(22.7) = 23.
            _progress = (Constants.timeToAnswer - (now - start)) / 1000f
            // Rounding up keeps the label from reading 0 while time is still left: 0.3 s shows
            // "1".
            val seconds = ceil(_progress.toDouble()).toInt()

            // Setting text view
            findViewById<TextView>(R.id.timerTextView).text = seconds.toString()
            // The countdown sound starts once when five seconds or fewer remain. It is cancelled
            // if the time left moves back above that, e.g. after a resume or a restart.
            if (seconds <= 5 && _progress > 0)
            {
                if (_countdownSoundId == 0)
                    _countdownSoundId = MediaUtils.play("countdown", 1, true)
            } else if (_countdownSoundId != 0)
            {
                try
                {
                    MediaUtils.cancelSound(_countdownSoundId)
                } catch (e: Exception)
                {
                }

                _countdownSoundId = 0
            }

            // Checking if time ran out
            if (_progress <= 0)
            {
                // Everything is stopped before any dialog opens, so no further tick repeats this
                // timeout branch.
                isGameUserInteractionOn = false
                isTimerRunning = false
                isPaused = false

                GameManager.gameTimePaused()

                MediaUtils.play("timeEnded")

                // The first timeout on a question offers a video for more time. A second timeout
                // on the same question ends it through the fragment. goToNextQuestion resets
                // canAddMoreTime.
                if (canAddMoreTime)
                {
                    canAddMoreTime = false
                    watchVideo(null, true)
                } else {
                    getCurrentFragment()?.timeEnded()
                }
            }
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    // Only acts while the timer is counting, so a repeated call keeps the first pause timestamp.
    @Synchronized
    fun pauseGameTime()
    {
        if (!isPaused && isTimerCounting)
        {
            isTimerRunning = false
            isPaused = true

            val pause = System.currentTimeMillis()

            // resumeGameTime uses this timestamp to measure how long the game was paused.
            PreferencesManager.saveValueLongNoEnc("user_prefs_game_pause_time", pause)

            GameManager.gameTimePaused()

            if (_countdownSoundId != 0)
            {
                try
                {
                    MediaUtils.cancelSound(_countdownSoundId)
                } catch (e: Exception)
                {
                }

                _countdownSoundId = 0
            }
        }
    }

    private val isTimerCounting: Boolean
        get() = isTimerRunning && !isPaused

    @Synchronized
    fun resumeGameTime()
    {
        // Example: the game started at 1000, was paused at 8000 and is resumed at 20000. The pause
        // lasted 12000 ms, so the saved start moves to 13000, and the elapsed time is again 7000
        // ms, as it was at the pause.
        if (isPaused && !isTimerCounting)
        {
            val now = System.currentTimeMillis()

            val pause = now - PreferencesManager.getSavedValueLongNoEnc("user_prefs_game_pause_time", System.currentTimeMillis())
            val start = pause + PreferencesManager.getSavedValueLongNoEnc("user_prefs_game_start_time", System.currentTimeMillis())

            PreferencesManager.saveValueLongNoEnc("user_prefs_game_start_time", start)

            isTimerRunning = true
            isPaused = false

            // Starts a new tick chain, because the old one stopped when isTimerRunning was
            // cleared.
            updateGameTime()

            GameManager.gameTimeRestart()
        }
    }

    private fun startTimer()
    {
        setTimeTrial()

        // The new start time gives each question the full limit, including after a successful
        // extra-time video.
        PreferencesManager.saveValueLongNoEnc("user_prefs_game_start_time", System.currentTimeMillis())

        isTimerRunning = true

        updateGameTime()

        GameManager.gameTimeStarted()

        System.gc()
    }

    fun stopTimer()
    {
        // Saves a pause timestamp first. Clearing isPaused afterwards means resumeGameTime does
        // nothing until the timer is started again or isPaused is set directly, as usedExtraLife
        // does.
        pauseGameTime()

        isTimerRunning = false
        isPaused = false
    }

    //endregion

    //region Game Logic

    fun goToNextQuestion()
    {
        // A quit ends the game as abandoned, whatever question the game is on.
        if (_isQuitter)
        {
            GameManager.endTheGame(true)
            tryToEndGame()

            return
        }

        // Continues while questions remain, unless the cheat flags are set to end after one
        // answer.
        if (GameManager.currentQuestionIndex < GameManager.numberOfTotalQuestions && (!Constants.CHEATS_ACTIVATED || !Constants.CHEATS_ONE_ANSWER_TO_WIN))
        {
            // Per-question state: the next question is fetched fresh, and every lifeline and the
            // extra-time offer become available again.
            _question = null
            canDoubleChance = true
            canPollQuestion = true
            canAddMoreTime = true
            canRemoveAnswers = true
            isUsingDoubleChance = false

            // The last question is preceded by the bonus-round fragment, e.g. with 10 questions
            // when the index is 9.
            if (GameManager.currentQuestionIndex == GameManager.numberOfTotalQuestions.toInt() - 1)
            {
                doBonusRoundAnimation()
            } else
            {
                checkFragments()
            }
        } else
        {
            GameManager.endTheGame(false)
            WMAnalyticsManager.logLevelEnd(App.user.currentLevel.toString(), GameManager.getScore().toInt(), true, false, null)
            tryToEndGame()
        }
    }

    private fun tryToEndGame()
    {
        endGame()
    }

    private fun endGame()
    {
        // A normal end, or a quit after more than one answer, goes to the final screen. A quit
        // with at most one answer only marks the game as no longer playing.
        if (!_isQuitter || GameManager.answers.size > 1)
        {
            startActivity(FinalActivity::class.java)
        } else
        {
            GameManager.setPlaying(false)
        }

        // The fade applies to this activity finishing, whichever branch was taken.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * Ends the game because user quit
     */
    private fun finishQuit()
    {
        val map: MutableMap<String, String> = HashMap()
        // The analytics entry records the 1-based question the player left on.
        map["Left on "] = (GameManager.currentQuestionIndex + 1).toString()

        WMAnalyticsManager.logLevelEnd(App.user.currentLevel.toString(), GameManager.getScore().toInt(), false, true, map)

        // The fragment's wrong-answer path is driven with a new empty TextView as the button, so
        // the quit finishes the question through the same steps as a wrong answer.
        getCurrentFragment()?.continueWrongQuestion(TextView(this), true, true)
    }

    //endregion

    //region Buttons

    override fun doButtonBack()
    {
        if (isGameUserInteractionOn)
        {
            // Interaction stays off until the pause dialog returns RESUME in onPauseClosed, so
            // repeated taps cannot open more dialogs.
            isGameUserInteractionOn = false

            MediaUtils.play("click")

            doButtonPause()
        }
    }

    private fun doButtonPause()
    {
        pauseGameTime()

        getCurrentFragment()?.onQuestionPaused()

        // The dialog reports back through onPauseClosed, since this activity is its PauseDelegate.
        PauseDialog(this).showDialog(this)
    }

    /**
     *  Double chance lifeline
     */
    private fun doButtonDoubleChance()
    {
        // Once bought on a question, further taps only wobble the button until goToNextQuestion
        // resets the flag.
        if (!canDoubleChance)
        {
            YoYo.with(Techniques.Wobble).duration(500).playOn(findViewById(R.id.lifelineDoubleChanceButton))

            return
        }

        // Double chance does not pause the timer; the cost is deducted and the answer backgrounds
        // change while the clock keeps running.
        if (App.user.goldBars >= 30L)
        {
            canDoubleChance = false
            App.user.addGold(-30L, comment = "LifelineDoubleChance")

            findViewById<TextView>(R.id.goldValueTextView).text = formatNumber(App.user.goldBars)
            YoYo.with(PopAnimator(500, 1.5f)).duration(500).playOn(findViewById<TextView>(R.id.goldValueTextView))

            finalDoubleChance()

            WMAnalyticsManager.sendEvent("Lifeline", "DoubleChance")
        } else
        {
            // Nothing paused the game before this check (unlike remove answers), so the store pauses it.
            doButtonBuyGold()
        }
    }

    /**
     * Double chance - updates the answer backgrounds
     */
    private fun finalDoubleChance()
    {
        MediaUtils.play("lifelineDoubleChange")

        isUsingDoubleChance = true

        // Answer positions are passed 1-based (1 to 4), one call per answer slot.
        getCurrentFragment()?.doubleChanceBackground(1f, 1, SuperQuestionFragment.ANSWER_BACKGROUND_DOUBLE_CHANCE, SuperQuestionFragment.ANSWER_BACKGROUND_DOUBLE_CHANCE_SHADOW)
        getCurrentFragment()?.doubleChanceBackground(1f, 2, SuperQuestionFragment.ANSWER_BACKGROUND_DOUBLE_CHANCE, SuperQuestionFragment.ANSWER_BACKGROUND_DOUBLE_CHANCE_SHADOW)
        getCurrentFragment()?.doubleChanceBackground(1f, 3, SuperQuestionFragment.ANSWER_BACKGROUND_DOUBLE_CHANCE, SuperQuestionFragment.ANSWER_BACKGROUND_DOUBLE_CHANCE_SHADOW)
        getCurrentFragment()?.doubleChanceBackground(1f, 4, SuperQuestionFragment.ANSWER_BACKGROUND_DOUBLE_CHANCE, SuperQuestionFragment.ANSWER_BACKGROUND_DOUBLE_CHANCE_SHADOW)
    }

    /**
     * Remove Answers - 50/50
     */
    private fun doButtonRemoveAnswers()
    {
        // Candidates are the visible wrong answers. The parent container of each answer button is
        // what gets animated away.
        if (!canRemoveAnswers)
        {
            YoYo.with(Techniques.Wobble).duration(500).playOn(findViewById(R.id.lifelineRemoveAnswersButton))
            return
        }

        val views: MutableList<View> = ArrayList()

        for (i in question.getOriginalAnswers().indices)
        {
            if (i == question.correctAnswerOriginalIndex || !question.isAnswerVisible(i))
            {
                continue
            }

            when (i)
            {
                0 -> views.add(findViewById<View>(R.id.answerABtn).parent as View)
                1 -> views.add(findViewById<View>(R.id.answerBBtn).parent as View)
                2 -> views.add(findViewById<View>(R.id.answerCBtn).parent as View)
                3 -> views.add(findViewById<View>(R.id.answerDBtn).parent as View)
            }
        }

        // With no wrong answer left to remove, the lifeline is refused and no gold is charged.
        if (views.isEmpty())
        {
            YoYo.with(Techniques.Wobble).duration(500).playOn(findViewById(R.id.lifelineRemoveAnswersButton))
            return
        }

        // The timer pauses and taps are blocked before the gold check. When gold is short, the
        // store is then opened without pausing again.
        pauseGameTime()

        isGameUserInteractionOn = false

        if (App.user.goldBars >= 45L)
        {
            canRemoveAnswers = false

            WMAnalyticsManager.sendEvent("Lifeline", "RemoveAnswers")
            App.user.addGold(-45L, comment = "LifelineRemoveAnswers")

            findViewById<TextView>(R.id.goldValueTextView).text = formatNumber(App.user.goldBars)
            YoYo.with(PopAnimator(500, 1.5f)).duration(500).playOn(findViewById<TextView>(R.id.goldValueTextView))

            // The shuffle makes the removed answers random, because finalRemoveAnswers always
            // takes the first one or two entries of the list.
            Collections.shuffle(views)
            finalRemoveAnswers(views)
        } else
        {
            doButtonBuyGold(false)
        }
    }

    // Hides the first one or two views of the list. When the list is null, it collects the visible
    // wrong answers itself, in A to D order. The list must hold at least one view.
    fun finalRemoveAnswers(potentialBtns: List<View>?, runnable: (() -> Unit)? = null)
    {
        val views: MutableList<View> = potentialBtns?.toMutableList() ?: ArrayList()

        if (potentialBtns == null)
        {
            for (i in question.getOriginalAnswers().indices)
            {
                if (i == question.correctAnswerOriginalIndex || !question.isAnswerVisible(i))
                {
                    continue
                }

                when (i)
                {
                    0 -> views.add(findViewById<View>(R.id.answerABtn).parent as View)
                    1 -> views.add(findViewById<View>(R.id.answerBBtn).parent as View)
                    2 -> views.add(findViewById<View>(R.id.answerCBtn).parent as View)
                    3 -> views.add(findViewById<View>(R.id.answerDBtn).parent as View)
                }
            }
        }

        val firstAnswerView: View = views[0]

        // With a single candidate, the caller's runnable (if any) runs after the animation instead
        // of resumeGameTime; usedExtraLife relies on this.
        val forTimer = views.size == 1
        MediaUtils.play("lifeline5050")

        // The answer is hidden in the model by its text, which is read from the first child
        // TextView of the container.
        question.hideAnswer(((firstAnswerView as ViewGroup).getChildAt(0) as TextView).text.toString())

        YoYo.with(Techniques.ZoomOutRight).duration(500).withListener(object : AnimatorListenerAdapter()
        {
            override fun onAnimationEnd(animation: Animator)
            {
                firstAnswerView.visibility = View.INVISIBLE

                // Interaction and the timer come back after the first removal only; the second
                // removal animates in parallel and leaves the timer alone.
                isGameUserInteractionOn = true

                if (forTimer && runnable != null)
                {
                    runnable()
                } else
                {
                    resumeGameTime()
                }
            }
        }).playOn(firstAnswerView)

        // Removes a second answer if needed
        if (views.size > 1)
        {
            val secondAnswerView: View = views[1]

            question.hideAnswer(((secondAnswerView as ViewGroup).getChildAt(0) as TextView).text.toString())

            YoYo.with(Techniques.ZoomOutRight).duration(500).withListener(object : AnimatorListenerAdapter()
            {
                override fun onAnimationEnd(animation: Animator)
                {
                    secondAnswerView.visibility = View.INVISIBLE
                }
            }).playOn(secondAnswerView)
        }
    }

    /**
     * Poll audience lifeline
     */
    private fun doButtonPoll()
    {
        if (!canPollQuestion)
        {
            YoYo.with(Techniques.Wobble).duration(500).playOn(findViewById(R.id.lifelinePollButton))
            return
        }

        // Like double chance, the poll does not pause the timer.
        if (App.user.goldBars >= 60L)
        {
            WMAnalyticsManager.sendEvent("Lifeline", "Poll")
            App.user.addGold(-60L, comment = "LifelinePoll")

            findViewById<TextView>(R.id.goldValueTextView).text = formatNumber(App.user.goldBars)
            YoYo.with(PopAnimator(500, 1.5f)).duration(500).playOn(findViewById<TextView>(R.id.goldValueTextView))

            canPollQuestion = false

            finalAudienceLifeline()
        } else
        {
            doButtonBuyGold()
        }
    }

    private fun finalAudienceLifeline()
    {
        MediaUtils.play("lifelinePoll")

        // One vote value per visible answer, in A to D order of the visible answers, which is how
        // answerIndex reads it below.
        val answers = LifelineManager.newAudienceLifeline(question, GameManager.difficulty().toInt())
        var highest = 0f

        // Highest vote count, used to scale the fill animation durations
        answers.asSequence().filter { it > highest }.forEach { highest = it.toFloat() }

        val viewIds = intArrayOf(R.id.answerABtn, R.id.answerBBtn, R.id.answerCBtn, R.id.answerDBtn)

        var answerIndex = 0
        for (i in 0..3)
        {
            if (!question.isAnswerVisible(i))
            {
                continue
            }

            // answerIndex only moves on for visible slots, so hidden answers use up no vote value.
            val answer = answers[answerIndex++].toFloat()
            val max = answers.maxOrNull()?.toFloat()

            val view = getCurrentFragment()?.view?.findViewById<View>(viewIds[i])
            val layout = view?.parent as? FillAnimationLinearLayout

            // With a screen reader active, the most-voted answer gets a description and takes
            // focus, so the result is announced.
            if (max == answer && Utils.isVoiceOverActive())
            {
                view?.let {
                    // The text is read from the answer's own slot i, so 1 refers to answer A
                    // even when an answer above it was hidden.
                    it.contentDescription = when (i + 1)
                    {
                        1    -> R.string.mostVotedAnswer.localize() + findViewById<AppCompatTextView>(R.id.answerATextView).text
                        2    -> R.string.mostVotedAnswer.localize() + findViewById<AppCompatTextView>(R.id.answerBTextView).text
                        3    -> R.string.mostVotedAnswer.localize() + findViewById<AppCompatTextView>(R.id.answerCTextView).text
                        else -> R.string.mostVotedAnswer.localize() + findViewById<AppCompatTextView>(R.id.answerDTextView).text
                    }

                    it.requestFocus()
                    it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
                    it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
                    it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED)
                    it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                }
            }

            // Fill time grows with the share of the highest vote: with a highest of 80, an answer
            // of 40 fills in 1600 × 0.5 + 2000 = 2800 ms, and the top answer in 3600 ms.
            layout?.animateTo(answer, (1600f * answer / highest).toLong() + 2000L) {}
        }
    }

    /**
     * Navigate to the Buy gold dialog
     */
    fun doButtonBuyGold(pause: Boolean = true)
    {
        // Callers that already paused pass false, so the earlier pause timestamp is kept. The
        // dialog reports back through onPurchaseComplete.
        if (pause)
        {
            pauseGameTime()
            isGameUserInteractionOn = false
        }
        InAppDialog(this).showDialog(this)
    }

    /**
     * Animates correct message
     */
    private fun animateMessage(text: String, color: Int = colorForId(R.color.greenButtonColor))
    {
        // Places a bonus word over the chosen answer. Its position is turned into coordinates of
        // the overlay's parent by adding each ancestor's offset up to that parent.
        val selectedButton = getCurrentFragment()?.view?.findViewById<View>(R.id.selectedAnswerBtn)

        selectedButton?.let {
            var startY = it.y
            var startX = it.x

            var ancestorView = it.parent as View

            while (ancestorView != findViewById<OutlineTextView>(R.id.questionScoreBonusTextView).parent)
            {
                startY += ancestorView.y
                startX += ancestorView.x

                ancestorView = ancestorView.parent as View
            }

            findViewById<OutlineTextView>(R.id.questionScoreBonusTextView).setStrokeColor(color)
            // Uppercasing with a fixed locale keeps the result the same whatever the device
            // language is.
            findViewById<OutlineTextView>(R.id.questionScoreBonusTextView).text = text.toUpperCase(Locale.ENGLISH)

            findViewById<OutlineTextView>(R.id.questionScoreBonusTextView).forceLayout()
            // Positioning is posted after forceLayout so the new text is measured before the view
            // is placed and faded.
            findViewById<OutlineTextView>(R.id.questionScoreBonusTextView).post(
            {
                findViewById<OutlineTextView>(R.id.questionScoreBonusTextView).apply {
                    this.x = 0f
                    this.y = startY
                    invalidate()

                    alpha = 1f
                    // The word fades out over 500 ms while rising by 40% of its start height, e.g.
                    // from y 500 to y 300.
                    animate().setDuration(500).setInterpolator(EaseInInterpolator()).alpha(0f).yBy(-startY * 0.4f).start()
                }
            })
        }
    }

    override fun onPauseClosed(action: PauseDialog.PauseAction)
    {
        when (action)
        {
            PauseDialog.PauseAction.RESUME ->
            {
                // Only RESUME gives back control and restarts the countdown. QUIT leaves the game
                // paused while the quit flow runs.
                isGameUserInteractionOn = true

                getCurrentFragment()?.onQuestionResumed()
                resumeGameTime()
            }
            PauseDialog.PauseAction.QUIT   ->
            {
                _isQuitter = true
                finishQuit()
            }
            else               ->
            {
            }
        }
    }

    /**
     * Displays information about how many points user gained for answering
     */
    fun animatePoints(view: View, questionScore: Long)
    {
        // Answer speed picks the reaction: up to 3000 ms is "excellent", up to 6000 ms is "great",
        // and slower answers only play the plain correct sound. For example, 4500 ms shows
        // "great".
        val speed = timeElapsed()

        if (speed <= 6000)
        {
            MediaUtils.play("greatExcellent")

            animateMessage((if (speed <= 3000) "excellent" else "great").localize())
        } else
        {
            MediaUtils.play("correctAnswer")
        }

        // The start point is the answered view's position in the coordinates of the points
        // overlay's parent, adjusted so both centres line up.
        var startX = view.x
        var startY = view.y

        var ancestorView = view.parent as? View

        while (ancestorView != null && ancestorView != findViewById<TextView>(R.id.animatedPointsTextView).parent)
        {
            startY += ancestorView.y
            startX += ancestorView.x

            ancestorView = ancestorView.parent as? View
        }

        startX += (view.width - findViewById<TextView>(R.id.animatedPointsTextView).width) / 2
        startY += (view.height - findViewById<TextView>(R.id.animatedPointsTextView).height) / 2

        // The end point is worked out the same way for the score label, so the points fly from the
        // answer to the centre of the score.
        var endX = findViewById<TextView>(R.id.scoreTextView).x
        var endY = findViewById<TextView>(R.id.scoreTextView).y

        ancestorView = findViewById<TextView>(R.id.scoreTextView).parent as? View

        while (ancestorView != null && ancestorView != findViewById<TextView>(R.id.animatedPointsTextView).parent)
        {
            endY += ancestorView.y
            endX += ancestorView.x

            ancestorView = ancestorView.parent as? View
        }

        endX += (findViewById<TextView>(R.id.scoreTextView).width - findViewById<TextView>(R.id.animatedPointsTextView).width) / 2
        endY += (findViewById<TextView>(R.id.scoreTextView).height - findViewById<TextView>(R.id.animatedPointsTextView).height) / 2

        findViewById<TextView>(R.id.animatedPointsTextView).apply {
            text = questionScore.formatPoints()
            this.x = startX
            this.y = startY
            this.scaleX = 1f
            this.scaleY = 1f
            this.alpha = 1f

            invalidate()

            // Over one second the points move to the score and fade to 15%.
            animate().setDuration(1000).x(endX).y(endY).alpha(0.15f).setInterpolator(EaseOutInterpolator()).setListener(object : AnimatorListenerAdapter()
            {
                override fun onAnimationEnd(animation: Animator)
                {
                    // Refreshes the score once the points reach it
                    this@GameActivity.findViewById<TextView>(R.id.scoreTextView).text = (formatNumber(GameManager.getScore()) + "/"
                            + GameManager.maxScore().formatPoints())
                    this@GameActivity.findViewById<ContentLoadingProgressBar>(R.id.scoreProgressBar).progress = GameManager.getScore().toInt()
                }
            }).start()
        }
    }

    //endregion

    //region Other Stuff

    fun watchVideo(btn: TextView? = null, continueGame: Boolean = false)
    {
        // A null btn means the video is offered for extra time after a timeout. A view means it is
        // offered as an extra life after that wrong answer.
        _tempBtn = btn

        watchVideoDialog = WatchVideoDialog(this, continueGame)
        watchVideoDialog?.showDialog(this)
    }

    fun rotateTimer(stopTimer: Boolean, endAnsweringPhrase: Boolean = false)
    {
        // On the first question, a call that does not stop the timer changes nothing.
        if (GameManager.currentQuestionIndex == 0 && !stopTimer)
        {
            return
        }

        setTimeTrial()

        // The new countdown starts 600 ms (for the end-of-answer phrase) or 1000 ms later, with
        // interaction switched on at the same moment.
        if (stopTimer)
        {
            findViewById<TextView>(R.id.timerTextView).postDelayed({
                isGameUserInteractionOn = true
                startTimer()
            }, if (endAnsweringPhrase) 600L else 1000L)
        }
    }

    @SuppressLint("SetTextI18n")
    fun onHalfAnimationCompleted(view: View?)
    {
        runOnUiThread {
            // Only the fragment container's half-way point matters; the new question is swapped in
            // while the container is hidden.
            if (view == findViewById<View>(R.id.fragmentContainer))
            {
                findViewById<FrameLayout>(R.id.fragmentContainer).post { getCurrentFragment()?.replaceQuestion(question) }
            }
        }
    }

    // Called once the question swap has finished, giving back taps and the countdown.
    fun endedReplaceQuestion()
    {
        isGameUserInteractionOn = true
        resumeGameTime()
    }

    override fun onPurchaseComplete()
    {
        // While the watch-video dialog is open, only the gold label is refreshed; the dialog's own
        // flow decides when the game goes on.
        if (watchVideoDialog != null)
        {
            findViewById<TextView>(R.id.goldValueTextView).text = formatNumber(App.user.goldBars)
        } else
        {
            findViewById<TextView>(R.id.goldValueTextView).text = formatNumber(App.user.goldBars)
            isGameUserInteractionOn = true
            resumeGameTime()
        }
    }

    //endregion

    //region IWMRewardVideoDelegate

    override fun goldView(): ImageView
    {
        return watchVideoDialog?.goldImageView() ?: findViewById<ImageView>(R.id.coinsImageView)
    }

    override fun goldTextView(): TextView
    {
        return watchVideoDialog?.goldTextView() ?: findViewById<TextView>(R.id.goldValueTextView)
    }

    override fun getActivityContext(): Activity
    {
        return this
    }

    override fun animationWindow(): Window
    {
        return watchVideoDialog?.window ?: window
    }

    override fun onWatchVideoClosed()
    {
        // The dialog closes in one of four cases: a successful timeout video restarts a full
        // countdown; a failed one ends the question; a successful extra life removes the wrong
        // answer; a failed one goes on with the wrong-answer flow.
        if (watchVideoDialog?.didTimeEnd == true)
        {
            if (watchVideoDialog?.isSuccess == true)
            {
                startTimer()
                isGameUserInteractionOn = true
            } else
            {
                getCurrentFragment()?.timeEnded()
            }
        } else
        {
            if (watchVideoDialog?.isSuccess == true)
            {
                usedExtraLife(_tempBtn)
            } else
            {
                getCurrentFragment()?.continueWrongQuestion(_tempBtn, true)

                _tempBtn = null
            }
        }

        // Clearing the field makes the gold and window callbacks target the activity again.
        watchVideoDialog = null
    }

    /**
     * Removes one wrong answer after an extra life was granted
     */
    private fun usedExtraLife(btn: View?)
    {
        // With no answer view, one random visible wrong answer is removed. With a view, that
        // answer (the wrong one that was picked) is removed.
        MediaUtils.play("extraLife")

        val views: MutableList<View> = ArrayList()

        if (btn == null)
        {
            for (i in question.getOriginalAnswers().indices)
            {
                if (i == question.correctAnswerOriginalIndex || !question.isAnswerVisible(i))
                {
                    continue
                }

                when (i)
                {
                    0 -> views.add(findViewById<View>(R.id.answerABtn).parent as View)
                    1 -> views.add(findViewById<View>(R.id.answerBBtn).parent as View)
                    2 -> views.add(findViewById<View>(R.id.answerCBtn).parent as View)
                    3 -> views.add(findViewById<View>(R.id.answerDBtn).parent as View)
                }
            }

            // After shuffling, random entries are dropped until only one remains.
            Collections.shuffle(views)

            while (views.size > 1)
            {
                views.removeAt(randomInt(0, views.size - 1))
            }
        } else
        {
            // A TextView is swapped for its parent, so the container is removed, as in the other
            // lifeline lists.
            views.add(if (btn is TextView) btn.getParent() as View else btn)
        }

        // Only one view is passed, so finalRemoveAnswers runs this block instead of
        // resumeGameTime.
        finalRemoveAnswers(views) {
            // Forcing the paused state lets resumeGameTime's guard pass, so the clock continues
            // from the last saved pause timestamp.
            isPaused = true
            isTimerRunning = false

            // The answers were disabled when the wrong one was picked; the question goes on.
            getCurrentFragment()?.reEnableButtonState()
            resumeGameTime()
        }
    }

    /**
     * Tells us if we should allow the user to continue the game
     */
    override fun rewardVideoGiveReward(success: Boolean)
    {
        // The dialog records the result; onWatchVideoClosed reads it later through isSuccess.
        watchVideoDialog?.success(success)
    }

    override fun videoDidHide()
    {
        // After a granted reward, the dialog is closed as soon as the video hides.
        if (watchVideoDialog?.isSuccess == true)
        {
            watchVideoDialog?.cancel()
        }
    }

    override fun adDidShow()
    {
    }

    override fun onVideoError()
    {
        // The error is shown only if no reward had already been granted.
        if (watchVideoDialog != null && !watchVideoDialog!!.isSuccess)
        {
            PopUp.showError(this, R.string.generalError.localize())
        }
    }

    override fun onWillStartRewardVideo()
    {
        MediaUtils.stopBg()
    }

    override fun adDidHide()
    {
        // Hiding the full-screen ad ends the game through endGame.
        endGame()
    }

    override fun onWillDisplayRewardVideo()
    {
    }

    override fun onWatchVideoAction(action: WatchVideoDialog.WatchVideoAction)
    {
        when (action)
        {
            WatchVideoDialog.WatchVideoAction.WATCH_VIDEO ->
            {
                VideoManager.watchVideo(this, "During game")
            }
            WatchVideoDialog.WatchVideoAction.BUY ->
            {
                // Buying with gold counts as a successful reward and closes the dialog, which then
                // runs the same close flow as a watched video.
                findViewById<TextView>(R.id.goldValueTextView).text = formatNumber(App.user.goldBars)
                watchVideoDialog?.success(true)
                watchVideoDialog?.cancel()
            }
            WatchVideoDialog.WatchVideoAction.NEED_GOLD ->
            {
                InAppDialog(this).showDialog(this)
            }
            WatchVideoDialog.WatchVideoAction.CLOSE -> {}
        }
    }

    //endregion

    //region Builds

    @SuppressLint("MissingPermission")
    private fun buildAdView()
    {
        // Premium users never see the banner; an existing banner, found by id 1, is removed.
        if (PreferencesManager.isPremium)
        {
            findViewById<FrameLayout>(R.id.adContainer).visibility = View.GONE

            if (findViewById<FrameLayout>(R.id.adContainer).findViewById<View?>(1) != null)
            {
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
            }

            return
        }

        // Without a connection, an observer rebuilds the banner later, but only if the activity is
        // running at that time.
        if (!TestConnection.test())
        {
            WMConnectivityManager.addObserver(findViewById<FrameLayout>(R.id.adContainer))
            {
                if (isRunning)
                    buildAdView()
            }

            return
        }

        // Id 1 marks the banner, so repeated calls from resume add it only once and drop the
        // connectivity observer.
        if (findViewById<FrameLayout>(R.id.adContainer).findViewById<View?>(1) == null)
        {
            WMConnectivityManager.removeObserver(findViewById<FrameLayout>(R.id.adContainer))

            findViewById<FrameLayout>(R.id.adContainer).visibility = View.VISIBLE

            val adView = AdView(this)
            adView.id = 1
            adView.adUnitId = R.string.admobBannerId.localize()

            findViewById<FrameLayout>(R.id.adContainer).addView(adView)

            val adRequest = AdRequest.Builder().build()
            // The adaptive size is set before the request is loaded.
            adView.adSize = getAdSize()
            adView.loadAd(adRequest)
            adView.adListener = object : AdListener()
            {
                override fun onAdImpression()
                {
                    // When the banner shows, the fallback ad fragment is hidden; it is shown again
                    // if the banner fails to load.
                    supportFragmentManager.findFragmentById(R.id.adFragment)?.view?.visibility = View.GONE
                }

                override fun onAdLoaded()
                {
                    onAdImpression()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError)
                {
                    super.onAdFailedToLoad(loadAdError)

                    supportFragmentManager.findFragmentById(R.id.adFragment)?.view?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun getAdSize(): AdSize
    {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // A container that has not been laid out yet has zero width, so the full screen width is
        // used instead.
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        if (adWidthPixels == 0f)
        {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // The width is turned into dp for the SDK, e.g. 1080 px at density 2.75 gives 392.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    val layoutId: Int get() = R.layout.activity_questions

    //endregion

    //endregion

    //region Companion

    companion object
    {
        // Shared by every instance. When true, the next doPostResumeInit drops the cached question
        // and rebuilds the fragments, then clears it.
        private var reload = false
    }

    //endregion
}
