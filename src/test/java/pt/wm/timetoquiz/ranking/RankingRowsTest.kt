/*
 * Tests RankingListAdapter directly on a bare Activity, without going through the ranking screen.
 * It checks the sequence of row view types the adapter builds from a top list and a rest list, how
 * it fills in positions, and the countdown to the end of the ranking week. It also covers how
 * RankingSimpleUser.getLong reads numbers, and that LetterImageView draws its letter once and does
 * not hang under oversized padding. `types` turns each adapter position's integer view type back
 * into the RANKING_TYPE whose `value` matches.
 */
package pt.wm.timetoquiz.ranking

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.views.extended.LetterImageView
import pt.wm.timetoquiz.RankingActivity
import pt.wm.timetoquiz.api.interfaces.APIRankingItem.RANKING_TYPE
import pt.wm.timetoquiz.api.interfaces.APIRankingItem.RANKING_TYPE.EXPAND
import pt.wm.timetoquiz.api.interfaces.APIRankingItem.RANKING_TYPE.LOAD
import pt.wm.timetoquiz.api.interfaces.APIRankingItem.RANKING_TYPE.SECTION
import pt.wm.timetoquiz.api.interfaces.APIRankingItem.RANKING_TYPE.TIMER
import pt.wm.timetoquiz.api.interfaces.APIRankingItem.RANKING_TYPE.USER
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingSimpleUser
import pt.wm.timetoquiz.views.lists.ranking.RankingListAdapter
import java.util.Calendar
import kotlin.concurrent.thread

/** The rows a ranking list is made of, and the end of the ranking week its countdown shows. */
@RunWith(RobolectricTestRunner::class)
class RankingRowsTest {

    /**
     * A plain Activity used only as a context. JUnit makes a new test instance per test, so each
     * test gets its own.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Every user has id 7, the same id the quiz test stores as the user id. A null position leaves
     * the adapter to fill one in.
     */
    private fun user(position: Long?) = RankingSimpleUser().apply { id = 7; this.position = position }

    /**
     * `first` throws if a view type matches no RANKING_TYPE value, so an unknown row type fails
     * the test instead of being skipped.
     */
    private fun types(adapter: RankingListAdapter) =
        (0 until adapter.itemCount).map { i -> RANKING_TYPE.values().first { it.value == adapter.getItemViewType(i) } }

    @Test
    fun weekListLoggedOutHasCountdownLoginTopGapAndRest() {
        val top = listOf(user(null), user(null))
        val rest = listOf(user(57))
        val adapter = RankingListAdapter(activity, top, rest, 1)

        // Reading the sequence: the countdown first, then a section row, the two top users, an
        // expand row, and the one rest user.
        assertEquals(listOf(TIMER, SECTION, USER, USER, EXPAND, USER), types(adapter))
        // The adapter filled the null positions of the top list with 1 and 2 by order, while the
        // rest user keeps the 57 it was given.
        assertEquals(listOf(1L, 2L, 57L), (top + rest).map { it.position })
    }

    @Test
    fun quizAndEmptyListsHaveNoCountdownAndAnEmptyRow() {
        PreferencesManager.setUserId(7)
        // `isQuiz` is a static flag on RankingActivity, so it is set back to false before the next
        // assertion and before other tests see it.
        RankingActivity.isQuiz = true
        // With the quiz flag on, the list is just the user row, with no countdown.
        assertEquals(listOf(USER), types(RankingListAdapter(activity, listOf(user(1)), null, 1)))
        RankingActivity.isQuiz = false
        // No top list and an empty rest list give one LOAD row only.
        assertEquals(listOf(LOAD), types(RankingListAdapter(activity, null, listOf(), 0)))
    }

    @Test
    fun aStatReadAsADoubleIsALong() {
        // A Double 5.0 and a Long 7 both come back as Longs, 5 and 7.
        assertEquals(listOf(5L, 7L), listOf(5.0, 7L).map { RankingSimpleUser.getLong(hashMapOf<String?, Any?>("score" to it), "score") })
    }

    @Test
    fun weekEndsAtNextMondayMidnight() {
        val left = RankingListAdapter.millisToWeekEnd()
        // Adding 500 and then doing `/1000*1000` rounds now plus the remaining time to the nearest
        // second. This absorbs the milliseconds that pass between the two clock reads: for
        // example, ...999_700 ms becomes the next whole second.
        val end = Calendar.getInstance().apply { timeInMillis = (System.currentTimeMillis() + left + 500) / 1000 * 1000 }
        assertEquals(Calendar.MONDAY, end.get(Calendar.DAY_OF_WEEK))
        // None of the three fields can be negative, so a sum of 0 means hour, minute and second
        // are all zero.
        assertEquals(0, end.get(Calendar.HOUR_OF_DAY) + end.get(Calendar.MINUTE) + end.get(Calendar.SECOND))
        // The remaining time must be at least 1 ms and at most a full week of 7 × 86,400,000 ms.
        assertTrue(left in 1..7 * 86400_000L)
    }

    @Test
    fun aRowPictureDrawsItsLetterAndNothingInsidePaddingPastItsSize() {
        val texts = mutableListOf<String>()
        // A canvas that records every `drawText` call before drawing, so the test can count the
        // letters drawn.
        val canvas = object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text; super.drawText(text, x, y, paint) }
        }
        val picture = LetterImageView(activity, Robolectric.buildAttributeSet().build())
        picture.letter = "D"
        picture.draw(canvas)
        assertEquals(listOf("D"), texts)

        // Each side gets 60 px of padding, more than the view's size.
        picture.setPadding(60, 60, 60, 60)
        // Drawing runs on a daemon thread joined for at most 5 s. If drawing loops, the test fails
        // on `isAlive` instead of hanging, and the stuck thread does not keep the JVM running.
        val drawing = thread(isDaemon = true) { picture.draw(canvas) }
        drawing.join(5000)
        assertFalse(drawing.isAlive)
        // Still the single letter from the first draw: the padded draw added no text.
        assertEquals(listOf("D"), texts)
    }
}
