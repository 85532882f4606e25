/*
 * Checks the end drawable of the My quizzes button before and after a report is filed on the
 * user's own quiz. The main screen is kept as a controller so it can be paused and resumed.
 */
package pt.wm.timetoquiz.making

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device

/** The main screen marks My quizzes once the user's own quizzes have reports (users/report-count, on resume). */
@RunWith(RobolectricTestRunner::class)
class MainReportsMarkTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun myQuizzesIsMarkedWhenOwnQuizzesHaveReports() {
        Maker.signUp("marked@example.com")
        val quiz = Maker.ownQuiz("Rivers")
        val main = Maker.start()
        val button = main.get().findViewById<TextView>(R.id.myQuizButton)
        // Gives any report-count reply time to arrive, so the null check below does not pass only
        // because the reply was late.
        Device.settle(1500)
        // Index 2 of compoundDrawablesRelative is the end drawable: start, top, end, bottom.
        assertNull(button.compoundDrawablesRelative[2])

        Maker.report(quiz.questions[0].id, "Typo")
        // Pausing and resuming the main screen makes it ask again, because the mark is read on
        // resume.
        main.pause().resume()
        Maker.until("the mark") { button.compoundDrawablesRelative[2] != null }
        assertEquals(R.drawable.icn_notifications_circle, shadowOf(button.compoundDrawablesRelative[2]).createdFromResId)
    }
}
