/*
 * Uses up a day's video gold in five claim-and-watch rounds, after which both the amount and the
 * remaining count read 0. It then writes an older day into the stored watch-day preference, and
 * the amount returns to 30 with a count of 5, as on a new day.
 */
package pt.wm.timetoquiz.store

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.managers.gold.GoldManager

/** Video gold: a used-up day starts again at the first amount the next day. */
@RunWith(RobolectricTestRunner::class)
class GoldRulesTest {
    @Test
    fun videoGoldStartsAgainOnANewDay() {
        // Each round reads the offer before recording a watch; five rounds empty the day.
        repeat(5) { GoldManager.goldForVideo(); GoldManager.didWatchVideoForGold() }
        assertEquals(listOf(0L, 0L), listOf(GoldManager.goldForVideo(), GoldManager.goldForVideoCount().toLong()))

        // Any stored day other than today makes the next read treat the day as new.
        PreferencesManager.saveValue("prefs_watch_video_day", "2000-0-1")
        assertEquals(listOf(30L, 5L), listOf(GoldManager.goldForVideo(), GoldManager.goldForVideoCount().toLong()))
    }
}
