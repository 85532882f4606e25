/*
 * Holds per-quiz counters and converts them to and from JSON; Quiz.toJSON and Quiz.fromJSON nest
 * it under the quizStats key. It carries no Room annotations, so it has no table of its own.
 */
package pt.wm.timetoquiz.managers.db.models

import org.json.JSONObject
import org.json.JSONStringer

class QuizStats {
    var quizId: Long = 0
    var completed: Long = 0
    var questionsTotal: Long = 0
    var questionsCorrect: Long = 0

    /**
     * views is neither written by toJSON nor read by fromJSON, so a JSON round trip leaves it at
     * 0.
     */
    var views: Long = 0

    fun toJSON(): JSONObject {
        return JSONObject(
                JSONStringer()
                        .`object`()
                        .key("quizId").value(quizId)
                        .key("completed").value(completed)
                        .key("questionsTotal").value(questionsTotal)
                        .key("questionsCorrect").value(questionsCorrect)
                        .endObject()
                        .toString()
        )
    }

    companion object {
        /**
         * Absent keys default to 0 through optLong.
         */
        fun fromJSON(json: JSONObject) : QuizStats {
            val quizStats = QuizStats()

            quizStats.quizId = json.optLong("quizId")
            quizStats.completed = json.optLong("completed")
            quizStats.questionsTotal = json.optLong("questionsTotal")
            quizStats.questionsCorrect = json.optLong("questionsCorrect")

            return quizStats
        }
    }
}
