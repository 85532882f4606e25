package pt.wm.timetoquiz.accounts

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import pt.synotor.walkmebase.views.dialogs.GenericDialog
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.db.models.Game
import pt.wm.timetoquiz.tasks.SyncUserTask

/** Lets the looper and background work run until [done] holds. */
fun until(seconds: Int = 20, done: () -> Boolean) = Device.until(seconds, done)

/** Waits until [from] starts [cls] and builds it, keeping its controller to pause and resume it. */
fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> = Device.open(from, cls)

/** The app opened from the launcher: the splash hands over to the main screen. */
fun openMain(): ActivityController<MainActivity> {
    // The launcher intent from the package manager, so the splash starts as from the launcher.
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
    return next(Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get(), MainActivity::class.java)
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
/**
 * With inside set, id is looked up within that container, for ids repeated across charts.
 */
fun Activity.text(id: Int, inside: Int = 0): String =
    (if (inside == 0) this.findViewById<View>(id) else findViewById<View>(inside).findViewById<TextView>(id)).let { (it as TextView).text.toString() }
fun Activity.error(id: Int): String? = findViewById<EditText>(id).error?.toString()

/** The popup on screen (PopUp shows a GenericDialog), or null. */
fun popup(): GenericDialog? = ShadowDialog.getShownDialogs().lastOrNull { it is GenericDialog && it.isShowing } as GenericDialog?
fun popupMessage(): String? = popup()?.findViewById<TextView>(R.id.popupMessageTextView)?.text?.toString()
/**
 * Any n other than 1 taps the second button.
 */
fun popupButton(n: Int) = popup()!!.findViewById<View>(if (n == 1) R.id.popupButton1 else R.id.popupButton2).performClick()

/** A game played on this device while logged out: category 1, [correct] of 4 right. */
fun playedGame(score: Long, correct: Long): Game =
    Game.createGame(-1, 102, 1, -1, score, score / 2, correct, org.json.JSONObject(), listOf(), 1, correct, 4, "normal")

/** An account made on the server (as from another install); the games on this device go with it. */
fun account(name: String, email: String, password: String = "secret1") = UserAPI.api().signUp(name, email, password)!!

/** Logged in on this device as a new account, as the sign-up task stores it. */
fun loggedIn(name: String, email: String) = check(SyncUserTask.finishSync(account(name, email)) == 20)

/** From the main screen, logs in with e-mail and password; returns the main screen once the login screen closed. */
fun logInFromMain(email: String, password: String = "secret1"): MainActivity {
    val main = openMain().get()
    main.click(R.id.loginButton)
    val login = next(main, LoginActivity::class.java).get()
    login.type(R.id.emailEditText, email)
    login.type(R.id.passwordEditText, password)
    login.click(R.id.loginButton)
    // Only waits for the login screen to close; the main screen is returned as it stands.
    until { login.isFinishing }
    return main
}
