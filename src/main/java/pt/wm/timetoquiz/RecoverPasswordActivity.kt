/*
 * Lets the user ask for a password recovery by email. Clicks go through onClick, which plays a
 * click sound and sends the recover button to doButtonRecoverPassword. That method turns user
 * interaction off, checks the connection, validates the email field and starts RecoverPasswordTask
 * behind a LoadingDialog. The task callback stores the outcome in requestResult before hiding the
 * dialog. onLoadingClose reads that stored value, turns interaction back on, and then either
 * finishes the screen or shows an error pop-up.
 */
package pt.wm.timetoquiz

import android.os.Bundle
import android.util.Patterns
import android.view.View

import com.zenvonex.triviaquiz.tasks.RecoverPasswordTask

import kotlinx.android.synthetic.main.activity_recover_password.*

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.LoadingDialog
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.supers.SuperActivity

class RecoverPasswordActivity : SuperActivity(), View.OnClickListener {

    /**
     * Kept so the task callback can hide the dialog shown for the request; it is null until the
     * first request starts.
     */
    private var _dialog: LoadingDialog? = null
    /**
     * Outcome of the last request, written by the task callback and read in onLoadingClose; its
     * GENERAL_ERROR default maps to the generalError message there.
     */
    private var requestResult = ErrorCode.GENERAL_ERROR

    override fun doPostCreateInit(savedInstance: Bundle?) {
        super.doPostCreateInit(savedInstance)

        // The layout must be set before setListeners, because the synthetic view references
        // resolve against it.
        setContentView(getLayoutId())

        setListeners()
    }

    private fun setListeners() {
        backButton.setOnClickListener(this)
        recoverPasswordButton.setOnClickListener(this)
    }

    override fun refreshView() {
        super.refreshView()

        screenTitleTextView.text = localize(R.string.recoverPassword)
        recoverPasswordButton.text = localize(R.string.recoverPassword)
        emailEditText.hint = localize(R.string.email)

        backButton.contentDescription = localize(R.string.close)
    }

    override fun onClick(view: View?) {
        if (view == null) return
        // While a request is pending, userInteractionOn is false, so further taps are dropped here
        // and cannot start a second request.
        if (!userInteractionOn) return

        if (userInteractionOn)
            MediaUtils.play("click")

        when (view.id) {
            R.id.backButton -> doButtonBack()

            R.id.recoverPasswordButton -> doButtonRecoverPassword()
        }
    }

    private fun doButtonRecoverPassword() {
        // Interaction stays off until an exit path turns it back on: the OK button of the
        // no-internet pop-up, a validation failure, or onLoadingClose.
        userInteractionOn = false

        Utils.closeKeyboard(this)

        if (!TestConnection.test()) {
            PopUp.show(this)
            PopUp.setTitle(localize(R.string.error))
            PopUp.setMessage(localize(R.string.errorNoInternet))
            PopUp.setButtonTextAndListener(localize(R.string.ok), {
                PopUp.hide()
                userInteractionOn = true
            }, 1)

            return
        }

        var hasError = false

        val email = emailEditText.text.toString()
        // Clears the error from a previous attempt so only this attempt's message is shown.
        emailEditText.error = null

        // The empty check comes first, so an empty field gives fillAllFields and a value such as
        // "abc" gives invalidEmail.
        if (Utils.isEmpty(email)) {
            hasError = true
            emailEditText.error = localize(R.string.fillAllFields)

        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            hasError = true
            emailEditText.error = localize(R.string.invalidEmail)

        }

        if (hasError) {
            userInteractionOn = true
            return
        }

        _dialog = LoadingDialog(this)
        _dialog!!.showDialog(this)

        RecoverPasswordTask.execute(this, email) { code ->
            // code 20 is also treated as a successful recovery
            requestResult = if (code == 20) ErrorCode.SUCCESS else ErrorCode.getType(code)

            // requestResult is assigned before the dialog is hidden, so onLoadingClose reads the
            // new value; hide gets true for SUCCESS's code or 20, and any exception it throws is
            // printed and swallowed.
            try {
                _dialog?.hide(code == ErrorCode.SUCCESS.value() || code == 20)
            } catch (ex: Exception) { ex.printStackTrace() }
        }
    }

    override fun onLoadingClose(hasClosedProperly: Boolean) {
        userInteractionOn = true

        if (requestResult == ErrorCode.SUCCESS) {

            // finish runs 100 ms later, posted through the title view rather than called directly.
            screenTitleTextView.postDelayed(Runnable { finish() }, 100)

        } else {
            PopUp.show(this)
            PopUp.setTitle(localize(R.string.error))

            // INVALID_DATA and FACEBOOK_RECOVER_PASSWORD each get their own localized key; every
            // other result falls back to generalError.
            val message = when(requestResult) {
                ErrorCode.INVALID_DATA -> "recoverPasswordError"
                ErrorCode.FACEBOOK_RECOVER_PASSWORD -> "recoverPasswordFacebook"
                else -> "generalError"
            }
            PopUp.setMessage(localize(message))
            // OK only hides the pop-up, because interaction was already turned back on at the top
            // of this method.
            PopUp.setButtonTextAndListener(localize(R.string.ok), { PopUp.hide() }, 1)
        }
    }

    protected fun getLayoutId(): Int { return R.layout.activity_recover_password }
}
