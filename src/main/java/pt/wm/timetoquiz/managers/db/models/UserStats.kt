/*
 * Stores one user's overall totals as a single Room row keyed by the user's id: scores, question
 * counts, games, perfect games, podium places and quizzes created. addScore changes score and the
 * best values in memory, and update writes the object through the user-stats DAO. toJSON and
 * fromJSON share the same fourteen keys, so a JSON copy rebuilds every field.
 */
package pt.wm.timetoquiz.managers.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject
import org.json.JSONStringer
import pt.wm.timetoquiz.supers.App

@Entity(
    tableName = "userStats"
)
class UserStats {
    /**
     * The key is the user id itself, not generated, so there is at most one row per user. It must
     * be set before saving, because a new object holds -1.
     */
    @PrimaryKey
    var userId: Long = -1L

    var score: Long = 0
    var scoreDay: Long = 0
    var scoreWeek: Long = 0

    var questionTotal: Long = 0
    var questionCorrect: Long = 0

    var bestScore: Long = 0
    var bestQuestionScore: Long = 0
    var games: Long = 0
    var gamesPerfect: Long = 0

    var podiumFirstPlace: Long = 0
    var podiumSecondPlace: Long = 0
    var podiumThirdPlace: Long = 0

    var quizCreated: Long = 0

    fun update() {
        App.UserDB()
            .userStatsDao()
            .update(this)
    }

    /**
     * Only score and the two best values change here; scoreDay and scoreWeek are left alone.
     * Example: score 40, bestScore 40, addScore(10, 7) gives score 50 and bestScore 50.
     * bestQuestionScore rises to 7 only if it was lower.
     */
    fun addScore(points: Long, questionScore: Long) {
        score += points
        if (questionScore > bestQuestionScore) bestQuestionScore = questionScore
        if (score > bestScore) bestScore = score
    }

    /**
     * Builds the JSON text with JSONStringer, then parses it into a JSONObject. The keys must stay
     * in step with fromJSON, or a value is lost on the way back.
     */
    fun toJSON(): JSONObject {
        return JSONObject(
            JSONStringer().`object`()
                .key("userId").value(userId)
                .key("score").value(score)
                .key("scoreDay").value(scoreDay)
                .key("scoreWeek").value(scoreWeek)
                .key("questionTotal").value(questionTotal)
                .key("questionCorrect").value(questionCorrect)
                .key("bestScore").value(bestScore)
                .key("bestQuestionScore").value(bestQuestionScore)
                .key("games").value(games)
                .key("gamesPerfect").value(gamesPerfect)
                .key("podiumFirstPlace").value(podiumFirstPlace)
                .key("podiumSecondPlace").value(podiumSecondPlace)
                .key("podiumThirdPlace").value(podiumThirdPlace)
                .key("quizCreated").value(quizCreated)
                .endObject().toString()
        )
    }

    companion object {
        /**
         * optLong returns 0 for an absent key, so JSON without userId yields a row keyed 0 rather
         * than -1.
         */
        fun fromJSON(json: JSONObject): UserStats {
            val userStats = UserStats()

            userStats.userId = json.optLong("userId")
            userStats.score = json.optLong("score")
            userStats.scoreDay = json.optLong("scoreDay")
            userStats.scoreWeek = json.optLong("scoreWeek")
            userStats.questionTotal = json.optLong("questionTotal")
            userStats.questionCorrect = json.optLong("questionCorrect")
            userStats.bestScore = json.optLong("bestScore")
            userStats.bestQuestionScore = json.optLong("bestQuestionScore")
            userStats.games = json.optLong("games")
            userStats.gamesPerfect = json.optLong("gamesPerfect")
            userStats.podiumFirstPlace = json.optLong("podiumFirstPlace")
            userStats.podiumSecondPlace = json.optLong("podiumSecondPlace")
            userStats.podiumThirdPlace = json.optLong("podiumThirdPlace")
            userStats.quizCreated = json.optLong("quizCreated")

            return userStats
        }
    }
}
