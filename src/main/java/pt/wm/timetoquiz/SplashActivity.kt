/*
 * Shows a full-screen splash while slow start-up work runs off the main thread, then opens
 * MainActivity with a fade and closes itself. onCreate applies immersive mode and the layout, and
 * onResume starts the load, which runs only once per instance. The background job runs base and
 * connectivity init and an update check. It keeps the splash up for at least about 500 ms and
 * waits out any running update before it returns to the main thread to hand over.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.synotor.walkmebase.supers.BaseApp
import pt.wm.timetoquiz.managers.network.WMConnectivityManager
import pt.wm.timetoquiz.tasks.Update

class SplashActivity : AppCompatActivity() {

    /**
     * Set on the first onResume so later resumes, such as after a dialog or returning from the
     * background, do not start a second load.
     */
    private var _didStartLoad: Boolean = false
    /**
     * Wall-clock time when the load began, used to hold the splash for a minimum time.
     */
    private var _loadStarted: Long = 0
    /**
     * Kept only so onDestroy can cancel the load.
     */
    private var _loadJob: Job? = null

    private val layoutId: Int
        get() = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the launcher icon is tapped while the app already has a task, this extra splash
        // closes at once instead of running start-up a second time on top of it.
        if (!isTaskRoot &&
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            intent.action != null &&
            intent.action.equals(Intent.ACTION_MAIN, ignoreCase = false)
        ) {
            finish()
            return
        }

        makeActivityImmersive()
        setContentView(layoutId)
        attachImmersiveListener()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus)
            makeActivityImmersive()
    }

    override fun onResume() {
        super.onResume()
        doAppInit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recreated splash runs its own initialisation; this one's hand-over must not run.
        _loadJob?.cancel()
    }

    /**
     * Back is swallowed so the splash cannot be closed before the hand-over to MainActivity.
     */
    override fun onBackPressed() {
        // do nothing
    }

    private fun attachImmersiveListener() {
        // Whenever the system bars come back (the FULLSCREEN bit is cleared), the immersive flags
        // are applied again so the bars hide.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    private fun makeActivityImmersive() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    @SuppressLint("StaticFieldLeak")
    private fun doAppInit() {

        if (_didStartLoad)
            return

        _didStartLoad = true
        _loadStarted = System.currentTimeMillis()

        // The work is launched in GlobalScope; onDestroy cancels it, so a destroyed splash does
        // not hand over.
        _loadJob = GlobalScope.launch(Dispatchers.IO) {

            BaseApp.doSlowInit()
            WMConnectivityManager.doInit()

            val updateTask = Update(object : Update.IUpdateTaskDelegate {
                override fun onUpdateFinished(success: Boolean) {}
            })

            // The returned flag tells whether the update check put something on screen; only then
            // does the loop below wait for it.
            val showingScreen = updateTask.startUpdateCheck()

            try {
                // Sleeps only when more than 10 ms of the 500 ms minimum remain. For example, with
                // a start at 1000 and now at 1200, it sleeps 300 ms; at 1495, 1500 is not above
                // 1505, so it does not sleep.
                if (_loadStarted + 500 > System.currentTimeMillis() + 10)
                    synchronized(this) { Thread.sleep(_loadStarted + 500 - System.currentTimeMillis()) }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Polls every 100 ms while an update check or update is in progress and leaves at the
            // first poll where neither is, or when a sleep throws.
            while (showingScreen) {
                try {
                    if (Update.isCheckingUpdate || Update.isUpdating) {
                        synchronized(this) { Thread.sleep(100) }
                        continue
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                break
            }

            withContext(Dispatchers.Main) {

                val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)

                // The quiz code is forwarded only when present and is read as a long, with -1 as
                // the fallback.
                if (intent.hasExtra("intent_quiz_code")) {
                    mainIntent.putExtra(
                        "intent_quiz_code",
                        intent.getLongExtra("intent_quiz_code", -1)
                    )
                }

                startActivity(mainIntent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }
    }
}
