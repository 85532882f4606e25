/*
 * Records each change of a user's gold as a Room row in goldHistory, with its JSON payload
 * Base64-encoded into the change column and paired with a SHA-256 token. create builds the
 * payload, compares it with the user's latest entry, and inserts a new row only when it differs.
 * The hash and token are made as for games: a hash of the encoded bytes, then a hash of user id,
 * that hash and the timestamp.
 */
package pt.wm.timetoquiz.managers.db.models

import android.util.Base64

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

import pt.synotor.walkmebase.extended.JSONObject
import pt.wm.timetoquiz.api.models.IHistory
import org.json.JSONStringer
import pt.wm.timetoquiz.supers.App

@Entity(tableName = "goldHistory")
class GoldHistory: IHistory {
    @PrimaryKey(autoGenerate = true) var id: Long = 0

    override var timestamp: Long = 0

    @ColumnInfo(name = "change") override var data: String = ""

    override var userId: Long = -1

    override var token: String = ""

    companion object {
        fun create(userId: Long, previousGold: Long, gold: Long, promoCode: String="", comment: String="") {
            try {
                // change is the difference, so previousGold 100 and gold 150 store 50, and a drop
                // gives a negative value.
                val strData = JSONStringer().`object`()
                        .key("change").value(gold - previousGold)
                        .key("userId").value(userId)
                        .key("newGold").value(gold)
                        .key("previousGold").value(previousGold)
                        .key("promoCode").value(promoCode)
                        .key("comment").value(comment)
                        .endObject()
                        .toString()

                val timeStamp = System.currentTimeMillis() / 1000
                val base64Data = Base64.encode(strData.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                val strBase64 = String(base64Data, charset("UTF-8"))

                // Skip when the last entry already records this exact change
                val last = App.UserDB().goldHistoryDao().getLast(userId)
                // Comparing encoded strings works because the payload holds no timestamp, so
                // identical arguments produce identical Base64; the timestamp goes only into the
                // token.
                if (last == null || last.data != strBase64 || JSONObject(String(Base64.decode(last.data, Base64.NO_WRAP), charset("UTF-8"))).optLong("previousGold", 0) != previousGold) {
                    val md: MessageDigest = MessageDigest.getInstance("SHA-256")
                    md.reset()
                    val dataHash = String.format("%0${(md.digest(base64Data).size * 2)}X", BigInteger(1, md.digest(base64Data))).lowercase(Locale.ENGLISH)
                    md.reset()
                    val dataToken = String.format("%0${(md.digest("${userId}_${dataHash}_${timeStamp}".toByteArray(charset("UTF-8"))).size * 2)}X", BigInteger(1, md.digest("${userId}_${dataHash}_${timeStamp}".toByteArray(charset("UTF-8"))))).lowercase(Locale.ENGLISH)

                    val newHistory = GoldHistory()
                    //Save
                    newHistory.data = strBase64
                    newHistory.timestamp = timeStamp
                    newHistory.userId = userId
                    newHistory.token = dataToken
                    App.UserDB().goldHistoryDao().insert(newHistory)
                }
            } catch (e: Exception) {
                // Errors from JSON, hashing or the DAO are printed and swallowed, and create
                // returns nothing, so the caller cannot tell whether a row was written.
                e.printStackTrace()
            }
        }
    }
}
