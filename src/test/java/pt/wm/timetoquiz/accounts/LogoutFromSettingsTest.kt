/*
 * Tests logging out from Settings, which is opened from Main. The first confirmation is declined,
 * and after a settle the player is still named Sam. The second is accepted, and the test waits
 * until the login is cleared and the button reads "login". Main, still alive underneath, must show
 * the placeholder name.
 */
package pt.wm.timetoquiz.accounts

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** Log out from Settings, after the confirmation ("no" keeps the login). */
@RunWith(RobolectricTestRunner::class)
class LogoutFromSettingsTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun fromSettings() {
        loggedIn("Sam", "sam@mail.example")
        val main = openMain().get()
        main.click(R.id.settingsButton)
        val settings = next(main, SettingsActivity::class.java).get()
        settings.click(R.id.logoutButton)
        assertEquals(R.string.confirmLogout.localize(), popupMessage())
        // Button 2 declines, so the user keeps the name Sam.
        popupButton(2)
        Device.settle(300)
        assertEquals("Sam", App.user.name)

        settings.click(R.id.logoutButton)
        // Button 1 accepts this time.
        popupButton(1)
        until { !PreferencesManager.hasLogin() && settings.text(R.id.logoutButton) == R.string.login.localize() }
        assertEquals(R.string.user.localize(), main.text(R.id.userNameTextView))
    }
}
