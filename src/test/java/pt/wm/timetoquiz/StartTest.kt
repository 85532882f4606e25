/*
 * Robolectric tests of the app's start, run after Device starts the server before each test. They
 * follow the launcher's splash to the main screen and check the categories stored from the server.
 * They also check that the update prompt reports its end, that screens open with the extras given,
 * and that analytics record an event only with consent and no opt-out. The last test checks that a
 * content update whose write fails keeps the stored online version, and that the next check
 * succeeds.
 */
package pt.wm.timetoquiz

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.synotor.wmanalytics.WMAnalyticsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.synotor.walkmebase.managers.PreferencesManager
import org.robolectric.Shadows.shadowOf
import pt.synotor.walkmebase.managers.updater.AppUpdateManager
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.startActivityForResult
import pt.synotor.walkmebase.supers.BaseApp
import pt.wm.timetoquiz.accounts.openMain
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
        // setup() drives the splash through create, start and resume, so its server check begins
        // as it would on launch.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

        val main = Device.next(splash, MainActivity::class.java)

        assertTrue(splash.isFinishing)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.playButton).visibility)
        assertEquals(
            listOf("categoryEntertainment", "categoryGeography", "categoryScience", "generalKnowledge"),
            App.DB().categoryDao().getAll().map { it.name }.sorted()
        )
        // The main screen's update check found no update; a flow that ends, accepted or not, reports its end.
        var finished = false
        // The callback must not run yet; the flow only ends on the activity result below.
        AppUpdateManager.showUpdate(main) { finished = true }
        assertFalse(finished)
        AppUpdateManager.onActivityResult(18, Activity.RESULT_OK, null)
        assertTrue(finished)
    }

    @Test
    fun screensOpenWithTheExtrasGivenAndAClosedScreenIsLetGo() {
        val controller = openMain()
        val main = controller.get()
        val extras = Bundle().apply { putString("from", "main") }
        main.startActivity(SettingsActivity::class.java, extras)
        assertEquals("main", shadowOf(main).nextStartedActivity.getStringExtra("from"))
        main.startActivityForResult(SettingsActivity::class.java, 3, extras)
        assertEquals("main", shadowOf(main).nextStartedActivityForResult.intent.getStringExtra("from"))

        controller.pause().stop().destroy()
        // Once the main screen is destroyed, the app context no longer points to it.
        assertNotSame(main, BaseApp.getContext())
    }

    @Test
    fun analyticsRecordOnlyWithConsentAndNoOptOut() {
        val main = openMain().get()
        // Only the last pair, not opted out and with consent, should leave an event. The expected
        // name has underscores where the sent name has spaces.
        for ((optedOut, consent) in listOf(true to true, false to false, false to true)) {
            WMAnalyticsManager.updateUserConsent(optedOut, consent)
            WMAnalyticsManager.sendEvent("consent $optedOut $consent")
        }
        assertEquals(listOf("consent_false_true"),
            FirebaseAnalytics.getInstance(main).recordedEventNames.filter { it.startsWith("consent") })
    }

    @Test
    fun aFailedWriteKeepsTheVersionAndTheNextCheckUpdatesTheNames() {
        fun check() {
            // startUpdateCheck must report that a check started, and the loop then waits until no
            // check is running, so each step sees the finished result.
            assertTrue(Update(object : Update.IUpdateTaskDelegate { override fun onUpdateFinished(updated: Boolean) {} }).startUpdateCheck())
            Device.until { !Update.isCheckingUpdate }
        }
        check()
        val db = App.DB().openHelper.writableDatabase
        db.execSQL("UPDATE category SET name = 'old'")
        db.execSQL("DELETE FROM theme")
        // Names are spoiled and themes removed, and then a trigger aborts every insert into theme,
        // so the next check's write fails.
        db.execSQL("CREATE TRIGGER noSpace BEFORE INSERT ON theme BEGIN SELECT RAISE(ABORT, 'disk full'); END")
        PreferencesManager.setOnlineVersion(0)
        check()
        // The failed check must leave the version at the 0 set above.
        assertEquals(0, PreferencesManager.getOnlineVersion())

        // With inserts working again, the next check stores version 1 and the four category names
        // again.
        db.execSQL("DROP TRIGGER noSpace")
        check()
        assertEquals(1, PreferencesManager.getOnlineVersion())
        assertEquals(
            listOf("categoryEntertainment", "categoryGeography", "categoryScience", "generalKnowledge"),
            App.DB().categoryDao().getAll().map { it.name }.sorted()
        )
    }
}
