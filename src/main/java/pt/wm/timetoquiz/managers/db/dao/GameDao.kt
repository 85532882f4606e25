/*
 * Stores game rows in UserDB. It lists games oldest first, returns the new row id on insert,
 * clears every game, and reassigns games saved under user id -1.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import pt.wm.timetoquiz.managers.db.models.Game

@Dao
interface GameDao {

    @Query("SELECT * FROM game ORDER By timestamp ASC")
    fun getAll() : List<Game>

    @Query("DELETE FROM game WHERE 1 = 1")
    fun deleteAll()

    @Insert
    fun insert(game: Game) : Long

    @Update
    fun update(game: Game)

    /**
     * Only rows still at -1 change, so a second call with another id moves nothing already moved.
     */
    @Query("UPDATE game SET userId = (:userId) WHERE userId = -1")
    fun login(userId: Long)
}
