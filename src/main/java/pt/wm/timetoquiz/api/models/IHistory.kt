/*
 * One history record with the same shape as a game: user id, token, timestamp and string data.
 */
package pt.wm.timetoquiz.api.models

interface IHistory {

    var userId: Long

    var token: String

    var timestamp: Long

    var data: String
}
