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
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.tasks.Update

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

    @Test
    fun aFailedWriteKeepsTheVersionAndTheNextCheckUpdatesTheNames() {
        fun check() {
            assertTrue(Update(object : Update.IUpdateTaskDelegate { override fun onUpdateFinished(updated: Boolean) {} }).startUpdateCheck())
            Device.until { !Update.isCheckingUpdate }
        }
        check()
        val db = App.DB().openHelper.writableDatabase
        db.execSQL("UPDATE category SET name = 'old'")
        db.execSQL("DELETE FROM theme")
        db.execSQL("CREATE TRIGGER noSpace BEFORE INSERT ON theme BEGIN SELECT RAISE(ABORT, 'disk full'); END")
        PreferencesManager.setOnlineVersion(0)
        check()
        assertEquals(0, PreferencesManager.getOnlineVersion())

        db.execSQL("DROP TRIGGER noSpace")
        check()
        assertEquals(1, PreferencesManager.getOnlineVersion())
        assertEquals(
            listOf("categoryEntertainment", "categoryGeography", "categoryScience", "generalKnowledge"),
            App.DB().categoryDao().getAll().map { it.name }.sorted()
        )
    }
}
