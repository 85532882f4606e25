/*
 * Tests logging out from the player's own profile. A local login is made, Profile is opened from
 * Main, and its login button is tapped while it reads "logout". The confirmation popup is
 * accepted. The test waits until the stored login is gone and the button reads "login", then
 * checks the reset user id, the placeholder name, and Main's login button shown again.
 */
package pt.wm.timetoquiz.accounts

import android.view.View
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

/** Log out from the own profile, after the confirmation. */
@RunWith(RobolectricTestRunner::class)
class LogoutFromProfileTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun fromProfile() {
        loggedIn("Lia", "lia@mail.example")
        val main = openMain().get()
        main.click(R.id.profileButton)
        val profile = next(main, ProfileActivity::class.java).get()
        assertEquals(R.string.logout.localize(), profile.text(R.id.loginButton))

        profile.click(R.id.loginButton)
        assertEquals(R.string.confirmLogout.localize(), popupMessage())
        // Button 1 accepts the confirmation.
        popupButton(1)
        until { !PreferencesManager.hasLogin() && profile.text(R.id.loginButton) == R.string.login.localize() }
        // After logout the user id is -1.
        assertEquals(-1L, App.user.id)
        assertEquals(R.string.user.localize(), profile.text(R.id.userNameTextView))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loginButton).visibility)
    }
}
