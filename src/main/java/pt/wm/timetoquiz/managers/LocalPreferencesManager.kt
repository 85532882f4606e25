/*
 * Keeps the fixed list of game language codes and wraps unencrypted long preferences for the
 * previous game level and the selected quiz.
 */
package pt.wm.timetoquiz.managers

import pt.synotor.walkmebase.managers.PreferencesManager

object LocalPreferencesManager {
    /**
     * Built once when the object is first used; it is a mutable ArrayList, so any caller can
     * change the shared list.
     */
    val SUPPORTED_LANGUAGES = buildGameLanguages()

    private fun buildGameLanguages(): ArrayList<String> {
        val array = ArrayList<String>()
        array.add("br")
        array.add("de")
        array.add("en")
        array.add("us")
        array.add("es")
        array.add("fr")
        array.add("it")
        array.add("pt")
        return array
    }

    var isSimulating: Boolean
        get() {
            return false
        }
        set(isSimulating) {
            PreferencesManager.saveValueLongNoEnc("prefs_user_is_simulating", 0L)
        }

    fun setPreviousLevel(level: Long) {
        PreferencesManager.saveValueLongNoEnc("user_prefs_settings_game_previous_level", level)
    }

    var selectedQuiz: Long
        get() = PreferencesManager.getSavedValueLongNoEnc("prefs_user_selected_quiz", -1)
        set(quizId) = PreferencesManager.saveValueLongNoEnc("prefs_user_selected_quiz", quizId)
}
