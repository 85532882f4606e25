/*
 * Stores a user's podium placement as a Room row; create turns a JSON object into a row.
 */
package pt.wm.timetoquiz.managers.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey

import org.json.JSONObject

import pt.wm.timetoquiz.supers.App

@Entity(tableName = "podium")
class Podium {
    @PrimaryKey(autoGenerate = true) var id: Long = 0
    var position: Int = 0
    var timestamp: Long = 0
    var userId: Long = 0

    fun insert(): Podium {
        // Returns the row read back by its generated id, not this instance.
        return App.UserDB().podiumDao().get(App.UserDB().podiumDao().insert(this))!!
    }

    fun delete() {
        App.UserDB().podiumDao().delete(this)
    }

    companion object {
        fun create(json: JSONObject): Podium {
            // An existing row for the same userId and timestamp is returned as stored, even if the
            // JSON gives a different position.
            var podium = App.UserDB().podiumDao().get(json.getLong("userId"), json.getLong("timestamp"))
            if (podium == null) {
                podium = Podium()
                podium.position = json.getInt("position")
                podium.timestamp = json.getLong("timestamp")
                podium.userId = json.getLong("userId")

                podium = podium.insert()
            }
            return podium
        }
    }
}
