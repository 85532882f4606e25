/*
 * One saved game record: a user id, a token, a timestamp and a string data payload, all mutable.
 */
package pt.wm.timetoquiz.api.models

interface IGame {

    var userId: Long

    var token: String

    var timestamp: Long

    var data: String
}
