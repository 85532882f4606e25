/*
 * Reads and writes category rows in DB: all by name, one by id or null, plus batch insert or
 * update. Insert uses Room's default abort strategy, so a clashing key throws.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import pt.wm.timetoquiz.managers.db.models.Category

@Dao
interface CategoryDao {

    @Query("SELECT * FROM category ORDER By name ASC")
    fun getAll() : List<Category>

    @Query("SELECT * FROM category WHERE id = (:id)")
    fun get(id: Long) : Category?

    @Insert
    fun insertAll(categories: List<Category>)

    /**
     * Rows are matched by primary key; categories whose key is not stored are skipped without
     * error.
     */
    @Update
    fun updateAll(categories: List<Category>)
}
