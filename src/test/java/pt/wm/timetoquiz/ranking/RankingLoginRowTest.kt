/*
 * Checks that, while logged out, the podium tab shows three rows with a login row in the middle
 * that opens LoginActivity. After a successful login the list is rebuilt without that row. The
 * ranking controller is paused while the login screen works and resumed afterwards, and the final
 * check reads the rows right after that resume.
 */
package pt.wm.timetoquiz.ranking

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.LoginActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.RankingActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.ranking.Board.click
import pt.wm.timetoquiz.ranking.Board.next
import pt.wm.timetoquiz.ranking.Board.rows
import pt.wm.timetoquiz.ranking.Board.until
import android.widget.EditText

/** Logged out, the ranking has a login row that opens Login; logged in there, the podium tab drops that row. */
@RunWith(RobolectricTestRunner::class)
class RankingLoginRowTest {

    @Before
    fun server() {
        Device.startServer()
    }

    /**
     * Returns null for any row that has no title view, which is how the login row is told apart
     * from the other rows.
     */
    private fun title(row: android.view.View) = row.findViewById<TextView>(R.id.rankingTitleTextView)?.text?.toString()

    @Test
    fun loginRowOpensLoginAndGoesAwayAfterLoggingIn() {
        // A single rival with one score, so the podium has something to show.
        Board.rival("Ana", 500L to 1)
        val main = Board.openMain()
        main.click(R.id.rankingButton)
        val controller = next(main, RankingActivity::class.java)
        val ranking = controller.get()
        ranking.click(R.id.rankingPodiumButton)
        // Logged out, the podium tab grows to three rows: the login row sits between the other
        // two.
        until { rows(ranking).size == 3 }
        assertEquals(listOf(null, "Log in", null), rows(ranking).map { title(it) })

        rows(ranking)[1].performClick()
        val login = next(ranking, LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.emailEditText).setText("ana@mail.example")
        login.findViewById<EditText>(R.id.passwordEditText).setText("secret1")
        // The ranking is paused before the login, as when the login screen covers it; the resume
        // afterwards is what the final row check follows.
        controller.pause()
        login.click(R.id.loginButton)
        // On success the login screen finishes itself, so waiting for `isFinishing` means the
        // login is done before the ranking resumes.
        until { login.isFinishing }
        controller.resume()

        // Read with no wait after the resume: two rows remain and neither has a title.
        assertEquals(listOf(null, null), rows(ranking).map { title(it) })
    }
}
