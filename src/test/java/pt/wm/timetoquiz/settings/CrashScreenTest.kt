package pt.wm.timetoquiz.settings

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.wm.timetoquiz.CrashActivity
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device

/** The crash screen's close button restarts the app, in a fresh task, at the main screen. */
@RunWith(RobolectricTestRunner::class)
class CrashScreenTest {

    @Test
    fun closeRestartsIntoMain() {
        Device.startServer()
        val crash = Robolectric.buildActivity(CrashActivity::class.java).setup().get()
        crash.findViewById<View>(R.id.closeButton).performClick()

        val restart = shadowOf(crash).peekNextStartedActivity()
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(crash.isFinishing)
        assertEquals(View.VISIBLE, Device.next(crash, MainActivity::class.java).findViewById<View>(R.id.playButton).visibility)
    }
}
