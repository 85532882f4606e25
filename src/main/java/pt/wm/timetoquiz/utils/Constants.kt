/*
 * Holds app-wide values: the answer time per question (30 000 ms), cheat flags, and the quiz list
 * limit, which Update overwrites from the server config.
 */
package pt.wm.timetoquiz.utils

object Constants {
    val timeToAnswer: Long
        get() {
            return 30 * 1000L
        }
    private val challengeDifficulty = mutableListOf<Int>(
        1,
        1,
        2,
        2,
        2,
        3,
        3,
        3,
        4,
        5
    )

    var CHEATS_ACTIVATED: Boolean = false
    var CHEATS_ALWAYS_CORRECT: Boolean = false
    var CHEATS_SHOW_CORRECT_ANSWER: Boolean = false
    var CHEATS_ONE_ANSWER_TO_WIN: Boolean = false
        private set
    var QUIZ_LIST_LIMIT: Int = 100
}
