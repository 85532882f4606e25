/*
 * Saves a billing Purchase for a user as a Room order row and returns the stored row.
 */
package pt.wm.timetoquiz.managers.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.android.billingclient.api.Purchase

import pt.wm.timetoquiz.api.models.IOrder
import pt.wm.timetoquiz.supers.App

@Entity(tableName = "order")
class Order: IOrder {
    @PrimaryKey(autoGenerate = true) var id: Long = 0

    override var timestamp: Long = 0

    override var userId: Long = 0

    override var sku: String = ""

    override var orderId: String = ""

    override var token: String = ""

    companion object {
        fun create(userId: Long, purchase: Purchase): Order {
            val row = Order()
            row.orderId = purchase.orderId
            // purchaseTime is in milliseconds; dividing by 1000 stores seconds.
            row.timestamp = purchase.purchaseTime / 1000
            // Only the first SKU is kept, and first() throws if the list is empty.
            row.sku = purchase.skus.first()
            row.userId = userId
            row.token = purchase.purchaseToken
            // Reading back by the id insert returns gives the row with its generated key.
            return App.UserDB().orderDao().get(App.UserDB().orderDao().insert(row))!!
        }
    }
}
