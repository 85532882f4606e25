/*
 * Plays games of quiz 104, fetched from the server through GameManager, and checks the result
 * screen, the user's gold and its history. It then drives the report dialog on the review screen
 * and reads the reply from the latest shown dialog.
 */
package pt.wm.timetoquiz.play

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.FinalActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.ReviewQuestionsActivity
import pt.wm.timetoquiz.api.apis.QuizAPI
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.ReportQuestionDialog
import pt.synotor.walkmebase.views.dialogs.GenericDialog

/** Rules of a game's end: the gold a score wins, and what a question report needs to reach the server. */
@RunWith(RobolectricTestRunner::class)
class EndOfGameRulesTest {

    /**
     * The server is started in a field initialiser; JUnit makes a new instance for each test
     * method, so it is started once per test.
     */
    private val server = Device.startServer()
    private val app = RuntimeEnvironment.getApplication()

    /** A game of quiz 104 from the server, its first answers given after [millis] each (30 s to answer). */
    private fun gameAnswered(vararg millis: Long) {
        val quiz = QuizAPI.api().get(104, false)!!
        // GameManager.init needs an activity, so a bare one is built, with analytics logging off.
        // Each entry of millis answers the question at that index correctly, and endTheGame closes
        // the game with those answers.
        GameManager.init(Robolectric.buildActivity(Activity::class.java).setup().get(), quiz, logAnalytics = false)
        millis.forEachIndexed { i, ms -> GameManager.endQuestion(i, true, ms, 0, quiz.questions[i].correctAnswer) }
        GameManager.endTheGame(false)
    }

    @Test
    fun goldIsFivePerWholeThousandPoints() {
        gameAnswered(30)                      // 999 points
        var result = Robolectric.buildActivity(FinalActivity::class.java).setup().get()
        assertEquals(999L, GameManager.getScore())
        // 999 is under a whole thousand, so no gold is won and no history entry is written.
        assertEquals(0L, App.user.goldBars)
        assertEquals(0, App.UserDB().goldHistoryDao().getGoldHistory().size)
        assert(result.text(R.id.totalGoldWonTitleTextView).endsWith(": 0"))

        gameAnswered(0, 0, 30)                // 2999 points
        result = Robolectric.buildActivity(FinalActivity::class.java).setup().get()
        assertEquals(2999L, GameManager.getScore())
        // 2999 holds two whole thousands, so it wins 2 × 5 = 10 gold and writes one history entry;
        // the first game left the total at 0.
        assertEquals(10L, App.user.goldBars)
        assertEquals(1, App.UserDB().goldHistoryDao().getGoldHistory().size)
        assert(result.text(R.id.totalGoldWonTitleTextView).endsWith(": 10"))
    }

    /**
     * Types the comment into the latest report dialog and sends it. It waits for the GenericDialog
     * that answers, returns that dialog's message and dismisses it with its first button.
     */
    private fun send(comment: String): String {
        val report = ShadowDialog.getShownDialogs().last { it is ReportQuestionDialog }
        report.findViewById<EditText>(R.id.descriptionEditText).setText(comment)
        report.findViewById<View>(R.id.popupSend).performClick()
        until { ShadowDialog.getLatestDialog() is GenericDialog && ShadowDialog.getLatestDialog().isShowing }
        val warning = ShadowDialog.getLatestDialog()
        val message = warning.findViewById<TextView>(R.id.popupMessageTextView).text.toString()
        warning.findViewById<View>(R.id.popupButton1).performClick()
        Device.settle(500)
        return message
    }

    @Test
    fun reportNeedsTenLettersAndAServerAtWork() {
        gameAnswered()
        val review = Robolectric.buildActivity(ReviewQuestionsActivity::class.java).setup().get()
        review.click(R.id.reportQuestionButton)
        until { ShadowDialog.getShownDialogs().any { it is ReportQuestionDialog } }
        val question = GameManager.getQuestionAt(0).id

        // "Too short" is under ten characters, so the reply is the reportQuestion text.
        assertEquals(app.getString(R.string.reportQuestion), send("Too short"))
        // In maintenance, a comment that is long enough gets the underMaintainance reply; the
        // finally block turns maintenance off even if the assertion fails.
        server.maintenance(true)
        try {
            assertEquals(app.getString(R.string.underMaintainance), send("Long enough to send"))
        } finally {
            server.maintenance(false)
        }
        // Neither attempt reached the server, so no comments are stored for the question.
        assertEquals(listOf<String>(), server.reportComments(question))
    }
}
