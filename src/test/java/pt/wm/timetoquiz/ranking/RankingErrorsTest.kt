package pt.wm.timetoquiz.ranking

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pt.synotor.walkmebase.views.dialogs.GenericDialog
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.RankingActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.ranking.Board.click
import pt.wm.timetoquiz.ranking.Board.next
import pt.wm.timetoquiz.ranking.Board.until
import pt.wm.timetoquiz.ranking.Board.users

/** The ranking's error paths: a failed first sync offers a retry; a ranking under maintenance says so and closes. */
@RunWith(RobolectricTestRunner::class)
class RankingErrorsTest {

    private fun popup() = ShadowDialog.getShownDialogs().lastOrNull { it is GenericDialog && it.isShowing }
    private fun popupText(id: Int) = popup()?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun failedSyncRetriesAndMaintenanceCloses() {
        val server = Device.startServer()
        Board.signUp("Me")
        val main = Board.openMain()

        server.maintenance(true)
        main.click(R.id.rankingButton)
        val ranking = next(main, RankingActivity::class.java).get()
        until { popup() != null }
        assertEquals(listOf("Something went wrong. Please try again.", "Try again"), listOf(popupText(R.id.popupMessageTextView), popupText(R.id.popupButton1)))
        server.maintenance(false)
        popup()!!.findViewById<TextView>(R.id.popupButton1).performClick()
        until { users(ranking) == listOf("Me 0") }

        server.maintenance(true)
        ranking.click(R.id.allTimeRankingButton)
        until { popup() != null }
        assertEquals("The game is under maintenance. Please come back later.", popupText(R.id.popupMessageTextView))
        popup()!!.findViewById<TextView>(R.id.popupButton1).performClick()
        assertTrue(ranking.isFinishing)
    }
}
