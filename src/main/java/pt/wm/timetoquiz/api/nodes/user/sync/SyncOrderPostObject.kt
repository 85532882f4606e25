/*
 * Builds the request body for syncing one order for a given user id and device. It keeps the
 * original IOrder in orderObj. In init, it also keeps the OrderPostObject that buildSingle makes
 * from that order, under the key order.
 */
package pt.wm.timetoquiz.api.nodes.user.sync

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.models.IOrder
import pt.wm.timetoquiz.api.nodes.post.DevicePostObject
import pt.wm.timetoquiz.api.nodes.post.OrderPostObject
import pt.wm.timetoquiz.api.nodes.post.PostData

class SyncOrderPostObject(
    language: String,
    orderObj: IOrder,
    userId: Long,
    device: DevicePostObject
) : PostData(language) {

    /**
     * Unlike the other fields, this one has no SerializedName.
     */
    internal var orderObj: IOrder

    @SerializedName("userId")
    internal var userId: Long

    @SerializedName("device")
    internal var device: DevicePostObject

    @SerializedName("order")
    internal var order: OrderPostObject

    init {
        this.orderObj = orderObj
        this.userId = userId
        this.device = device
        order = OrderPostObject.buildSingle(orderObj)
    }
}
