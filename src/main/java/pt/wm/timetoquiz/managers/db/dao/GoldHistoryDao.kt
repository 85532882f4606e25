/*
 * Keeps gold history rows in UserDB, listed oldest first. Insert replaces any row with a clashing
 * key, and deleteAll clears every row.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import pt.wm.timetoquiz.managers.db.models.GoldHistory

@Dao
interface GoldHistoryDao {

    @Query("SELECT * FROM goldHistory ORDER By timestamp ASC")
    fun getGoldHistory() : List<GoldHistory>

    /**
     * Rows under -1 count for every user. With rows at timestamp 5 (userId 3) and 9 (userId -1),
     * getLast(3) returns the one at 9.
     */
    @Query("SELECT * FROM goldHistory WHERE userId = (:userId) OR userId = -1 ORDER BY timestamp DESC LIMIT 1")
    fun getLast(userId: Long) : GoldHistory?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(goldHistory: GoldHistory)

    @Query("DELETE FROM goldHistory WHERE 1 = 1")
    fun deleteAll()
}
