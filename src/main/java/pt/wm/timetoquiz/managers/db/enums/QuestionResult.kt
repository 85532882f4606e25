/*
 * Enumerates the outcomes a quiz question can end with, each with a string; getResultForIndex
 * turns an integer answer index into one of them.
 */
package pt.wm.timetoquiz.managers.db.enums

enum class QuestionResult(value: String) {
    CORRECT("correct"),
    WRONG_1("wrong1"),
    WRONG_2("wrong2"),
    WRONG_3("wrong3"),
    USED_HELP("usedHelp"),
    TIME_ENDED("timeEnded"),
    NO_ANSWER("noAnswer"),
    QUIT("quit");

    companion object {
        fun getResultForIndex(intResult: Int): QuestionResult {
            // Any value outside -1 to 3, for example 4 or -2, falls through to USED_HELP.
            return when (intResult) {
                -1 -> NO_ANSWER
                0 -> CORRECT
                1 -> WRONG_1
                2 -> WRONG_2
                3 -> WRONG_3
                else -> USED_HELP
            }
        }
    }
}
