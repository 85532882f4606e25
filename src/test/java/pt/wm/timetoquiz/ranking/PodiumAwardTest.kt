package pt.wm.timetoquiz.ranking

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.PodiumAwardDialog

/** Weekly podiums of the player: the main screen shows PodiumAwardDialog once for each and adds its gold once. */
@RunWith(RobolectricTestRunner::class)
class PodiumAwardTest {

    @Before
    fun server() {
        Device.startServer()
    }

    /**
     * Robolectric keeps every dialog shown, so the count is the number of awards shown so far.
     */
    private fun awards() = ShadowDialog.getShownDialogs().filterIsInstance<PodiumAwardDialog>()

    /** The award on screen: its gold, once that gold has been added; "Great!" closes it. */
    private fun takeAward(count: Int, goldAfter: Long): String {
        // The gold is added along with the dialog, so both are awaited together.
        Board.until { awards().size == count && awards().last().isShowing && App.user.goldBars == goldAfter }
        val award = awards().last()
        val gold = award.findViewById<TextView>(R.id.secondPlaceGoldValueTextView).text.toString()
        // The click is repeated until the dialog is gone, in case the first one comes before the
        // button acts.
        Board.until { award.findViewById<View>(R.id.popupButton1).performClick(); Device.settle(1000); !award.isShowing }
        return gold
    }

    @Test
    fun eachNewPodiumIsAwardedOnceOnTheMainScreen() {
        Board.rival("Ana", 900L to 1)
        Board.signUp("Me")
        // Ana's 900 from the same week puts this 400 second.
        Board.played(400, weeksAgo = 1)  // second behind Ana
        Board.played(100, weeksAgo = 2)  // first, alone
        Board.synced()

        Board.openMain()
        assertEquals("150", takeAward(1, 150))
        // First the second place, 150, is awarded, then the first place, 300. 150 + 300 = 450.
        assertEquals("300", takeAward(2, 450))
        // Each podium is removed once it has been awarded.
        assertTrue(App.UserDB().podiumDao().getAll(App.user.id).isEmpty())

        Board.openMain()  // the app opened again
        Device.settle(3000)
        // Opening again adds no award and no gold.
        assertEquals(2, awards().size)
        assertEquals(450L, App.user.goldBars)

        // a later day, past the three-hour window: the server hands no podium over again
        PreferencesManager.saveValueLongNoEnc("prefs_last_podium_check_v1", 0L)
        Board.openMain()
        Device.settle(3000)
        assertEquals(2, awards().size)
        assertEquals(450L, App.user.goldBars)
    }
}
