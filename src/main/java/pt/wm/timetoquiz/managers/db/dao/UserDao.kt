/*
 * Reads, inserts, updates and deletes user rows in UserDB. Insert replaces a row with a clashing
 * key, and getUser returns null for an unknown id.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import pt.wm.timetoquiz.managers.db.models.User

@Dao
interface UserDao {

    @Query("SELECT * FROM user WHERE id = (:id)")
    fun getUser(id: Long) : User?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    @Update
    fun update(user: User)

    @Delete
    fun delete(user: User)

    /**
     * Changes only the user row's id; userId columns in other tables are not rewritten by this
     * query.
     */
    @Query("UPDATE user SET id = (:newId) WHERE id = (:id)")
    fun updateId(newId: Long, id: Long)
}
