package pt.wm.timetoquiz.making

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SplashActivity
import pt.wm.timetoquiz.api.nodes.quiz.create.APIQuestionChange
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.tasks.QuizTask
import pt.wm.timetoquiz.tasks.ReportTask
import pt.wm.timetoquiz.tasks.SignUpTask
import java.time.Duration

/** What the quiz-making tests share: an account of their own, quizzes it owns, and reading the screens. */
object Maker {

    /** Signs a new account up on the server (the sign-up screen's task) and waits until the app holds it. */
    fun signUp(email: String) {
        var code: Int? = null
        // Sign-up counts as done only on code 20 with the login stored; anything else fails the
        // test with the code.
        SignUpTask.execute(null, "Maker", email, "secret1") { _, c -> code = c }
        until("sign-up") { code != null }
        check(code == 20 && PreferencesManager.hasLogin()) { "sign-up failed: $code" }
    }

    /** The launcher, through the splash's update check, to the main screen. */
    fun launch(): MainActivity = start().get()

    fun start(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Started with the launcher's intent, as from the home screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        return open(splash, MainActivity::class.java)
    }

    /** A quiz of the signed-in user, made on the server with the app's create-quiz call. */
    fun ownQuiz(title: String, active: Boolean = true): Quiz {
        // Seven questions at positions 0 to 6, the fewest the summary takes. Tests rely on texts
        // such as "Rivers question 2".
        val changes = (1..7).map { i ->
            APIQuestionChange(question = "$title question $i", position = i - 1L,
                answers = arrayListOf("right $i", "wrong a$i", "wrong b$i", "wrong c$i"))
        }
        var made: Quiz? = null
        QuizTask.create(title, "", 1, 3, 7, -1, 0, "", "public", active, changes) { made = it }
        until("create-quiz") { made != null }
        return made!!
    }

    /** A player's report on a question (the report dialog's task). */
    fun report(questionId: Long, comment: String) {
        var sent = false
        ReportTask.execute(comment, arrayListOf(1), questionId, "", 1) { _, ok -> sent = ok }
        until("the report") { sent }
    }

    /** Like Device.next, but keeps the screen's controller, so a test can pause it and bring it back. */
    fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        // Polls for up to 20 s. An activity of another class is taken off and skipped.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // Runs the main looper so a pending start is recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val started = shadowOf(from).nextStartedActivity
            if (started?.component?.className == cls.name) return Robolectric.buildActivity(cls, started).setup()
            // Sleeps only while nothing has started, letting background work catch up.
            if (started == null) Thread.sleep(50)
        }
        error("${from.javaClass.simpleName} did not start ${cls.simpleName}")
    }

    /** Waits (running the main looper) until [done] holds. */
    fun until(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // A condition that already holds returns at once, without settling.
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Device.settle(200)
        }
    }

    fun click(activity: Activity, id: Int) {
        // performClick is false when the view has no listener, so a miswired id fails here.
        check(activity.findViewById<View>(id).performClick()) { "no click listener" }
        Device.settle(300)
    }

    fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /** The rows a list shows. */
    fun rows(list: RecyclerView): List<View> {
        // The rows are the children of the list's first child, so only rows laid out are seen.
        val column = list.getChildAt(0) as ViewGroup
        return (0 until column.childCount).map { column.getChildAt(it) }
    }

    fun rows(activity: Activity, id: Int) = rows(activity.findViewById<RecyclerView>(id))

    /** The question page the editor's pager shows. */
    fun page(activity: Activity): View {
        val pager = activity.findViewById<ViewPager>(R.id.questionsViewPager)
        // The pager keeps neighbouring pages as children; the visible one is taken. first throws
        // if none is visible.
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.visibility == View.VISIBLE }
    }

    /** Fills the question page on screen with a complete question. */
    fun fillPage(activity: Activity, text: String) {
        val page = page(activity)
        type(page, R.id.questionEditText, text)
        type(page, R.id.correctAnswerEditText, "right")
        type(page, R.id.wrongAnswer1EditText, "wrong 1")
        type(page, R.id.wrongAnswer2EditText, "wrong 2")
        type(page, R.id.wrongAnswer3EditText, "wrong 3")
    }
}
