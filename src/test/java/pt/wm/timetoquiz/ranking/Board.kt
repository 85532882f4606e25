package pt.wm.timetoquiz.ranking

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import pt.synotor.walkmebase.extended.JSONObject
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SplashActivity
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.db.models.Game
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.tasks.SyncUserTask
import java.security.MessageDigest

/** Scores on the stand-in server as players put them there (an account, games on its device, a sync), and the screens. */
object Board {

    /**
     * Lowercase hex, two digits per byte.
     */
    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A new account, logged in on this device (what the sign-up task stores). */
    fun signUp(name: String) =
        check(SyncUserTask.finishSync(UserAPI.api().signUp(name, "${name.lowercase()}@mail.example", "secret1")) == 20)

    /** A game of the seed quiz 101 played by the logged-in player, [weeksAgo] weeks back. */
    fun played(score: Long, weeksAgo: Int = 0) {
        // The game is made for the logged-in user on quiz 101 and dated now.
        val game = Game.createGame(App.user.id, 101, 5, 1, score, score, 1, JSONObject("{}"), listOf(), 1, 1, 7, "normal")
        // A game from this week keeps the token it was made with.
        if (weeksAgo == 0) return
        // The date moves back whole weeks in seconds. For example, 2 weeks is 2 * 7 * 86400 =
        // 1,209,600.
        game.timestamp -= weeksAgo * 7 * 86400L
        // The token is built over the timestamp, so it is rebuilt in the same form after the
        // change.
        game.token = sha256("${game.userId}_${sha256(game.data)}_${game.timestamp}")
        // The game goes back into the local table that a later sync sends.
        App.UserDB().gameDao().update(game)
    }

    /**
     * Zero is the only accepted result. Anything else throws IllegalStateException.
     */
    fun synced() = check(SyncUserTask.finishSync(UserAPI.api().sync()) == 0)

    /** Another player: [games] (score to weeks back) synced from their own install. */
    fun rival(name: String, vararg games: Pair<Long, Int>) {
        signUp(name)
        games.forEach { played(it.first, it.second) }
        synced()
        // Logging out leaves the device free for the next account.
        PreferencesManager.logout()
    }

    /**
     * This default is longer than the play helpers' 20 seconds, since ranking screens wait on
     * syncs.
     */
    fun until(seconds: Int = 30, done: () -> Boolean) = Device.until(seconds, done)

    /** Waits until [from] starts [cls] and builds it, keeping its controller. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> = Device.open(from, cls)

    /** The app from its launcher icon (or a link to a quiz), through the splash to the main screen. */
    fun openMain(quizCode: Long? = null): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        quizCode?.let { intent.putExtra("intent_quiz_code", it) }
        return next(Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get(), MainActivity::class.java).get()
    }

    /**
     * performClick returns false when no click listener ran, and the check turns that into a
     * failure.
     */
    fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())

    fun rows(activity: Activity, list: Int = R.id.rankingListView): List<View> =
        (activity.findViewById<ViewGroup>(list).getChildAt(0) as ViewGroup?)?.let { c -> (0 until c.childCount).map { c.getChildAt(it) } } ?: listOf()

    /** "name points" of the user rows on screen (the points' digits only, whatever the locale's grouping). */
    fun users(activity: Activity, list: Int = R.id.rankingListView): List<String> = rows(activity, list).mapNotNull { row ->
        row.findViewById<TextView>(R.id.userNameTextView)?.let { "${it.text} ${row.findViewById<TextView>(R.id.userPointsTextView).text.filter { c -> c.isDigit() }}" }
    }
}
