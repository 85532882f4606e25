/*
 * Maps orders to post objects carrying timestamp, user id, sku, order id and token. build converts
 * a whole list in order and buildSingle converts one order, both through the private constructor.
 */
package pt.wm.timetoquiz.api.nodes.post

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.models.IOrder

/**
 * userId is non-null here while timestamp may be null.
 */
class OrderPostObject  private constructor(
	@SerializedName("timestamp") internal var timestamp: Long?,
	@SerializedName("userId") internal var userId: Long,
	@SerializedName("sku") internal var sku: String,
	@SerializedName("orderId") internal var orderId: String,
	@SerializedName("token") internal var token: String )
{

	companion object
	{
		fun build(orders: List<IOrder>): List<OrderPostObject>
		{

			var items = ArrayList<OrderPostObject>()

			for (order in orders)
			{
				val objectOrder = OrderPostObject(order.timestamp, order.userId, order.sku, order.orderId, order.token)
				items.add(objectOrder)
			}

			return items
		}

		fun buildSingle(order:IOrder):OrderPostObject
		{
			return OrderPostObject(order.timestamp, order.userId, order.sku, order.orderId, order.token)
		}
	}
}
