/*
 * Stores one user's stats per quiz in UserDB. getStat returns one row or null, insert replaces a
 * clashing row, and update changes a row by its key.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import pt.wm.timetoquiz.managers.db.models.UserQuizStats

@Dao
interface UserQuizStatsDao {

    /**
     * With no row for the pair, the result is null, so callers insert instead of update.
     */
    @Query("SELECT * FROM userQuizStats WHERE userId = (:userId) AND quizId = (:quizId) LIMIT 1")
    fun getStat(userId: Long, quizId: Long) : UserQuizStats?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userQuizStats: UserQuizStats)

    @Query("DELETE FROM userQuizStats WHERE 1 = 1")
    fun deleteAll()

    /**
     * Rows under other ids stay as they are; only -1 rows take the new userId.
     */
    @Query("UPDATE userQuizStats SET userId = (:userId) WHERE userId = -1")
    fun login(userId: Long)

    @Update
    fun update(userQuizStats: UserQuizStats)
}
