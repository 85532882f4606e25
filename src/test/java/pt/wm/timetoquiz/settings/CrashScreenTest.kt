/*
 * Calls the default uncaught-exception handler directly with an exception, without throwing one.
 * It checks that the handler starts CrashActivity with both NEW_TASK and CLEAR_TASK, so the crash
 * screen replaces the whole back stack. It then checks the screen's texts, and that its close
 * button starts a task-clearing intent into the main screen while finishing itself.
 */
package pt.wm.timetoquiz.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.wm.timetoquiz.CrashActivity
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device

/** An uncaught exception opens the crash screen in a fresh task; its close button restarts the app at the main screen. */
@RunWith(RobolectricTestRunner::class)
class CrashScreenTest {

    @Test
    fun aCrashOpensTheCrashScreenAndCloseRestartsIntoMain() {
        Device.startServer()
        val main = Screens.main()
        // The `!!` fails the test at once if no default handler is set.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("a fault"))
        // `peekNextStartedActivity`, unlike `nextStartedActivity`, leaves the intent queued for
        // the step that follows.
        val opened = shadowOf(main).peekNextStartedActivity()
        assertEquals(CrashActivity::class.java.name, opened.component?.className)
        // Each flag is tested with its own bitwise `and`, so both must be set.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && opened.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val crash = Device.next(main, CrashActivity::class.java)
        assertEquals(crash.getString(R.string.error), crash.findViewById<TextView>(R.id.errorTitleTextView).text.toString())
        assertEquals(crash.getString(R.string.generalError), crash.findViewById<TextView>(R.id.errorMessageTextView).text.toString())

        crash.findViewById<View>(R.id.closeButton).performClick()
        val restart = shadowOf(crash).peekNextStartedActivity()
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(crash.isFinishing)
        // A visible play button shows that the restart reached a working main screen.
        assertEquals(View.VISIBLE, Device.next(crash, MainActivity::class.java).findViewById<View>(R.id.playButton).visibility)
    }
}
