package pt.wm.timetoquiz.accounts

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.LoginActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** Log in with e-mail and password: the account and the stats the server holds come to this device. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun server() {
        Device.startServer()
    }

    private fun logIn(email: String) {
        val main = openMain().get()
        main.click(R.id.loginButton)
        val login = next(main, LoginActivity::class.java).get()
        login.type(R.id.emailEditText, email)
        login.type(R.id.passwordEditText, "secret1")
        login.click(R.id.loginButton)
        until { login.isFinishing }
        assertEquals("Bo", main.text(R.id.userNameTextView))
        assertEquals(listOf(1L, 900L, 3L), App.user.getStats().let { listOf(it.games, it.score, App.user.categoryStats(1).questionCorrect) })
    }

    @Test
    fun rightEmailAndPasswordLogInAndSyncStats() {
        playedGame(900, 3)
        account("Bo", "bo@mail.example")
        App.UserDB().gameDao().deleteAll()
        logIn("bo@mail.example")
    }

    /** The account's rows from an earlier login on this device do not block logging in to it again. */
    @Test
    fun loginAgainAfterLogout() {
        playedGame(900, 3)
        loggedIn("Bo", "bo2@mail.example")
        val id = App.user.id
        PreferencesManager.logout()
        logIn("bo2@mail.example")
        assertEquals(listOf(id, id), listOf(PreferencesManager.userId, App.user.id))
    }
}
