/*
 * Runs the login screen, where a user signs in with email and password or through Facebook,
 * Twitter or Google via RxSocialLogin. Both kinds of login end in LoginTask, whose result code
 * goes to onTaskFinished; success closes the screen. The inherited userInteractionOn flag is
 * turned off while a login runs, and onClick ignores taps until it is turned back on. The two
 * flags in the companion object are shared by every instance of this screen and are checked in
 * onResume. RxSocialLogin must be initialized before its results are subscribed to, and activity
 * results must be passed back to it.
 */
package pt.wm.timetoquiz

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale
import pt.synotor.rxsociallogin.RxSocialLogin
import pt.synotor.rxsociallogin.intenal.model.LoginResultItem
import pt.synotor.rxsociallogin.intenal.model.PlatformType
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.LoginTask

class LoginActivity : SuperActivity(), View.OnClickListener {

    /**
     * Set in onSubscribe and disposed in onDestroy; it stays null until the subscription starts.
     */
    private var resultDisposable: Disposable? = null

    override fun doPostCreateInit(bundle: Bundle?) {
        super.doPostCreateInit(bundle)
        // The layout must be set before setListeners, because findViewById finds nothing without
        // it.
        setContentView(layoutId)
        setListeners()
        // Initialization comes before result() is subscribed to, and before any
        // RxSocialLogin.login call from the buttons.
        RxSocialLogin.initialize(this)
        RxSocialLogin.result().subscribe(object : Observer<LoginResultItem> {
            override fun onSubscribe(d: Disposable) {
                resultDisposable = d
            }

            override fun onNext(item: LoginResultItem) {
                if (item != null) {
                    userInteractionOn = false
                    // The platform enum name is lowercased with the English locale, so FACEBOOK
                    // always becomes "facebook" whatever the device language. The password
                    // argument is empty because the social platform has already checked the user.
                    LoginTask.execute(this@LoginActivity, item.getName(), item.getEmail(), "", item.getPlatform().name.lowercase(Locale.ENGLISH), item.getId(), item.getProfilePicture()) { _, itemCode -> onTaskFinished(itemCode) }

                } else {
                    userInteractionOn = true
                    isFacebookLogin = false
                    LoginManager.getInstance().logOut()
                    PopUp.showError(this@LoginActivity, R.string.generalError.localize())
                }
            }

            // A failed social login logs out of Facebook and resets the flag even if another
            // platform was used, then unlocks the screen.
            override fun onError(t: Throwable) {
                t.printStackTrace()
                userInteractionOn = true
                isFacebookLogin = false
                LoginManager.getInstance().logOut()
                PopUp.showError(this@LoginActivity, R.string.generalError.localize())
            }

            override fun onComplete() {

            }
        })
    }

