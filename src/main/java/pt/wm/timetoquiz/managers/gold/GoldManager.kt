/*
 * Keeps a per-day count of watched reward videos in preferences. Both getters first reset the
 * count to 0 when the stored day differs from today's, then map the count to either a gold reward
 * or the number of videos left. `didWatchVideoForGold` only increments the count and never checks
 * the day.
 */
package pt.wm.timetoquiz.managers.gold

import java.util.Calendar

import pt.synotor.walkmebase.managers.PreferencesManager

object GoldManager {

    private fun getCalendar(): Calendar = Calendar.getInstance()

    fun goldForVideo(): Long {
        // Calendar.MONTH is zero-based, so January appears as 0. The string is only compared for
        // equality against the stored one.
        val dateStr = getCalendar().run { "${this.get(Calendar.YEAR)}-${this.get(Calendar.MONTH)}-${this.get(Calendar.DAY_OF_MONTH)}" }
        val dateDay = PreferencesManager.getSavedValue("prefs_watch_video_day", "")
        if (dateStr != dateDay) {
            PreferencesManager.saveValue("prefs_watch_video_day", dateStr)
            PreferencesManager.saveValue("prefs_watch_video_count", 0)
        }
        val count = PreferencesManager.getSavedValue("prefs_watch_video_count", 0)
        // Counts 0 to 4 give 30, 45, 60, 75 and 100; a count of 5 or more gives 0.
        return when (count) {
            0 -> 30
            1 -> 45
            2 -> 60
            3 -> 75
            4 -> 100
            else -> 0
        }
    }

    fun goldForVideoCount(): Int {
        val dateStr = getCalendar().run { "${this.get(Calendar.YEAR)}-${this.get(Calendar.MONTH)}-${this.get(Calendar.DAY_OF_MONTH)}" }
        val dateDay = PreferencesManager.getSavedValue("prefs_watch_video_day", "")
        if (dateStr != dateDay) {
            PreferencesManager.saveValue("prefs_watch_video_day", dateStr)
            PreferencesManager.saveValue("prefs_watch_video_count", 0)
        }
        val count = PreferencesManager.getSavedValue("prefs_watch_video_count", 0)
        // This returns 5 minus the count for counts 0 to 4, so the fifth watch leaves 0.
        return when (count) {
            0 -> 5
            1 -> 4
            2 -> 3
            3 -> 2
            4 -> 1
            else -> 0
        }
    }

    /**
     * If this runs on a new day before either getter, the increment lands on the previous day's
     * count and is then cleared by the next reset.
     */
    fun didWatchVideoForGold() {
        PreferencesManager.saveValue("prefs_watch_video_count", PreferencesManager.getSavedValue("prefs_watch_video_count", 0) + 1)
    }
}
