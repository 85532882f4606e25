package pt.wm.timetoquiz.accounts

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** Logging in again to an account that was logged in on this device before: its old rows do not block it. */
@RunWith(RobolectricTestRunner::class)
class ReloginTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun loginAgainAfterLogout() {
        // The game goes with Bo's account, and the logout leaves Bo's rows on this device.
        playedGame(900, 3)
        loggedIn("Bo", "bo@mail.example")
        val id = App.user.id
        PreferencesManager.logout()
        val main = logInFromMain("bo@mail.example")
        // The same id and the 900 points come back after the new login.
        assertEquals(listOf(id, id, 900L), listOf(PreferencesManager.userId, App.user.id, App.user.getStats().score))
        assertEquals("Bo", main.text(R.id.userNameTextView))
    }
}
