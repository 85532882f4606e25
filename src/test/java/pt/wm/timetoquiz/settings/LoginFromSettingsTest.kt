/*
 * Checks that the logout button doubles as a login button while logged out. The test taps it, logs
 * in through the Facebook login button with a test account, then checks that the same button
 * object now reads "Log out". Keeping that reference shows the still-open Settings updates its
 * label in place once the login screen finishes.
 */
package pt.wm.timetoquiz.settings

import android.view.View
import android.widget.TextView
import com.facebook.login.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.LoginActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device

/** Logged out, Settings offers to log in; after the login it offers to log out (accounts/LogoutFromSettingsTest does that). */
@RunWith(RobolectricTestRunner::class)
class LoginFromSettingsTest {

    @Test
    fun logInFromSettings() {
        Device.startServer()
        val settings = Screens.settings()
        val button = settings.findViewById<TextView>(R.id.logoutButton)
        assertEquals("Log in", button.text.toString())

        button.performClick()
        val login = Device.next(settings, LoginActivity::class.java)
        // The test account is set before the tap, so the login flow picks it up.
        LoginManager.setTestAccount("fb-77", "Ana Lima", "ana@example.com")
        login.findViewById<View>(R.id.facebookLoginButton).performClick()
        // 3 s lets the login round trip and the finishing of the login screen complete.
        Device.settle(3000)

        assertTrue(login.isFinishing && PreferencesManager.hasLogin())
        assertEquals("Log out", button.text.toString())
    }
}
