/*
 * Covers a notification link arriving while the app is already running, marked by setting the
 * shadow's task-root flag to false before `setup`. A receiver on the main screen counts broadcasts
 * of the app's kill action, and the link must send exactly one. It must also open
 * QuizDetailsActivity straight from the notification, with no splash. The second test loops over
 * links without a usable code, and checks that each starts SplashActivity with `intent_quiz_code`
 * set to -1.
 */
package pt.wm.timetoquiz.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.wm.timetoquiz.NotificationActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SplashActivity
import pt.wm.timetoquiz.dev.Device

/**
 * With the app running, the link closes the running quiz screens and opens the quiz page straight away; a link
 * without a numeric quiz code (a word, or too short a path) starts the app plainly instead.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationRunningTest {

    @Test
    fun linkOverTheRunningAppOpensTheQuizPage() {
        Device.startServer()
        val main = Screens.main()
        // Counts how many times the kill broadcast reaches the receiver.
        var killed = 0
        main.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { killed++ }
        }, IntentFilter("kill_code_running_quizzes_pt.wm.timetoquiz"), Context.RECEIVER_NOT_EXPORTED)
        val link = Intent(main, NotificationActivity::class.java).setData(Uri.parse("ttq://quiz/101/open"))
        val controller = Robolectric.buildActivity(NotificationActivity::class.java, link)
        // This must come before `setup()`: `get()` already returns the activity before onCreate,
        // so the flag is in place when the activity runs.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val notification = controller.setup().get()

        // Read directly from the notification screen: no splash or main screen in between.
        val details = Device.next(notification, QuizDetailsActivity::class.java)
        Device.settle(3000)

        // Exactly one kill broadcast, neither none nor repeated.
        assertEquals(1, killed)
        assertEquals("The Solar System", details.findViewById<TextView>(R.id.quizTitleTextView).text.toString())
    }

    @Test
    fun linksWithoutACodeStartTheSplashWithNone() {
        for (link in listOf("ttq://quiz/abc/open", "ttq://open")) {
            // Each link gets a fresh intent and controller, so nothing carries over between the
            // two cases.
            val intent = Intent(RuntimeEnvironment.getApplication(), NotificationActivity::class.java).setData(Uri.parse(link))
            val controller = Robolectric.buildActivity(NotificationActivity::class.java, intent)
            shadowOf(controller.get()).setIsTaskRoot(false)
            val started = shadowOf(controller.setup().get()).nextStartedActivity

            assertEquals(SplashActivity::class.java.name, started.component!!.className)
            // The default passed is 0, so the test passes only if -1 was written explicitly; a
            // missing extra would fail.
            assertEquals(-1L, started.getLongExtra("intent_quiz_code", 0))
        }
    }
}
