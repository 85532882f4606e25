/*
 * Tests signing up through Main, Login and the sign-up screen. It fills valid fields, ticks the
 * terms and taps twice. It waits for the sign-up screen to finish and checks that no popup came.
 * Login is then resumed, and it must close itself once a login is stored, while Main shows the new
 * name and hides its login button.
 */
package pt.wm.timetoquiz.accounts

import android.view.View
import android.widget.CheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.dev.Device

/** Sign up from the main screen (Main, Login, Create user): the new player is logged in and greeted by name. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun signUpMakesTheAccountAndLogsIn() {
        val main = openMain().get()
        main.click(R.id.loginButton)
        val login = next(main, LoginActivity::class.java)
        login.get().click(R.id.createUserButton)
        val signUp = next(login.get(), SignUpActivity::class.java).get()
        // Login is paused as it would be under the sign-up screen; resuming it later lets it see
        // the new login.
        login.pause()

        signUp.type(R.id.nameEditText, "Ana")
        signUp.type(R.id.emailEditText, "ana@mail.example")
        signUp.type(R.id.passwordEditText, "secret1")
        signUp.type(R.id.confirmPasswordEditText, "secret1")
        signUp.findViewById<CheckBox>(R.id.termsAndConditionsCheckBox).isChecked = true
        signUp.click(R.id.signUpButton)
        signUp.click(R.id.signUpButton) // a second tap while the first request runs sends nothing
        until { signUp.isFinishing }
        // The settle gives a second request time to return; a popup then would show it was sent.
        Device.settle(500)
        assertNull(popup())
        login.resume()

        assertTrue(login.get().isFinishing && PreferencesManager.hasLogin())
        assertEquals("Ana", main.text(R.id.userNameTextView))
        assertEquals(View.GONE, main.findViewById<View>(R.id.loginButton).visibility)
    }
}
