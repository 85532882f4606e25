/*
 * Stores podium rows in UserDB. Podiums are read per user by id order, by user and timestamp, or
 * by id alone, and insert replaces a clashing row and returns its row id.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import pt.wm.timetoquiz.managers.db.models.Podium

@Dao
interface PodiumDao {

    @Query("SELECT * FROM podium WHERE userId = (:userId) ORDER BY id ASC")
    fun getAll(userId: Long) : List<Podium>

    /**
     * If several rows share the user and timestamp, LIMIT 1 returns just one of them; no match
     * gives null.
     */
    @Query("SELECT * FROM podium WHERE userId = (:userId) AND timestamp = (:timestamp) LIMIT 1")
    fun get(userId: Long, timestamp: Long) : Podium?

    @Query("SELECT * FROM podium WHERE id = (:podiumId) LIMIT 1")
    fun get(podiumId: Long) : Podium?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(podium: Podium) : Long

    /**
     * Deletes the row whose primary key equals the given podium's; other fields are not compared.
     */
    @Delete
    fun delete(podium: Podium)

    /**
     * The always-true condition removes every podium for every user.
     */
    @Query("DELETE FROM podium WHERE 1 = 1")
    fun deleteAll()
}
