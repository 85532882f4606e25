/*
 * Tests the Facebook, Twitter and Google buttons on the login screen. Each platform is reset
 * before every test, so a tap is cancelled until a test sets an account. A cancelled attempt must
 * leave the screen open and nobody logged in. A set account must close the screen and log in with
 * that name and authType. Google answers through an activity result, which the test delivers, and
 * the last test checks that a result arriving after the screen was destroyed logs nobody in.
 */
package pt.wm.timetoquiz.accounts

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.synotor.rxsociallogin.RxSocialLogin
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.LoginActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** The Facebook, Twitter and Google buttons: cancelled by default; with an account, logged in on the server. */
@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {

    @Before
    fun server() {
        Device.startServer()
        // No account on any platform, so each first tap ends cancelled.
        LoginManager.setTestAccount(null, null, null)
        TwitterAuthClient.setTestAccount(0, null, null)
        GoogleSignIn.setTestAccount(null, null, null, null)
    }

    private fun loginScreen(): LoginActivity {
        val main = openMain().get()
        main.click(R.id.loginButton)
        return next(main, LoginActivity::class.java).get()
    }

    /**
     * After the settle the screen is still open and no login is stored.
     */
    private fun assertNotLoggedIn(login: LoginActivity) {
        Device.settle(500)
        assertFalse(login.isFinishing || PreferencesManager.hasLogin())
    }

    private fun assertLoggedIn(login: LoginActivity, name: String, platform: String) {
        until { login.isFinishing }
        assertEquals(listOf(true, name, platform), listOf(PreferencesManager.hasLogin(), App.user.name, App.user.authType))
    }

    @Test
    fun facebook() {
        val login = loginScreen()
        login.click(R.id.facebookLoginButton)
        assertNotLoggedIn(login)
        // With an account set, the same button now logs in with authType "facebook".
        LoginManager.setTestAccount("fb-7", "Fay", "fay@mail.example")
        login.click(R.id.facebookLoginButton)
        assertLoggedIn(login, "Fay", "facebook")
    }

    @Test
    fun twitter() {
        val login = loginScreen()
        login.click(R.id.twitterLoginButton)
        assertNotLoggedIn(login)
        // A cancelled Twitter login shows no popup either.
        assertNull(popup())
        TwitterAuthClient.setTestAccount(77, "Tom", "tom@mail.example")
        login.click(R.id.twitterLoginButton)
        assertLoggedIn(login, "Tom", "twitter")
    }

    @Test
    fun google() {
        val login = loginScreen()
        login.click(R.id.googleLoginButton)
        // Google starts an activity for a result; the test answers that request with
        // RESULT_CANCELED.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, RESULT_CANCELED, Intent())
        assertNotLoggedIn(login)
        GoogleSignIn.setTestAccount("g-9", "Gil", "gil@mail.example", null)
        login.click(R.id.googleLoginButton)
        // With an account set, the new request is answered with RESULT_OK.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, RESULT_OK, Intent())
        assertLoggedIn(login, "Gil", "google")
    }

    @Test
    fun aClosedLoginScreenTakesNoLaterResult() {
        val main = openMain().get()
        main.click(R.id.loginButton)
        val login = next(main, LoginActivity::class.java)
        login.get().click(R.id.googleLoginButton)
        val request = shadowOf(login.get()).nextStartedActivityForResult
        // The login screen is destroyed before the result arrives. The result is then passed
        // straight to RxSocialLogin with the saved request code, and it must not store a login.
        login.pause().stop().destroy()
        GoogleSignIn.setTestAccount("g-9", "Gil", "gil@mail.example", null)
        RxSocialLogin.activityResult(request.requestCode, RESULT_OK, Intent())
        Device.settle(500)
        assertFalse(PreferencesManager.hasLogin())
    }
}
