/*
 * Tests the player's own profile after its sync. One game is played on the device (900 points, 3
 * of 4 right, category 1) and a local login is made. The local games count is then zeroed. The
 * test waits for the profile's sync to show 1 game and checks the stats, the VIP mark and the
 * category charts.
 */
package pt.wm.timetoquiz.accounts

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.formatPoints
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** The own profile, from the main screen: name, points, VIP mark, stats and category charts after its sync. */
@RunWith(RobolectricTestRunner::class)
class OwnProfileTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun ownProfileShowsTheSyncedPlayer() {
        App.user.boughtVipPack = "yes"
        playedGame(900, 3)
        loggedIn("Ivo", "ivo@mail.example")
        // Zeroing the local count means that seeing "1" proves the profile's sync replaced the
        // stats.
        App.user.getStats().apply { games = 0; update() }
        val main = openMain().get()
        main.click(R.id.profileButton)
        val profile = next(main, ProfileActivity::class.java).get()
        until { profile.text(R.id.totalGamesValueTextView) == "1" }

        // One game of 4 questions: 3 correct, 1 wrong, no first place.
        assertEquals(listOf("Ivo", formatPoints(900L, false).toString(), "4", "3", "1", "0"), listOf(R.id.userNameTextView, R.id.pointsTextView,
            R.id.totalQuestionsValueTextView, R.id.correctQuestionsValueTextView, R.id.wrongQuestionValueTextView,
            R.id.podiumFirstPlaceValueTextView).map { profile.text(it) })
        assertNotNull(profile.findViewById<TextView>(R.id.userNameTextView).compoundDrawablesRelative[2])
        // Chart 1 shows 3 of 4 = 75%; chart 2 shows 0%; chart 3 is invisible.
        assertEquals(listOf("75%", "0%"), listOf(R.id.chart1Container, R.id.chart2Container).map { profile.text(R.id.percentageTextView, it) })
        assertEquals(View.INVISIBLE, profile.findViewById<View>(R.id.chart3Container).visibility)
    }
}
