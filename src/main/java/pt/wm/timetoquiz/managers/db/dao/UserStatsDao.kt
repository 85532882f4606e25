/*
 * Stores a user's overall stats in UserDB, one row read per userId. Insert replaces a clashing row
 * and update matches by key.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import pt.wm.timetoquiz.managers.db.models.UserStats

@Dao
interface UserStatsDao {

    /**
     * With several rows for the user, LIMIT 1 returns one of them; with none it returns null.
     */
    @Query("SELECT * FROM userStats WHERE userId = (:userId) LIMIT 1")
    fun getStat(userId: Long) : UserStats?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userStats: UserStats)

    @Query("DELETE FROM userStats WHERE 1 = 1")
    fun deleteAll()

    /**
     * Moves stats saved under -1 onto the given user; rows already under any other id stay.
     */
    @Query("UPDATE userStats SET userId = (:userId) WHERE userId = -1")
    fun login(userId: Long)

    @Update
    fun update(userStats: UserStats)
}
