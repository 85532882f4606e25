/*
 * Identifies a question by its id and version, with an optional db name that may be null.
 */
package pt.wm.timetoquiz.api.models

interface IQuestionAPI {

    var id: Long

    var version: Long

    var db: String?
}
