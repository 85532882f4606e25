package pt.wm.timetoquiz.game2

import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.fragments.SuperQuestionFragment

/** The moves of a player through the game screen, shared by this folder's tests. */
internal object Play {

    /** Lets the app run until [done] holds. */
    fun until(millis: Long = 15_000, done: () -> Boolean) = Device.until((millis / 1000).toInt(), done)

    /**
     * Opens the quiz page of [quizId] from its code and presses play (a fresh draw from the server, then
     * GameManager.init); [onResumed] sees the game screen as it first shows, before the intro has run.
     */
    fun start(quizId: Long = 101L, onResumed: (GameActivity) -> Unit = {}): GameActivity {
        // Milliseconds round down to whole seconds; less than 1000 gives 0.
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, QuizDetailsActivity::class.java).putExtra("intent_quiz_code", quizId)
        // setup runs the quiz page through create, start and resume.
        val details = Robolectric.buildActivity(QuizDetailsActivity::class.java, intent).setup().get()
        val play = details.findViewById<View>(R.id.playButton)
        // Play is tapped only once it is shown.
        until { play.isShown }
        play.performClick()
        var started: Intent? = null
        // nextStartedActivity hands each intent out once, so an earlier one is kept until the game
        // screen's intent comes.
        until { started = shadowOf(details).nextStartedActivity ?: started; started?.component?.className == GameActivity::class.java.name }
        // The game is built step by step so onResumed runs before visible(), with the intro not
        // yet run.
        val game = Robolectric.buildActivity(GameActivity::class.java, started).create().start().postCreate(null).resume()
        onResumed(game.get())
        return game.visible().get()
    }

    /** Waits until the current question is on screen and answers can be tapped. */
    fun ready(game: GameActivity): SuperQuestionFragment {
        // The identity check waits for the fragment of the current question, not the one being
        // replaced.
        until { game.isGameUserInteractionOn && game.getCurrentFragment()?.let { it.view != null && it.question === GameManager.currentQuestion } == true }
        return game.getCurrentFragment()!!
    }

    /**
     * Answer boxes A to D, in screen order.
     */
    private val containers = listOf(R.id.answerAContainer, R.id.answerBContainer, R.id.answerCContainer, R.id.answerDContainer)

    /** The answer buttons still shown (text to button). */
    fun shown(game: GameActivity): Map<String, ViewGroup> = containers
        .map { game.getCurrentFragment()!!.view!!.findViewById<ViewGroup>(it) }
        .filter { it.visibility == View.VISIBLE }
        .associateBy { (it.getChildAt(0) as TextView).text.toString() }

    /** A shown answer button of the current question: the right one or a wrong one. */
    fun answer(game: GameActivity, right: Boolean): ViewGroup =
        shown(game).entries.first { (it.key == GameManager.currentQuestion!!.correctAnswer) == right }.value

    /**
     * The latest dialog shown, which may already be closed.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** A finger's tap (down, then up), and the click it posts. */
    fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Down and up at the same point 50 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Lets the posted click run.
        Device.settle(300)
    }

    /**
     * The timer shows whole seconds; any other text throws.
     */
    fun seconds(game: GameActivity): Int = game.findViewById<TextView>(R.id.timerTextView).text.toString().toInt()

    /** Waits for a dialog of [cls] to show. */
    fun <T : Dialog> dialog(cls: Class<T>, millis: Long = 15_000): T {
        until(millis) { cls.isInstance(dialog()) && dialog().isShowing }
        return cls.cast(dialog())
    }

    /** The gold history as the app stored it: change and comment of each row. */
    fun goldLog(): List<Pair<Long, String>> = App.UserDB().goldHistoryDao().getGoldHistory().map {
        // Each row's data is Base64 of UTF-8 JSON holding change and comment.
        val row = JSONObject(String(Base64.decode(it.data, Base64.NO_WRAP), Charsets.UTF_8))
        row.getLong("change") to row.getString("comment")
    }
}
