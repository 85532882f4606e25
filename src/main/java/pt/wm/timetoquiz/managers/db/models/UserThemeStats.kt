/*
 * Holds one user's question, game and score totals for a single theme as a Room row. Fields are
 * set in memory and written through update. toJSON and fromJSON use matching keys for a round
 * trip.
 */
package pt.wm.timetoquiz.managers.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject
import org.json.JSONStringer
import pt.wm.timetoquiz.supers.App

@Entity(
    tableName = "userThemeStats"
)
class UserThemeStats {
    /**
     * Stays 0 until Room assigns a key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var userId: Long = -1L
    var themeId: Long = -1L

    var questionTotal: Long = 0
    var questionCorrect: Long = 0
    var games: Long = 0
    var score: Long = 0


    fun update() {
        App.UserDB()
            .userThemeStatsDao()
            .update(this)
    }

    /**
     * Serializes all seven fields under the names fromJSON reads, by writing JSON text and parsing
     * it back into an object.
     */
    fun toJSON(): JSONObject {
        return JSONObject(
            JSONStringer().`object`()
                .key("id").value(id)
                .key("userId").value(userId)
                .key("themeId").value(themeId)
                .key("questionTotal").value(questionTotal)
                .key("questionCorrect").value(questionCorrect)
                .key("games").value(games)
                .key("score").value(score)
                .endObject().toString()
        )
    }

    companion object {
        /**
         * A missing key becomes 0 through optLong, so an absent themeId reads as 0, not -1.
         */
        fun fromJSON(json: JSONObject): UserThemeStats {
            val userThemeStats = UserThemeStats()

            userThemeStats.id = json.optLong("id")
            userThemeStats.userId = json.optLong("userId")
            userThemeStats.themeId = json.optLong("themeId")
            userThemeStats.questionTotal = json.optLong("questionTotal")
            userThemeStats.questionCorrect = json.optLong("questionCorrect")
            userThemeStats.games = json.optLong("games")
            userThemeStats.score = json.optLong("score")

            return userThemeStats
        }
    }
}
