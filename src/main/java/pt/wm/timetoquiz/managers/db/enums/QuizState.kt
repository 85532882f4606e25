/*
 * Lists the states a quiz can take, each with a string value.
 */
package pt.wm.timetoquiz.managers.db.enums

enum class QuizState(val value: String) {
    ACTIVE("active"),
    DISABLED("disabled"),
    REVIEW("review"),
    BANNED("banned"),
    REJECTED("rejected"),
    DRAFT("draft")
}
