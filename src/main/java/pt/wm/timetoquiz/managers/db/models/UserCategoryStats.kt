/*
 * Holds one user's question, game and score totals for a single category as a Room row, and gives
 * the share of correct answers. Fields are changed in memory and only reach the database when
 * update is called. toJSON and fromJSON use the same key names, so an object turned into JSON can
 * be rebuilt with the same values.
 */
package pt.wm.timetoquiz.managers.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject
import org.json.JSONStringer
import pt.wm.timetoquiz.supers.App

@Entity(
    tableName = "userCategoryStats"
)
class UserCategoryStats {
    /**
     * Left at 0 so Room assigns the key on insert; fromJSON copies any id it finds over this.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var userId: Long = -1L
    var categoryId: Long = -1L

    var questionTotal: Long = 0
    var questionCorrect: Long = 0
    var games: Long = 0
    var score: Long = 0


    fun update() {
        App.UserDB()
            .userCategoryStatsDao()
            .update(this)
    }

    /**
     * Returns a fraction, not a percent: 3 correct of 4 gives 0.75. When questionTotal is 0 the
     * divisor becomes 1, so the result is 0 rather than NaN.
     */
    fun percentage(): Float {
        return questionCorrect.toFloat() / if(questionTotal==(0L)) 1L else questionTotal
    }


    fun toJSON(): JSONObject {
        return JSONObject(
            JSONStringer().`object`()
                .key("id").value(id)
                .key("userId").value(userId)
                .key("categoryId").value(categoryId)
                .key("questionTotal").value(questionTotal)
                .key("questionCorrect").value(questionCorrect)
                .key("games").value(games)
                .key("score").value(score)
                .endObject().toString()
        )
    }

    companion object {
        /**
         * optLong yields 0 for a missing or non-numeric key, so an absent userId or categoryId
         * comes back as 0, not the -1 default.
         */
        fun fromJSON(json: JSONObject): UserCategoryStats {
            val userCategoryStats = UserCategoryStats()

            userCategoryStats.id = json.optLong("id")
            userCategoryStats.userId = json.optLong("userId")
            userCategoryStats.categoryId = json.optLong("categoryId")
            userCategoryStats.questionTotal = json.optLong("questionTotal")
            userCategoryStats.questionCorrect = json.optLong("questionCorrect")
            userCategoryStats.games = json.optLong("games")
            userCategoryStats.score = json.optLong("score")

            return userCategoryStats
        }
    }
}
