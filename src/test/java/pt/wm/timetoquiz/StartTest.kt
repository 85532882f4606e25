package pt.wm.timetoquiz

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** The start: the launcher's splash checks the server for content, then hands over to the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun launcherReachesMainWithTheServersCategories() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

        val main = Device.next(splash, MainActivity::class.java)

        assertTrue(splash.isFinishing)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.playButton).visibility)
        assertEquals(
            listOf("categoryEntertainment", "categoryGeography", "categoryScience", "generalKnowledge"),
            App.DB().categoryDao().getAll().map { it.name }.sorted()
        )
    }
}
