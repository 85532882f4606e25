/*
 * Tests opening another player's profile from the all-time ranking. The helper plays two games on
 * the device while logged out, backdates one of them, and gives the player a VIP pack and an
 * avatar. It then logs in as Dan, syncs everything to the server, and logs out, so Dan is not the
 * device's user. The test finds Dan's ranking row once it loads and taps it. On the profile it
 * checks the texts, the VIP end drawable, the avatar drawable, and the hidden controls for own
 * profiles.
 */
package pt.wm.timetoquiz.accounts

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.formatPoints
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.AvatarMaker
import pt.wm.timetoquiz.supers.App

/** Another player's profile, from a ranking row: name, points, avatar, VIP mark, stats, podiums and charts. */
@RunWith(RobolectricTestRunner::class)
class OtherProfileTest {

    @Before
    fun server() {
        Device.startServer()
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes, two digits per byte.
     */
    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Dan played here (a game this week, one two weeks ago), has a VIP pack and an avatar, then logged out. */
    private fun danPlayedHereAndLeft() {
        App.user.boughtVipPack = "yes"
        playedGame(900, 3)
        playedGame(500, 1).apply {
            // Moves the game back 14 days (86400 s a day). The token is built from userId, the
            // hash of data and timestamp, so it is recomputed for the new timestamp before the row
            // is updated.
            timestamp -= 14 * 86400
            token = sha256("${userId}_${sha256(data)}_$timestamp")
            App.UserDB().gameDao().update(this)
        }
        loggedIn("Dan", "dan@mail.example")
        App.user.photo = AvatarMaker.randomAvatar(AvatarMaker.MaleAvatar).toJSON()
        // Syncs the games and the avatar to the server, then logs out so the profile shown is
        // another player's.
        UserAPI.api().sync()!!
        PreferencesManager.logout()
    }

    @Test
    fun rankingRowOpensThatPlayersProfile() {
        danPlayedHereAndLeft()
        val main = openMain().get()
        main.click(R.id.rankingButton)
        val ranking = next(main, RankingActivity::class.java).get()
        ranking.click(R.id.allTimeRankingButton)
        val rows = ranking.findViewById<ViewGroup>(R.id.rankingListView)
        // The ranking list's first child holds the rows; this returns the row named Dan, or null
        // while the list is still loading.
        fun danRow() = (rows.getChildAt(0) as ViewGroup?)?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            ?.firstOrNull { it.findViewById<TextView>(R.id.userNameTextView)?.text?.toString() == "Dan" }
        until { danRow() != null }
        danRow()!!.performClick()
        val profile = next(ranking, ProfileActivity::class.java).get()

        // Expected values: 1400 points = 900 + 500; 2 games; 8 questions = 2 × 4; 4 correct = 3 +
        // 1; 1 first place; 50% = 4 of 8 in chart 1. The all-time ranking counts the backdated
        // game too.
        assertEquals(listOf("Dan", formatPoints(1400L, false).toString(), "2", "8", "4", "1", "50%"), listOf(R.id.userNameTextView,
            R.id.pointsTextView, R.id.totalGamesValueTextView, R.id.totalQuestionsValueTextView, R.id.correctQuestionsValueTextView,
            R.id.podiumFirstPlaceValueTextView).map { profile.text(it) } + profile.text(R.id.percentageTextView, R.id.chart1Container))
        // The end drawable of the name (index 2 of the relative drawables) marks the VIP pack.
        assertNotNull(profile.findViewById<TextView>(R.id.userNameTextView).compoundDrawablesRelative[2])
        val avatar = profile.findViewById<ImageView>(R.id.userImageView)
        avatar.draw(Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)))
        assertNotNull(avatar.drawable)
        // On another player's profile the edit and login buttons are gone and the gold container
        // is invisible.
        assertEquals(listOf(View.GONE, View.GONE, View.INVISIBLE),
            listOf(R.id.editProfileButton, R.id.loginButton, R.id.goldContainer).map { profile.findViewById<View>(it).visibility })
    }
}
