/*
 * Tests the checks the account forms make on the device: errors read from each EditText's error,
 * the terms warning's visibility, and the absence of any popup or finish that a request would
 * cause. The server is started and the main screen opened only so that the screens run as they do
 * in the app. The expected texts are read through getters, so they are localized when a test runs,
 * after setup.
 */
package pt.wm.timetoquiz.accounts

import android.view.View
import android.widget.CheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.localize
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.dev.Device

/** What the account forms refuse on the screen, before anything is sent. */
@RunWith(RobolectricTestRunner::class)
class AccountFormsTest {

    @Before
    fun app() {
        Device.startServer()
        openMain() // content loaded, as when these screens are reached
    }

    private val fill get() = R.string.fillAllFields.localize()
    private val invalid get() = R.string.invalidEmail.localize()
    /**
     * The order here matches the expected lists at the two sign-up assertions: name, e-mail,
     * password, confirmation.
     */
    private val fields = listOf(R.id.nameEditText, R.id.emailEditText, R.id.passwordEditText, R.id.confirmPasswordEditText)

    @Test
    fun signUpRefusesEmptyFieldsBadEmailDifferentPasswordsAndUntickedTerms() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // First pass: name left empty, "ana@mail" (no dot after the @), passwords that differ,
        // terms unticked. Expected: name fill, e-mail invalid, both password fields
        // differentPasswords, and a visible terms warning.
        signUp.type(R.id.emailEditText, "ana@mail")
        signUp.type(R.id.passwordEditText, "secret1")
        signUp.type(R.id.confirmPasswordEditText, "secret2")
        signUp.click(R.id.signUpButton)
        val different = R.string.differentPasswords.localize()
        assertEquals(listOf(fill, invalid, different, different), fields.map { signUp.error(it) })
        assertEquals(View.VISIBLE, signUp.findViewById<View>(R.id.emptyTermsAndConditionsTextView).visibility)

        // Second pass: name filled, e-mail and password emptied, confirmation still "secret2",
        // terms ticked. The emptied fields now report fill, and name and confirmation report null,
        // so the earlier errors are replaced and not kept.
        signUp.type(R.id.nameEditText, "Ana")
        signUp.type(R.id.emailEditText, "")
        signUp.type(R.id.passwordEditText, "")
        signUp.findViewById<CheckBox>(R.id.termsAndConditionsCheckBox).isChecked = true
        signUp.click(R.id.signUpButton)
        assertEquals(listOf(null, fill, fill, null), fields.map { signUp.error(it) })
        assertEquals(View.INVISIBLE, signUp.findViewById<View>(R.id.emptyTermsAndConditionsTextView).visibility)
        // After a settle the screen is still open and no popup came, so nothing was sent.
        Device.settle(300)
        assertFalse(signUp.isFinishing)
        assertNull(popup())
    }

    @Test
    fun loginAndRecoverRefuseEmptyAndBadEmails() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.loginButton)
        assertEquals(listOf(fill, fill), listOf(login.error(R.id.emailEditText), login.error(R.id.passwordEditText)))
        // "bo.mail.example" has no @ and is reported invalid, while the filled password's fill
        // error is cleared to null.
        login.type(R.id.emailEditText, "bo.mail.example")
        login.type(R.id.passwordEditText, "secret1")
        login.click(R.id.loginButton)
        assertEquals(listOf(invalid, null), listOf(login.error(R.id.emailEditText), login.error(R.id.passwordEditText)))

        val recover = Robolectric.buildActivity(RecoverPasswordActivity::class.java).setup().get()
        recover.click(R.id.recoverPasswordButton)
        assertEquals(fill, recover.error(R.id.emailEditText))
        // "rui@" is not empty but has nothing after the @, so the error moves from fill to
        // invalid.
        recover.type(R.id.emailEditText, "rui@")
        recover.click(R.id.recoverPasswordButton)
        assertEquals(invalid, recover.error(R.id.emailEditText))
        Device.settle(300)
        assertFalse(login.isFinishing || recover.isFinishing)
        assertNull(popup())
    }
}
