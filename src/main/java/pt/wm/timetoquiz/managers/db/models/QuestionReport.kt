/*
 * Holds a report's date and comment, which can only be set inside the class.
 */
package pt.wm.timetoquiz.managers.db.models

class QuestionReport {
    var date: Long = 0
        private set
    var comment : String = ""
        private set
}
