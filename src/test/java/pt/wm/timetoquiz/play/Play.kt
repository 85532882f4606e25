package pt.wm.timetoquiz.play

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.tasks.SyncUserTask

/** Lets the looper and background work run until [done] holds. */
fun until(seconds: Int = 20, done: () -> Boolean) = Device.until(seconds, done)

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** The rows of a list (RecyclerView stand-in: one column of item views). */
fun RecyclerView.rows(): List<View> = (getChildAt(0) as ViewGroup).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
/**
 * Rows without that text view, such as rows that are not quiz items, are dropped rather than
 * failing.
 */
fun RecyclerView.titles(id: Int): List<String> = rows().mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

/** The quiz page of a quiz code, as a notification or link opens it. */
fun quizPage(code: Long): QuizDetailsActivity {
    // Cleared first, so no quiz held in this static field from an earlier screen or test is on the
    // page and only the code in the intent is left to pick it.
    QuizDetailsActivity.quiz = null
    val intent = Intent(RuntimeEnvironment.getApplication(), QuizDetailsActivity::class.java).putExtra("intent_quiz_code", code)
    val page = Robolectric.buildActivity(QuizDetailsActivity::class.java, intent).setup().get()
    // The page counts as open once its base container is visible, not when the activity is built.
    until { page.findViewById<View>(R.id.quizDetailsBaseContainer).visibility == View.VISIBLE }
    return page
}

/** Plays the started game to its end; the answers listed in [wrong] are answered wrong and their second chance closed. */
fun play(game: GameActivity, wrong: Set<Int> = setOf()) {
    // One pass per question. The total is a Long, hence the conversion.
    for (n in 0 until GameManager.numberOfTotalQuestions.toInt()) {
        // The fragment shown must hold the current question and taps must be accepted. A tap
        // before that could land on the previous question's view.
        until(30) {
            val f = game.getCurrentFragment()
            game.isGameUserInteractionOn && f?.view != null && f.question === GameManager.currentQuestion
        }
        val q = GameManager.currentQuestion!!
        val v = game.getCurrentFragment()!!.view!!
        // The `!=` works as an exclusive or. For an index outside [wrong] it takes the first
        // visible correct answer, and for one in [wrong] the first visible answer that is not
        // correct.
        listOf(R.id.answerAContainer, R.id.answerBContainer, R.id.answerCContainer, R.id.answerDContainer)
            .map { v.findViewById<ViewGroup>(it) }
            .first { it.visibility == View.VISIBLE && ((it.getChildAt(0) as TextView).text == q.correctAnswer) != (n in wrong) }
            .performClick()
        if (n in wrong) {
            // A wrong answer opens a dialog, and it has to be closed before the next question
            // takes taps.
            until { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.closeButton).performClick()
        }
    }
}

/** A tap on a rating bar at [stars] of its five stars, as a finger gives it. */
fun RatingBar.tap(stars: Float) {
    // This is the centre of the chosen star. With a width of 500, five stars and 4f, x = 500 * 3.5
    // / 5 = 350.
    val x = width * (stars - 0.5f) / numStars
    val now = SystemClock.uptimeMillis()
    // Down and up come at the same point, 50 ms apart, so the bar reads them as one tap.
    dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, height / 2f, 0))
    dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, height / 2f, 0))
}

/** Logged in on this device as a new account made on the server (what the sign-up task stores). */
fun logIn(name: String, email: String) = check(SyncUserTask.finishSync(UserAPI.api().signUp(name, email, "secret1")) == 20)
