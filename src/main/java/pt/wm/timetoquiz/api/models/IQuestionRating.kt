/*
 * A like or dislike on a question, with the last value sent to the server and a method to record a
 * newly sent value.
 */
package pt.wm.timetoquiz.api.models

interface IQuestionRating {

    var questionId: Long

    var innerQuestionId: Long

    var isLike: Boolean

    var previousValueSentToServer: Int

    fun updateSentToServerValue(value: Int)
}
