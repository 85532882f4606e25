/*
 * Reads and batch writes theme rows in DB. themesForCategory treats categories as comma-separated
 * text and matches the id only as a whole entry. For id 12 it matches "12", "3,12,7", "12,7" and
 * "3,12", but not "112" or "3,120".
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import pt.wm.timetoquiz.managers.db.models.Theme

@Dao
interface ThemeDao {

    @Query("SELECT * FROM theme ORDER By name ASC")
    fun getAll() : List<Theme>

    @Query("SELECT * FROM theme WHERE id = (:id)")
    fun get(id: Long) : Theme?

    @Query("SELECT * FROM theme WHERE categories = (:categoryId) OR categories LIKE '%,' || :categoryId || ',%' OR categories LIKE '' || :categoryId || ',%' OR categories LIKE '%,' || :categoryId || ''")
    fun themesForCategory(categoryId: Long) : List<Theme>

    @Insert
    fun insertAll(themes: List<Theme>)

    @Update
    fun updateAll(themes: List<Theme>)
}
