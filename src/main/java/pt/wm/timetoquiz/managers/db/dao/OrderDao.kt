/*
 * Stores order rows in UserDB. Orders are looked up by id or listed oldest first, and orders saved
 * under user id -1 can be moved to a real user.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import pt.wm.timetoquiz.managers.db.models.Order

@Dao
interface OrderDao {

    @Query("SELECT * FROM `order` WHERE id = (:id)")
    fun get(id: Long) : Order?

    @Query("SELECT * FROM `order` ORDER By timestamp ASC")
    fun getOrders() : List<Order>

    /**
     * REPLACE deletes a row with a clashing key before inserting, and the returned value is the
     * new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(order: Order): Long

    @Query("DELETE FROM `order` WHERE 1 = 1")
    fun deleteAll()

    /**
     * Rows already assigned to another user keep their userId.
     */
    @Query("UPDATE `order` SET userId = (:userId) WHERE userId = -1")
    fun login(userId: Long)
}
