/*
 * Turns each history record into a post object that holds its timestamp, user id, data and token,
 * in input order; build is the only way in, as the constructor is private.
 */
package pt.wm.timetoquiz.api.nodes.post

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.models.IHistory

class HistoryPostObject private constructor(
	@SerializedName("timestamp") internal var timestamp: Long?,
	@SerializedName("userId") internal var userId: Long?,
	@SerializedName("data") internal var data: String,
	@SerializedName("token") internal var token: String)
{

	companion object
	{
		fun build(histories: List<IHistory>): List<HistoryPostObject>
		{

			// Empty input gives an empty list.
			var items = ArrayList<HistoryPostObject>()

			for (history in histories)
			{
				val objectHistory = HistoryPostObject(history.timestamp, history.userId, history.data, history.token)
				items.add(objectHistory)
			}

			return items
		}
	}
}
