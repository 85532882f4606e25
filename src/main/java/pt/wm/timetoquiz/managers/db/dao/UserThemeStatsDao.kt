/*
 * Stores one user's stats per theme in UserDB. getStat returns one row or null. Insert replaces a
 * clashing row, and update changes a row by its key.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import pt.wm.timetoquiz.managers.db.models.UserThemeStats

@Dao
interface UserThemeStatsDao {

    /**
     * Both userId and themeId must match, and LIMIT 1 keeps one row if several match.
     */
    @Query("SELECT * FROM userThemeStats WHERE userId = (:userId) AND themeId = (:themeId) LIMIT 1")
    fun getStat(userId: Long, themeId: Long) : UserThemeStats?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userThemeStats: UserThemeStats)

    @Query("DELETE FROM userThemeStats WHERE 1 = 1")
    fun deleteAll()

    /**
     * Only -1 rows change, so calling it again with another id moves nothing already assigned.
     */
    @Query("UPDATE userThemeStats SET userId = (:userId) WHERE userId = -1")
    fun login(userId: Long)

    /**
     * Matches by primary key; a row not yet stored is ignored rather than inserted.
     */
    @Update
    fun update(userThemeStats: UserThemeStats)
}
