/*
 * Opens My quizzes first without a login, where a popup stops it. It opens My quizzes again after
 * signing up and creating three quizzes in three states: Rivers is active and has a report,
 * Mountain peaks is moved to review on the server, and Lakes is created inactive. The row and mark
 * helpers read a row's title and its state icon's resource id from the list. The search field is
 * found by its view id name.
 */
package pt.wm.timetoquiz.making

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.MyQuizzesActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device

/** My quizzes from the main screen (login needed): the user's quizzes and statistics from the server, the marks on rows, search by name. */
@RunWith(RobolectricTestRunner::class)
class MyQuizzesTest {

    private lateinit var server: GameServer

    @Before
    fun server() {
        server = Device.startServer()
    }

    /**
     * Takes the first row whose title matches; first throws NoSuchElementException if no row has
     * that title.
     */
    private fun row(mine: Activity, title: String) = Maker.rows(mine, R.id.quizListView)
        .first { it.findViewById<TextView>(R.id.quizTitleTextView).text.toString() == title }

    /**
     * Gives the resource id the state icon was made from, or null when the image view holds no
     * drawable.
     */
    private fun mark(row: View) = row.findViewById<ImageView>(R.id.quizStateImageView).drawable?.let { shadowOf(it).createdFromResId }

    @Test
    fun ownQuizzesShowStatisticsMarksAndSearch() {
        val main = Maker.launch()
        Maker.click(main, R.id.myQuizButton)
        // Without a login, the button shows the needLogin popup and starts no activity.
        assertEquals(main.getString(R.string.needLogin), PopUp.message)
        assertNull(shadowOf(main).nextStartedActivity)

        Maker.signUp("mine@example.com")
        val rivers = Maker.ownQuiz("Rivers")
        server.quizState(Maker.ownQuiz("Mountain peaks").id, "review")
        Maker.ownQuiz("Lakes", active = false)
        Maker.report(rivers.questions[0].id, "Typo in the question")
        Maker.click(main, R.id.myQuizButton)
        val mine = Device.next(main, MyQuizzesActivity::class.java)
        Maker.until("the three quizzes") { Maker.rows(mine, R.id.quizListView).size == 3 }

        assertEquals("3", mine.findViewById<TextView>(R.id.quizCreatedValueTextView).text.toString())
        // Of the three quizzes, only Rivers is active and not under review, which matches the
        // count of 1.
        assertEquals("1", mine.findViewById<TextView>(R.id.activeQuizValueTextView).text.toString())
        assertEquals(R.drawable.icn_reports, mark(row(mine, "Rivers")))
        assertEquals(R.drawable.icn_waiting_for_approval, mark(row(mine, "Mountain peaks")))
        assertNull(mark(row(mine, "Lakes")))
        // The inactive quiz's row is drawn at half opacity.
        assertEquals(0.5f, row(mine, "Lakes").alpha)

        // The search view's inner text field, looked up by its id name in the app's package.
        val field = mine.findViewById<EditText>(mine.resources.getIdentifier("search_src_text", "id", mine.packageName))
        // typed on while the first search is still on its way: the later text is searched too
        field.setText("riv")
        field.setText("lak")
        Maker.until("the search") {
            Maker.rows(mine, R.id.quizListView).map { it.findViewById<TextView>(R.id.quizTitleTextView)?.text?.toString() } == listOf("Lakes")
        }
    }
}
