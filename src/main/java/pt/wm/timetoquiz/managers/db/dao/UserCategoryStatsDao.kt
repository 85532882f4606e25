/*
 * Stores one user's stats per category in UserDB. getStat returns one row or null. Insert replaces
 * a clashing row, and update changes a row by its key.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import pt.wm.timetoquiz.managers.db.models.UserCategoryStats

@Dao
interface UserCategoryStatsDao {

    /**
     * LIMIT 1 picks a single row if more than one share the user and category.
     */
    @Query("SELECT * FROM userCategoryStats WHERE userId = (:userId) AND categoryId = (:categoryId) LIMIT 1")
    fun getStat(userId: Long, categoryId: Long) : UserCategoryStats?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userCategoryStats: UserCategoryStats)

    @Query("DELETE FROM userCategoryStats WHERE 1 = 1")
    fun deleteAll()

    /**
     * Only rows under -1 move, so stats a user already had under a real id are left as they were.
     */
    @Query("UPDATE userCategoryStats SET userId = (:userId) WHERE userId = -1")
    fun login(userId: Long)

    /**
     * A row whose key is not stored is ignored rather than inserted.
     */
    @Update
    fun update(userCategoryStats: UserCategoryStats)
}