    override fun onResume() {
        super.onResume()

        // didSignUp is reset before finishing, so it closes the screen only once per sign-up.
        if (didSignUp) {
            didSignUp = false
            RankingActivity.reload = true
            finish()
        } else if (!isFacebookLogin && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut()
            App.user.email = ""
            App.user.update()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The stored subscription is disposed, so results after this screen is gone reach it no more.
        resultDisposable?.dispose()
    }

    private fun setListeners() {
        findViewById<View>(R.id.backButton).setOnClickListener(this)
        findViewById<View>(R.id.loginButton).setOnClickListener(this)
        findViewById<View>(R.id.facebookLoginButton).setOnClickListener(this)
        findViewById<View>(R.id.twitterLoginButton).setOnClickListener(this)
        findViewById<View>(R.id.googleLoginButton).setOnClickListener(this)
        findViewById<View>(R.id.createUserButton).setOnClickListener(this)
        findViewById<View>(R.id.recoverPasswordButton).setOnClickListener(this)
    }

    override fun refreshView() {
        super.refreshView()

        (findViewById<View>(R.id.screenTitleTextView) as TextView).text = R.string.login.localize()
        (findViewById<View>(R.id.loginButton) as Button).text = R.string.login.localize()
        (findViewById<View>(R.id.createUserButton) as Button).text = R.string.createUser.localize()
        (findViewById<View>(R.id.recoverPasswordButton) as Button).text = R.string.recoverPassword.localize()
        (findViewById<View>(R.id.emailEditText) as EditText).hint = R.string.email.localize()
        (findViewById<View>(R.id.passwordEditText) as EditText).hint = R.string.password.localize()

        (findViewById<View>(R.id.backButton) as AlphaImageButton).setContentDescription(R.string.back.localize())
        (findViewById<View>(R.id.socialLoginTextView) as TextView).setText(R.string.socialMedia.localize())
    }

    /**
     * A tap made while a login is running is dropped, which stops double submissions.
     */
    override fun onClick(v: View?) {
        if (v == null || !userInteractionOn) {
            return
        }
        if (userInteractionOn) {
            MediaUtils.play("click")
        }

        when (v.id) {
            R.id.backButton -> doButtonBack()
            R.id.loginButton -> doButtonLogin()
            R.id.facebookLoginButton -> doButtonFacebookLogin()
            R.id.googleLoginButton -> doButtonLoginGoogle()
            R.id.twitterLoginButton -> doButtonLoginTwitter()
            R.id.createUserButton -> doButtonSignUp()
            R.id.recoverPasswordButton -> doButtonRecoverPassword()
        }
    }

    private fun doButtonSignUp() {
        // Cleared here so only a value set after this point closes the screen in onResume.
        didSignUp = false
        startActivity(Intent(this, SignUpActivity::class.java))
    }

    private fun doButtonRecoverPassword() {
        didSignUp = false
        startActivity(Intent(this, RecoverPasswordActivity::class.java))
    }

    private fun doButtonFacebookLogin() {
        // Set before the login starts, so the onResume that runs on return from Facebook keeps the
        // new token instead of logging it out.
        isFacebookLogin = true
        RxSocialLogin.login(PlatformType.FACEBOOK)
    }

    private fun doButtonLoginTwitter() {
        RxSocialLogin.login(PlatformType.TWITTER)
    }

    private fun doButtonLoginGoogle() {
        RxSocialLogin.login(PlatformType.GOOGLE)
    }

    private fun doButtonLogin() {
        // Interaction is turned off before any check, and every early exit must turn it back on.
        userInteractionOn = false
        Utils.closeKeyboard(this)

        if (!TestConnection.test()) {
            PopUp.show(this)
            PopUp.setTitle(R.string.error.localize())
            PopUp.setMessage(R.string.errorNoInternet.localize())
            // The OK button both hides the popup and unlocks the screen; without it the screen
            // would ignore every tap.
            PopUp.setButtonTextAndListener(R.string.ok.localize(), { v -> PopUp.hide();userInteractionOn = true }, 1)
            return
        }

        val username = (findViewById<View>(R.id.emailEditText) as EditText).text.toString()
        val password = (findViewById<View>(R.id.passwordEditText) as EditText).text.toString()

        // Both fields are checked before the result is used, so an empty email and an empty
        // password show both errors at once.
        var hasError = false
        (findViewById<View>(R.id.emailEditText) as EditText).error = null
        (findViewById<View>(R.id.passwordEditText) as EditText).error = null

        // An empty email gets fillAllFields, while a value such as "abc" fails the address pattern
        // and gets invalidEmail.
        if (Utils.isEmpty(username)) {
            (findViewById<View>(R.id.emailEditText) as EditText).error = R.string.fillAllFields.localize()
            hasError = true
        } else if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            (findViewById<View>(R.id.emailEditText) as EditText).error = R.string.invalidEmail.localize()
            hasError = true
        }

        if (Utils.isEmpty(password)) {
            (findViewById<View>(R.id.passwordEditText) as EditText).error = R.string.fillAllFields.localize()
            hasError = true
        }

        if (hasError) {
            userInteractionOn = true
        } else {
            // An email login sends the fixed platform "simple" and leaves the name, id and picture
            // empty.
            LoginTask.execute(this@LoginActivity, "", username, password, "simple", "", "") { _, itemCode -> onTaskFinished(itemCode) }

        }
    }

    /**
     * Any other code unlocks the screen. It also ends the Facebook session if that login was the
     * one running, so the next try starts fresh.
     */
    internal fun onTaskFinished(itemCode: Int?) {
        // Code 20 closes the screen just like a successful login
        if (itemCode != ErrorCode.SUCCESS.value() && itemCode != 20) {
            userInteractionOn = true
            if (isFacebookLogin) {
                LoginManager.getInstance().logOut()
            }
        } else {
            RankingActivity.reload = true
            finish()
        }

        // The Facebook flag is reset on both branches, so a later onResume treats any leftover
        // token as foreign.
        isFacebookLogin = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the base handling, each activity result is passed on to RxSocialLogin.
        RxSocialLogin.activityResult(requestCode, resultCode, data)
    }

    protected val layoutId: Int
        /**
         * Read once in doPostCreateInit to set the content view.
         */
        protected get() = R.layout.activity_login

    companion object {

        /**
         * Stored in the companion object, so it outlives any single instance of this screen. It
         * can be set through setDidSignUp, and onResume consumes it.
         */
        private var didSignUp = false
        private var isFacebookLogin = false

        fun setDidSignUp(value: Boolean) {
            didSignUp = value
        }
    }
}
