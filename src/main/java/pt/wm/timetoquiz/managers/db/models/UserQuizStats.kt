/*
 * Keeps one user's running totals and best results for a single quiz as a Room row. addScore
 * changes score and the two best values in memory, and update then passes the object to the
 * quiz-stats DAO. toJSON and fromJSON share the same nine keys, so the best values survive a JSON
 * round trip along with the totals.
 */
package pt.wm.timetoquiz.managers.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject
import org.json.JSONStringer
import pt.wm.timetoquiz.supers.App

@Entity(
    tableName = "userQuizStats"
)
class UserQuizStats {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var userId: Long = -1L
    var quizId: Long = -1L

    var questionTotal: Long = 0
    var questionCorrect: Long = 0
    var score: Long = 0

    var games: Long = 0
    var bestScore: Long = 0
    var bestQuestionScore: Long = 0


    /**
     * Field changes, including those made by addScore, are not written by themselves; this hands
     * the whole object to the DAO.
     */
    fun update() {
        App.UserDB()
            .userQuizStatsDao()
            .update(this)
    }

    /**
     * Adds points to the running score, then raises bestScore to it if higher, so bestScore keeps
     * the peak even if points are negative. Example: score 10, bestScore 12, addScore(5, 3) gives
     * score 15 and bestScore 15. bestQuestionScore tracks the largest single questionScore, apart
     * from points.
     */
    fun addScore(points: Long, questionScore: Long) {
        score += points
        if (questionScore > bestQuestionScore) bestQuestionScore = questionScore
        if (score > bestScore) bestScore = score
    }

    fun toJSON(): JSONObject {
        return JSONObject(
            JSONStringer().`object`()
                .key("id").value(id)
                .key("userId").value(userId)
                .key("quizId").value(quizId)
                .key("questionTotal").value(questionTotal)
                .key("questionCorrect").value(questionCorrect)
                .key("games").value(games)
                .key("score").value(score)
                .key("bestScore").value(bestScore)
                .key("bestQuestionScore").value(bestQuestionScore)
                .endObject().toString()
        )
    }

    companion object {
        /**
         * Any missing key reads as 0 through optLong, including userId and quizId, which default
         * to -1 in a new object.
         */
        fun fromJSON(json: JSONObject): UserQuizStats {
            val userQuizStats = UserQuizStats()

            userQuizStats.id = json.optLong("id")
            userQuizStats.userId = json.optLong("userId")
            userQuizStats.quizId = json.optLong("quizId")
            userQuizStats.questionTotal = json.optLong("questionTotal")
            userQuizStats.questionCorrect = json.optLong("questionCorrect")
            userQuizStats.games = json.optLong("games")
            userQuizStats.score = json.optLong("score")
            userQuizStats.bestScore = json.optLong("bestScore")
            userQuizStats.bestQuestionScore = json.optLong("bestQuestionScore")

            return userQuizStats
        }
    }

}
