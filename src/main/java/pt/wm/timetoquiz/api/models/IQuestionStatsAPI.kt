/*
 * Answer counters for one question version, with one for the correct answer and one for each of
 * three wrong answers, plus the question's ids and an optional db name.
 */
package pt.wm.timetoquiz.api.models

interface IQuestionStatsAPI {

    var innerQuestionId: Long

    var version: Long

    var questionDB: String?

    var questionId: Long

    var correctAnswer: Long

    var wrongAnswer1: Long

    var wrongAnswer2: Long

    var wrongAnswer3: Long
}
