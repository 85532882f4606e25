/*
 * Tests password recovery from the login screen: with a known account on the server, the recover
 * screen finishes by itself and leaves no popup.
 */
package pt.wm.timetoquiz.accounts

import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.dev.Device

/** Recover password from the login screen: a known e-mail is accepted and the screen closes. */
@RunWith(RobolectricTestRunner::class)
class RecoverPasswordTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun knownEmailSucceedsAndCloses() {
        account("Rui", "rui@mail.example")
        val main = openMain().get()
        main.click(R.id.loginButton)
        val login = next(main, LoginActivity::class.java).get()
        login.click(R.id.recoverPasswordButton)
        val recover = next(login, RecoverPasswordActivity::class.java).get()
        recover.type(R.id.emailEditText, "rui@mail.example")
        recover.click(R.id.recoverPasswordButton)
        // Finishing with no popup is the success path; refusals leave the screen open with a
        // popup.
        until { recover.isFinishing }
        assertNull(popup())
    }
}
