/*
 * Collects a name, an email and two password entries, checks them all locally, and only then
 * passes them to SignUpTask. userInteractionOn acts as a lock: doButtonSignUp clears it at the
 * start, and every exit that does not close the screen sets it back, whether through the
 * no-internet popup button, a failed check or a failed task result. A completed sign up is
 * reported to LoginActivity through its didSignUp flag before this screen finishes.
 */
package pt.wm.timetoquiz

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.SignUpTask

class SignUpActivity : SuperActivity(), View.OnClickListener {

    /* Super Methods ----------------------------------------------------------------------------*/

    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)

        setContentView(getLayoutId())

        setListeners()

        // The terms warning starts hidden but keeps its layout space, because INVISIBLE, unlike
        // GONE, still reserves room; it is shown only when a sign up is tried without the box
        // ticked.
        findViewById<AppCompatTextView>(R.id.emptyTermsAndConditionsTextView).visibility =
            View.INVISIBLE

        // Reset on every creation so that a true left by an earlier successful sign up is not read
        // as a new one.
        LoginActivity.setDidSignUp(false)
    }

    /* LifeCycle --------------------------------------------------------------------------------*/

    private fun setListeners() {
        findViewById<AlphaImageButton>(R.id.backButton).setOnClickListener(this)
        findViewById<Button>(R.id.signUpButton).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.termsAndConditionsTextView).setOnClickListener(this)
    }

    override fun refreshView() {
        super.refreshView()

        findViewById<TextView>(R.id.screenTitleTextView).text =
            R.string.createUser.localize()

        findViewById<Button>(R.id.signUpButton).text =
            R.string.createUser.localize()

        findViewById<AppCompatTextView>(R.id.termsAndConditionsTextView).text =
            R.string.acceptTerms.localize()

        findViewById<EditText>(R.id.nameEditText).hint =
            R.string.name.localize()

        findViewById<EditText>(R.id.emailEditText).hint =
            R.string.email.localize()

        findViewById<EditText>(R.id.passwordEditText).hint =
            R.string.password.localize()

        findViewById<EditText>(R.id.confirmPasswordEditText).hint =
            R.string.confirmPassword.localize()

        findViewById<AlphaImageButton>(R.id.backButton).contentDescription =
            R.string.back.localize()
    }

    /* OnClickListener --------------------------------------------------------------------------*/

    override fun onClick(v: View?) {
        if (v == null) return

        // The click sound plays only while input is enabled; the sign-up and terms handlers repeat
        // this check themselves, so taps during a request start nothing new there.
        if (userInteractionOn) MediaUtils.play("click")

        when (v.id) {
            R.id.backButton -> doButtonBack()
            R.id.signUpButton -> doButtonSignUp()
            R.id.termsAndConditionsTextView -> doButtonTermsAndConditions()
        }
    }

    private fun doButtonTermsAndConditions() {
        // Ignored while a sign up is running, so the browser cannot open over a request in
        // progress.
        if (!userInteractionOn) return

        Utils.openUrl(this, "https://www.company.example/privacy-policy-terms-services/")
    }

    /* ACTIONS ----------------------------------------------------------------------------------*/

    private fun doButtonSignUp() {
        if (!userInteractionOn) return

        // Cleared before anything else so that a second tap returns at the guard above until this
        // attempt ends.
        userInteractionOn = false
        Utils.closeKeyboard(this)

        // The connection is tested before any field is read, and input comes back only from the
        // popup's OK button, so the user must dismiss the error first.
        if (!TestConnection.test()) {
            PopUp.show(this)

            PopUp.setTitle(R.string.error.localize())
            PopUp.setMessage(R.string.errorNoInternet.localize())
            PopUp.setButtonTextAndListener(
                R.string.ok.localize(),
                {
                    PopUp.hide()
                    userInteractionOn = true
                },
                1
            )
            return
        }

        var name = findViewById<EditText>(R.id.nameEditText).text.toString()
        val email = findViewById<EditText>(R.id.emailEditText).text.toString()
        val password = findViewById<EditText>(R.id.passwordEditText).text.toString()
        val confirmPassword = findViewById<EditText>(R.id.confirmPasswordEditText).text.toString()

        // Clears errors left from an earlier attempt, so only this attempt's problems stay
        // visible.
        findViewById<EditText>(R.id.nameEditText).error = null
        findViewById<EditText>(R.id.emailEditText).error = null
        findViewById<EditText>(R.id.passwordEditText).error = null
        findViewById<EditText>(R.id.confirmPasswordEditText).error = null
        // The checks set this flag instead of returning, so every invalid field is marked in one
        // pass.
        var hasErrors = false

        // Check if terms it's checked or not
        if (!findViewById<CheckBox>(R.id.termsAndConditionsCheckBox).isChecked) {
            findViewById<AppCompatTextView>(R.id.emptyTermsAndConditionsTextView).visibility =
                View.VISIBLE
            hasErrors = true
        } else findViewById<AppCompatTextView>(R.id.emptyTermsAndConditionsTextView).visibility =
            View.INVISIBLE

        // Empty field
        if (!Utils.isEmpty(name)) name = name.trim { it <= ' ' }
        else {
            // Reached only when the name is empty; otherwise the line above trims characters up to
            // and including the space from both ends, so "  Quiz Fan " is sent as "Quiz Fan",
            // while the email and passwords are passed exactly as typed.
            findViewById<EditText>(R.id.nameEditText).error =
                R.string.fillAllFields.localize()
            hasErrors = true
        }

        // Valid email
        if (Utils.isEmpty(email)) {
            // The email gets one message at most: empty input gets the fill-all message, and only
            // non-empty text is matched against the platform email pattern, so "user@" gets the
            // invalid-email message.
            findViewById<EditText>(R.id.emailEditText).error =
                R.string.fillAllFields.localize()
            hasErrors = true
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            findViewById<EditText>(R.id.emailEditText).error =
                R.string.invalidEmail.localize()
            hasErrors = true
        }

        if (Utils.isEmpty(password)) {
            findViewById<EditText>(R.id.passwordEditText).error =
                R.string.fillAllFields.localize()
            hasErrors = true
        }

        if (Utils.isEmpty(confirmPassword)) {
            findViewById<EditText>(R.id.confirmPasswordEditText).error =
                R.string.fillAllFields.localize()
            hasErrors = true
        }

        // Equal passwords
        if (!Utils.isEmpty(password) && !Utils.isEmpty(confirmPassword)) {
            // Runs only when both entries are present, so it does not replace their empty-field
            // messages; the match is exact, so Abc1 against abc1 marks both fields as different.
            if (password != confirmPassword) {
                findViewById<EditText>(R.id.passwordEditText).error =
                    R.string.differentPasswords.localize()
                findViewById<EditText>(R.id.confirmPasswordEditText).error =
                    R.string.differentPasswords.localize()
                hasErrors = true
            }
        }

        // Any failed check ends the attempt here and gives input back without calling the task.
        if (hasErrors) {
            userInteractionOn = true
            return
        }

        // Code 20 is also accepted as a completed sign up
        SignUpTask.execute(this, name, email, password) { _, code ->
            if (code == ErrorCode.SUCCESS.value() || code == 20) {
                // The flag is set before finish; any other code only re-enables input, and the
                // callback's first argument is unused in both cases.
                LoginActivity.setDidSignUp(true)
                finish()
            } else userInteractionOn = true
        }
    }

    // OTHERS ----------------------------------------------------------------------------------- //

    protected fun getLayoutId() = R.layout.activity_signup
}
