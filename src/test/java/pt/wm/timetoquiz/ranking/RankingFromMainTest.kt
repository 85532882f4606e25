/*
 * Drives the ranking from the main screen in Robolectric. It seeds two rivals and one local game
 * that is not yet synced, opens the ranking, and checks the rows of the week, all-time and podium
 * tabs in turn. The Board helpers carry it between activities, and `until` polls because each tab
 * fills its list asynchronously. The test ends by tapping podium and list rows and reading the
 * static fields that ProfileActivity sets.
 */
package pt.wm.timetoquiz.ranking

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.ProfileActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.RankingActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.ranking.Board.click
import pt.wm.timetoquiz.ranking.Board.next
import pt.wm.timetoquiz.ranking.Board.rows
import pt.wm.timetoquiz.ranking.Board.until
import pt.wm.timetoquiz.ranking.Board.users

/** The ranking from the main screen: the week, all time and the podium, ordered from the synced scores; rows open profiles. */
@RunWith(RobolectricTestRunner::class)
class RankingFromMainTest {

    @Before
    fun server() {
        // Runs before every test, ahead of any seeding or screen.
        Device.startServer()
    }

    @Test
    fun tabsOrderSyncedScoresAndRowsOpenProfiles() {
        // The assertions below count only the pair tagged 0 in the week tab and add both pairs for
        // all time. For this rival that gives 500 for the week and 500 + 300 = 800 for all time.
        Board.rival("Ana", 500L to 0, 300L to 1)
        Board.rival("Rui", 300L to 0, 200L to 1)
        Board.signUp("Me")
        Board.played(400)  // not synced yet: the ranking syncs the player first
        val main = Board.openMain()

        main.click(R.id.rankingButton)
        val ranking = next(main, RankingActivity::class.java).get()
        // Without this wait, `users` could be read before the week list has loaded and come back
        // empty.
        until { users(ranking).isNotEmpty() }
        // Week order by score: 500, then the player's 400, then 300.
        assertEquals(listOf("Ana 500", "Me 400", "Rui 300"), users(ranking))

        ranking.click(R.id.allTimeRankingButton)
        until { users(ranking).isNotEmpty() }
        // For all time the second rival adds up to 300 + 200 = 500. The player has one game of
        // 400, so the player drops from second to third.
        assertEquals(listOf("Ana 800", "Rui 500", "Me 400"), users(ranking))

        ranking.click(R.id.rankingPodiumButton)
        // The podium tab settles at two rows, and the second row (index 1) holds the three podium
        // places.
        until { rows(ranking).size == 2 }
        val podium = rows(ranking)[1]
        // The first two places follow the rivals' all-time order, and the third place reads as a
        // dash.
        assertEquals(listOf("Ana", "Rui", "-"), listOf(R.id.firstPlaceUserNameTextView, R.id.secondPlaceUserNameTextView,
            R.id.thirdPlaceUserNameTextView).map { podium.findViewById<TextView>(it).text.toString() })

        // Tapping the first-place picture opens that user's profile.
        podium.findViewById<View>(R.id.firstPlaceUserImageView).performClick()
        next(ranking, ProfileActivity::class.java)
        // `isSelf` and `user` are static on ProfileActivity, so they are read straight after
        // `next`, with no activity reference.
        assertFalse(ProfileActivity.isSelf)
        assertEquals("Ana", ProfileActivity.user!!.name)

        ranking.click(R.id.weekRankingButton)
        // The `?.` is needed because some rows have no user-name view. `first` throws if no row
        // shows the player's name, and tapping the player's own row must give `isSelf` true.
        rows(ranking).first { it.findViewById<TextView>(R.id.userNameTextView)?.text == "Me" }.performClick()
        next(ranking, ProfileActivity::class.java)
        assertTrue(ProfileActivity.isSelf)
    }
}
