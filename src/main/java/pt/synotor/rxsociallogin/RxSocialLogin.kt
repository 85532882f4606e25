/*
 * Puts Facebook, Twitter and Google sign-in behind one RxJava stream. initialize must run first,
 * for each activity: it holds the activity weakly, replaces the subject, registers the Facebook
 * callback and builds the Twitter and Google clients. login starts a platform's flow. The host
 * activity must forward onActivityResult to activityResult, where the Facebook and Twitter clients
 * get their results and Google's is read directly. Because the subject is a PublishSubject, only
 * subscribers present at emission receive an account.
 */
package pt.synotor.rxsociallogin

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.lang.ref.WeakReference
import pt.synotor.rxsociallogin.intenal.model.LoginResultItem
import pt.synotor.rxsociallogin.intenal.model.PlatformType
import pt.synotor.rxsociallogin.twitter.TwitterConfig

/**
 * Signs in with Facebook, Twitter or Google for the activity given to [initialize] and publishes
 * each signed-in account on [result]. A sign-in the user cancels publishes nothing; a failed one
 * ends the stream with the error.
 */
object RxSocialLogin {

    /**
     * Marks Google's result in activityResult; Facebook and Twitter are handed every result
     * regardless.
     */
    private const val GOOGLE_SIGN_IN_REQUEST_CODE = 9001

    /**
     * Weak, so a finished activity is not kept alive; login then does nothing.
     */
    private var activityReference: WeakReference<Activity>? = null
    /**
     * Replaced on each initialize, so subscribers must call result() again afterwards to follow
     * the new stream.
     */
    private var resultSubject: PublishSubject<LoginResultItem> = PublishSubject.create()

    private var facebookCallbackManager: CallbackManager? = null
    private var twitterAuthClient: TwitterAuthClient? = null
    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * Binds the sign-ins to [activity] and starts a new result stream for it. Twitter's consumer
     * key and secret are read from the string resources twitter_consumer_key and
     * twitter_consumer_secret.
     */
    fun initialize(activity: Activity) {
        activityReference = WeakReference(activity)
        // A fresh subject also recovers from an error, after which a PublishSubject emits nothing
        // more.
        resultSubject = PublishSubject.create()

        val callbackManager = CallbackManager.Factory.create()
        // Registered on the LoginManager singleton; it fires only once activityResult forwards a
        // result to this callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val profile = Profile.getCurrentProfile()
                if (profile == null) {
                    resultSubject.onError(IllegalStateException("Facebook login gave no profile"))
                    return
                }
                // The id falls back to the token's user id; a missing name, email or picture
                // becomes an empty string, and the picture is requested at 200x200.
                resultSubject.onNext(LoginResultItem(PlatformType.FACEBOOK, profile.id ?: result.accessToken.userId,
                    profile.name ?: "", profile.email ?: "", profile.getProfilePictureUri(200, 200)?.toString() ?: ""))
            }

            // A cancel emits nothing and leaves the stream open.
            override fun onCancel() {}

            override fun onError(error: FacebookException) {
                resultSubject.onError(error)
            }
        })
        facebookCallbackManager = callbackManager

        // stringForName gives an empty string for a missing resource, so the client is built even
        // without keys.
        val twitterConfig = TwitterConfig.apply(stringForName(activity, "twitter_consumer_key"), stringForName(activity, "twitter_consumer_secret"))
        twitterAuthClient = TwitterAuthClient(TwitterAuthConfig(twitterConfig.consumerKey, twitterConfig.consumerSecret))

        // requestEmail lets the account below carry an email.
        googleSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())
    }

    /**
     * Returns the current subject; a later initialize does not redirect subscriptions already
     * made.
     */
    fun result(): Observable<LoginResultItem> = resultSubject

    fun login(platformType: PlatformType) {
        // Does nothing before initialize or once the activity is gone.
        val activity = activityReference?.get() ?: return

        when (platformType) {
            PlatformType.FACEBOOK -> LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
            PlatformType.TWITTER -> loginTwitter(activity)
            // The answer comes back through the activity's onActivityResult, which must call
            // activityResult.
            PlatformType.GOOGLE -> googleSignInClient?.let { activity.startActivityForResult(it.signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE) }
        }
    }

    /**
     * Forwards the activity's results to the platform sign-ins; Google's answer arrives only here.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
        twitterAuthClient?.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            try {
                // getResult throws ApiException on failure; a cancel is dropped, while any other
                // status, such as a network error, ends the stream.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                resultSubject.onNext(LoginResultItem(PlatformType.GOOGLE, account.id ?: "", account.displayName ?: "",
                    account.email ?: "", account.photoUrl?.toString() ?: ""))
            } catch (e: ApiException) {
                if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    resultSubject.onError(e)
                }
            }
        }
    }

    private fun loginTwitter(activity: Activity) {
        // Does nothing before initialize.
        val client = twitterAuthClient ?: return
        client.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                val session = result.data
                // Twitter shares the e-mail only when the app is allowed to ask for it.
                client.requestEmail(session, object : Callback<String>() {
                    override fun success(emailResult: Result<String>) {
                        resultSubject.onNext(twitterItem(session, emailResult.data ?: ""))
                    }

                    // Failing to get the email still publishes the account, with an empty email.
                    override fun failure(exception: TwitterException) {
                        resultSubject.onNext(twitterItem(session, ""))
                    }
                })
            }

            override fun failure(exception: TwitterException) {
                // A sign-in the user cancelled publishes nothing, as with Facebook and Google.
                if (exception.message?.contains("canceled") != true) {
                    resultSubject.onError(exception)
                }
            }
        })
    }

    /**
     * Twitter gives no picture here, and its numeric user id becomes a string.
     */
    private fun twitterItem(session: TwitterSession, email: String): LoginResultItem =
        LoginResultItem(PlatformType.TWITTER, session.userId.toString(), session.userName ?: "", email, "")

    private fun stringForName(activity: Activity, name: String): String {
        // getIdentifier returns 0 when no string of that name exists.
        val id = activity.resources.getIdentifier(name, "string", activity.packageName)
        return if (id != 0) activity.getString(id) else ""
    }
}
