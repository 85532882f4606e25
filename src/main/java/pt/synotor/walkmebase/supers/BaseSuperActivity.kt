/*
 * Base activity for screens that run in sticky immersive full-screen mode. It forwards lifecycle
 * events to the ad, analytics and app-update managers, and asks for confirmation before back
 * leaves the task root. onCreate runs one-time start-up work while BaseApp.firstRunSinceClose is
 * true, then calls the doPostCreateInit hook before attaching the immersive listener and the
 * preference listener. A change to the language key calls refreshView, and a change to the user id
 * key calls updateLoginStatus. Subclasses plug in through the protected open hooks instead of
 * overriding lifecycle methods.
 */
package pt.synotor.walkmebase.supers

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.synotor.wmads.WMAdManager
import com.synotor.wmanalytics.WMAnalyticsManager
import pt.synotor.consentsdk.ConsentUtils
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.strings.StringManager
import pt.synotor.walkmebase.managers.updater.AppUpdateManager
import pt.synotor.walkmebase.utils.AccessibilityEventChecker
import pt.synotor.walkmebase.utils.Log
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp

/**
 * The activity is its own preference listener: onCreate registers it with PreferencesManager, and
 * onDestroy unregisters it so no callback reaches a destroyed activity.
 */
open class BaseSuperActivity : AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * True from onResume until onPause, and only this class sets it. The JvmName keeps the
     * generated getter from clashing on the JVM with the explicit isRunning() below.
     */
    var isRunning: Boolean = false
        @JvmName("isRunningProp") get
        private set
    /**
     * When false, onBackPressed and doButtonBack return at once. The setter is renamed on the JVM
     * so it doesn't clash with setUserInteractionOn below.
     */
    var userInteractionOn: Boolean = true
        @JvmName("setUserInteractionOnProp") set

    fun isRunning(): Boolean = isRunning

    fun setUserInteractionOn(on: Boolean) {
        userInteractionOn = on
    }

    /**
     * Makes onPostResume start the accessibility check at most once per activity instance.
     */
    private var firstAccessibilityRun = true
    /**
     * Main-looper handler whose message 0 re-applies immersive mode; delayedHide schedules it, and
     * losing window focus cancels it.
     */
    private val mHideHandler = HideHandler()
    /**
     * Stays true while the leave pop-up is open, so repeated back presses on the task root don't
     * stack pop-ups; both buttons and the failure path reset it.
     */
    internal var isShowingBackPressDialog: Boolean = false

    public override fun onStart() {
        super.onStart()
        WMAnalyticsManager.onStart(this)
        if (BaseApp.wasInBackground) {
            BaseApp.wasInBackground = false
        }
    }

    public override fun onStop() {
        super.onStop()
        WMAnalyticsManager.onStop(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        makeActivityImmersive()

        // The flag is cleared first, so activities created later in the same process skip
        // analytics and ad init, the consent check and the region setup while it stays false.
        if (BaseApp.firstRunSinceClose) {
            BaseApp.firstRunSinceClose = false
            BaseApp.initAnalytics(this, false, true)
            BaseApp.initAdNetworks(this, false, true)
            PreferencesManager.run {
                // ConsentUtils decides whether to show the consent prompt; the lambda opens the
                // privacy policy page.
                ConsentUtils.checkIfShouldShowConsent(this@BaseSuperActivity, languageShort, 600, 300, {
                    Utils.openUrl(this@BaseSuperActivity, "https://studio.example/privacy-policy-terms-services/")
                }, false, BaseApp.isDebug)

                // The region key joins language and locale with an underscore, for example "pt"
                // and "PT" give "pt_PT".
                setRegionBasedOnLanguage(getOriginalLocaleLanguage() + "_" + getOriginalLocale())
            }
        }

        WMAdManager.onCreate(this)
        // Uses the runtime class name, so each subclass is logged as its own screen.
        WMAnalyticsManager.logScreen(javaClass.simpleName)

        doPostCreateInit(savedInstanceState)
        // Registered after doPostCreateInit: subclasses finish their own setup first, so a
        // preference change can never reach refreshView or updateLoginStatus on a half-built
        // screen.
        attachImmersiveListener()

        PreferencesManager.registerOnSharedPreferenceChangeListener(this)
    }

    override fun finish() {
        // Closes the keyboard before the screen goes away, so it isn't left open over the next
        // one.
        Utils.closeKeyboard(this)
        super.finish()
    }

    override fun onPause() {
        super.onPause()

        WMAdManager.onPause(this)
        isRunning = false

        Log.e(localClassName, "F: " + if (isFinishing) "TRUE" else "FALSE")

        // doPostPauseInit runs only when the activity is paused without finishing.
        if (!isFinishing)
            doPostPauseInit()
    }

    override fun onResume() {
        super.onResume()

        WMAdManager.onResume(this)
        // Set before refreshView and doPostResumeInit, so both see the activity as running;
        // refreshView runs on every resume to pick up changes made while paused.
        isRunning = true
        refreshView()

        try {
            // Only the task root checks for an update and shows it. Other activities, and the root
            // when checkAppUpdate returns false, just forward onResume. Exceptions are printed and
            // swallowed, so doPostResumeInit still runs.
            if (isTaskRoot) {
                if (AppUpdateManager.checkAppUpdate(this)) {
                    AppUpdateManager.showUpdate(this) {
                        Log.e("AppUpdateManager", "Update installed")
                    }
                } else {
                    AppUpdateManager.onResume(this)
                }
            } else {
                AppUpdateManager.onResume(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        doPostResumeInit()
    }

    override fun onPostResume() {
        super.onPostResume()

        // Runs only on the first resume with voice-over active; runOnUiThread puts
        // onAccessibilityReady on the main thread whatever thread calls run.
        if (firstAccessibilityRun && Utils.isVoiceOverActive()) {
            firstAccessibilityRun = false
            object : AccessibilityEventChecker(window.decorView) {
                override fun run() {
                    runOnUiThread {
                        onAccessibilityReady()
                    }
                }
            }
        }
    }

    public override fun onDestroy() {
        WMAdManager.onDestroy(this)
        // Removes the listener added in onCreate and hides any pop-up, including an open leave
        // confirmation, before the base class destroys the activity.
        PreferencesManager.unregisterOnSharedPreferenceChangeListener(this)
        PopUp.hide()
        super.onDestroy()
        Log.e(localClassName, "DESTROY")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppUpdateManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (!userInteractionOn)
            return

        // Non-root activities go back at once and set the same flag as startActivity; the task
        // root asks first, because going back there closes the last activity of the task.
        if (!isTaskRoot) {
            BaseApp.willStartActivity = true
            super.onBackPressed()
        } else {
            if (isShowingBackPressDialog) {
                return
            }
            isShowingBackPressDialog = true

            try {
                PopUp.apply {
                    show(this@BaseSuperActivity)
                    lockHide(true)

                    // The title is set only when the string is non-empty; otherwise the pop-up's
                    // title is left as it was.
                    if (StringManager.stringForName("leaveTheGame") != "")
                        setTitle(StringManager.stringForName("leaveTheGame"))

                    setMessage(StringManager.stringForName("leaveGameConfirmation"))
                    // The last argument picks the button slot. Yes unlocks and hides the pop-up,
                    // then performs the normal back action.
                    setButtonTextAndListener(StringManager.stringForName("yes"), {
                        lockHide(false).hide(true)
                        super.onBackPressed()
                        isShowingBackPressDialog = false
                    }, 1)
                    setButtonTextAndListener(StringManager.stringForName("no"), {
                        lockHide(false).hide()
                        isShowingBackPressDialog = false
                    }, 2)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // If the pop-up fails, the flag is reset and back proceeds without asking.
                isShowingBackPressDialog = false
                super.onBackPressed()
            }

        }
    }

    /**
     * Handles the on-screen back button and resumes the background music
     */
    open fun doButtonBack() {
        if (!userInteractionOn)
            return

        // Goes through onBackPressed, so the interaction check and the root confirmation apply;
        // music resumes even while the pop-up is still open.
        onBackPressed()
        MediaUtils.playBg()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Only these two keys react, and each handler swallows its exception so a failing subclass
        // hook can't break the listener callback.
        if (key == "preferences_language") {
            try {
                refreshView()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (key == "user_prefs_user_id") {
            try {
                updateLoginStatus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("HandlerLeak")
    inner class HideHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            makeActivityImmersive()
        }
    }

    override fun startActivity(intent: Intent) {
        // Sets the same flag as the non-root back path, then closes the keyboard before the new
        // screen opens.
        BaseApp.willStartActivity = true
        Utils.closeKeyboard(this)
        super.startActivity(intent)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // When the window regains focus (e.g. after a menu or popup), re-apply immersive mode
        // ourselves; while it has no focus, cancel any pending hide
        if (hasFocus) {
            makeActivityImmersive()
            delayedHide(300)
        } else {
            mHideHandler.removeMessages(0)
        }
    }

    // Re-enters immersive mode whenever the system bars become visible again
    private fun attachImmersiveListener() {
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                makeActivityImmersive()
                mHideHandler.removeMessages(0)
                delayedHide(300)
            }

            onStatusBarChanged(visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0)
        }
    }

    private fun makeActivityImmersive() {
        // Assigns the whole flag set rather than adding to it, so any other visibility flags are
        // cleared.
        window.decorView.systemUiVisibility = (
                // Do layout in the same place regardless
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        // Lay out as if the navigation bar were hidden
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Lay out as if the status bar were hidden
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Always hide navigation bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Always go into immersive mode.
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Always hide status bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    private fun delayedHide(delayMillis: Long) {
        // Removing message 0 first leaves at most one pending re-hide, so repeated calls restart
        // the delay instead of stacking.
        mHideHandler.removeMessages(0)
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis)
    }

    /**
     * called when onCreate is reached
     */
    protected open fun doPostCreateInit(savedInstanceState: Bundle?) {}

    /**
     * called when onPause is reached
     */
    protected open fun doPostPauseInit() {}

    /**
     * called when onResume is reached
     */
    protected open fun doPostResumeInit() {}

    /**
     * Called when Accessibility Manager is running and accessibility service events finish
     */
    protected open fun onAccessibilityReady() {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating any items; subclasses add their own by overriding.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Called by the visibility listener after every system UI change; true means the status bar is
     * showing.
     */
    open fun onStatusBarChanged(isVisible: Boolean) {}

    /**
     * refresh current activity. Called on resume and when the language changes
     */
    open fun refreshView() {}

    /**
     * Called when the stored user id changes, i.e. on login and logout events
     */
    protected open fun updateLoginStatus() {}
}
