package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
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
     * This is a plain insert, not an update, so rows whose ids already exist fail on the primary
     * key conflict.
     */
    @Insert
    fun updateAll(categories: List<Category>)
}
