/*
 * Follows a cold start from a notification link. NotificationActivity is built from the link
 * intent, then hands off to SplashActivity, which leads to MainActivity and then to
 * QuizDetailsActivity. Each hop is taken with `Device.next` from the activity before it. The title
 * check ties the opened page to the quiz code in the link's path.
 */
package pt.wm.timetoquiz.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.NotificationActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SplashActivity
import pt.wm.timetoquiz.dev.Device

/** A notification link with a quiz code, the app not running: splash, main screen, then that quiz's page. */
@RunWith(RobolectricTestRunner::class)
class NotificationLinkTest {

    @Test
    fun linkStartsTheAppAtTheQuizPage() {
        Device.startServer()
        val link = Intent(RuntimeEnvironment.getApplication(), NotificationActivity::class.java)
            .setData(Uri.parse("https://timetoquiz.example/quiz/103/open"))
        // Unlike the running-app test, the task-root flag is left at the shadow's default here.
        val notification = Robolectric.buildActivity(NotificationActivity::class.java, link).setup().get()

        val splash = Device.next(notification, SplashActivity::class.java)
        val details = Device.next(Device.next(splash, MainActivity::class.java), QuizDetailsActivity::class.java)
        Device.settle(3000)

        // Once it has handed off to the splash, the notification screen has finished.
        assertTrue(notification.isFinishing)
        // A visible base container means the quiz details loaded after the settle.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.quizDetailsBaseContainer).visibility)
        assertEquals("World Capitals", details.findViewById<TextView>(R.id.quizTitleTextView).text.toString())
    }
}
