package pt.wm.timetoquiz.accounts

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

    @Test
    fun rightEmailAndPasswordLogInAndSyncStats() {
        // A game played logged out goes to the server with the new account; deleting it here means
        // the stats below can only come from the server.
        playedGame(900, 3)
        account("Bo", "bo@mail.example")
        App.UserDB().gameDao().deleteAll()
        val main = logInFromMain("bo@mail.example")
        assertEquals("Bo", main.text(R.id.userNameTextView))
        // One game, 900 points, 3 right in category 1.
        assertEquals(listOf(1L, 900L, 3L), App.user.getStats().let { listOf(it.games, it.score, App.user.categoryStats(1).questionCorrect) })
    }
}
