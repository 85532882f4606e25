/*
 * Robolectric tests that drive the sign-up, login and recover-password screens until the local
 * server refuses them, then check what the player sees. Each test first makes the case on the
 * server, builds the screen, types and taps, and hands over to assertRefused. That helper waits
 * for the popup, compares its text with a localized string resource, presses the first button,
 * lets the work settle, and checks that the screen is still open and no login was stored. The
 * server's maintenance flag is shared state, so it is reset before every test.
 */
package pt.wm.timetoquiz.accounts

import android.app.Activity
import android.widget.CheckBox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.dev.Device

/** The server's refusals as the account screens show them; the screen stays open and the player logged out. */
@RunWith(RobolectricTestRunner::class)
class AccountErrorsTest {

    /**
     * JUnit makes a new instance for each test, so this starts the server once per test and keeps
     * the handle for the maintenance switch.
     */
    private val server = Device.startServer()

    @Before
    fun app() {
        // Maintenance is turned on by the login test, so each test starts with it off.
        server.maintenance(false)
        openMain() // content loaded, as when these screens are reached
    }

    @After
    fun closePopup() {
        // Dismisses a popup left on screen, for example when an assertion failed before
        // popupButton was pressed.
        popup()?.dismiss()
    }

    /**
     * message is a string resource id, localized before the comparison. Button 1 closes the popup,
     * and the 300 ms settle lets any late finish or stored login happen before the check that
     * neither did.
     */
    private fun assertRefused(screen: Activity, message: Int) {
        until { popup() != null }
        assertEquals(message.localize(), popupMessage())
        popupButton(1)
        Device.settle(300)
        assertFalse(screen.isFinishing || PreferencesManager.hasLogin())
    }

    @Test
    fun signUpWithAUsedEmail() {
        account("Ana", "ana@mail.example")
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        signUp.type(R.id.nameEditText, "Other Ana")
        signUp.type(R.id.emailEditText, "ana@mail.example")
        signUp.type(R.id.passwordEditText, "secret2")
        signUp.type(R.id.confirmPasswordEditText, "secret2")
        signUp.findViewById<CheckBox>(R.id.termsAndConditionsCheckBox).isChecked = true
        signUp.click(R.id.signUpButton)
        assertRefused(signUp, R.string.emailAlreadyExists)
    }

    @Test
    fun loginWithWrongPasswordUnknownEmailAndDuringMaintenance() {
        account("Bo", "bo@mail.example")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A wrong password for a known account and an unknown e-mail give the same loginInvalid
        // text, and both run on one screen, so each popup must be closed before the next tap.
        for ((email, password) in listOf("bo@mail.example" to "wrong", "nobody@mail.example" to "secret1")) {
            login.type(R.id.emailEditText, email)
            login.type(R.id.passwordEditText, password)
            login.click(R.id.loginButton)
            assertRefused(login, R.string.loginInvalid)
        }
        server.maintenance(true)
        // The fields still hold the unknown e-mail from the last loop pass, but with maintenance
        // on the refusal becomes underMaintainance.
        login.click(R.id.loginButton)
        assertRefused(login, R.string.underMaintainance)
    }

    @Test
    fun recoverUnknownEmailAndSocialAccount() {
        // Makes an account through a google social login, so its e-mail exists but has no
        // password; recovering it later gives the recoverPasswordFacebook text, unlike an unknown
        // e-mail.
        UserAPI.api().login("Gil", "gil@mail.example", "", "google", "g-1", "")!!
        val recover = Robolectric.buildActivity(RecoverPasswordActivity::class.java).setup().get()
        recover.type(R.id.emailEditText, "nobody@mail.example")
        recover.click(R.id.recoverPasswordButton)
        assertRefused(recover, R.string.recoverPasswordError)
        recover.type(R.id.emailEditText, "gil@mail.example")
        recover.click(R.id.recoverPasswordButton)
        assertRefused(recover, R.string.recoverPasswordFacebook)
    }
}
