/*
 * Saves a played game as a Room row whose payload is Base64-encoded JSON paired with a SHA-256
 * token. createGame makes an empty Game and runs innerUpdateGame, which serialises the game
 * fields, encodes them, hashes the encoded bytes, then hashes user id, that hash and a timestamp
 * into the token. It then inserts the row and keeps the generated id. With the update flag set,
 * the existing row is updated instead.
 */
package pt.wm.timetoquiz.managers.db.models

import android.util.Base64

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

import pt.synotor.walkmebase.extended.JSONArray
import pt.synotor.walkmebase.extended.JSONObject
import pt.synotor.walkmebase.extended.JSONStringer
import pt.wm.timetoquiz.api.models.IGame
import pt.wm.timetoquiz.supers.App

@Entity(tableName = "game")
class Game: IGame {
    @PrimaryKey(autoGenerate = true) var id: Long = 0

    override var timestamp: Long = 0

    override var token: String = ""

    override var userId: Long = -1

    override var data: String = ""

    var status: String = "playing"

    private fun innerUpdateGame(userId: Long, quiz: Long, category: Long, theme: Long, score: Long, bestQuestionScore: Long, bestSerie: Long, questions: JSONObject, questionIds: List<Long>, gameLevel: Long, correctQuestions: Long, totalQuestions: Long, gameType: String, update: Boolean) {
        try {
            val strData = JSONStringer()
                    .`object`()
                    .key("category").value(category)
                    .key("quiz").value(quiz)
                    .key("theme").value(theme)
                    .key("score").value(score)
                    .key("bestQuestionScore").value(bestQuestionScore)
                    .key("bestSerie").value(bestSerie)
                    .key("questions").value(questions)
                    .key("questionsId").value(JSONArray(questionIds))
                    .key("gameLevel").value(gameLevel)
                    .key("gameType").value(gameType)
                    .key("correctQuestions").value(correctQuestions)
                    .key("totalQuestions").value(totalQuestions)
                    .endObject()
                    .toString()

            //Update GameObject
            val timeStamp = System.currentTimeMillis() / 1000

            val md: MessageDigest = MessageDigest.getInstance("SHA-256")
            md.reset()
            val base64Data = Base64.encode(strData.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
            // The hash is taken over the Base64 bytes, not the raw JSON, and formatted as
            // zero-padded lowercase hex, so a 32-byte digest always yields 64 characters even when
            // its leading bytes are zero.
            val dataHash = String.format("%0${(md.digest(base64Data).size * 2)}X", BigInteger(1, md.digest(base64Data))).lowercase(Locale.ENGLISH)
            md.reset()
            // The token hashes the string "userId_dataHash_timestamp", for example "7_<64 hex
            // chars>_<seconds>", into another 64-character lowercase hex value.
            val dataToken = String.format("%0${(md.digest("${userId}_${dataHash}_${timeStamp}".toByteArray(charset("UTF-8"))).size * 2)}X", BigInteger(1, md.digest("${userId}_${dataHash}_${timeStamp}".toByteArray(charset("UTF-8"))))).lowercase(Locale.ENGLISH)
            val strBase64 = String(base64Data, charset("UTF-8"))

            //Save
            this.data = strBase64
            // The stored timestamp, in whole seconds, must be the exact value used in the token,
            // or the token could not be recomputed from the row.
            this.timestamp = timeStamp
            this.userId = userId
            this.token = dataToken

            if (update)
                App.UserDB().gameDao().update(this)
            else
                this.id = App.UserDB().gameDao().insert(this)
        } catch (e: Exception) {
            // Any failure, including one from the DAO, is only printed; createGame still returns
            // the Game, with id left at 0 if the insert did not happen.
            e.printStackTrace()
        }
    }

    companion object {
        fun createGame(userId: Long, quiz: Long, category: Long, theme: Long, score: Long, bestQuestionScore: Long, bestSerie: Long, questions: JSONObject, questionIds: List<Long>, gameLevel: Long, correctQuestions: Long, totalQuestions: Long, gameType: String): Game {
            val game = Game()
            game.innerUpdateGame(userId, quiz, category, theme, score, bestQuestionScore, bestSerie, questions, questionIds, gameLevel, correctQuestions, totalQuestions, gameType,false)
            return game
        }
    }
}
