/*
 * Copies each game's timestamp, user id, data and token into a post object, keeping list order;
 * the private constructor leaves build as the only way to create one.
 */
package pt.wm.timetoquiz.api.nodes.post

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.models.IGame

class GamesPostObject private constructor(
	@SerializedName("timestamp") internal var timestamp: Long?,
	@SerializedName("userId") internal var userId: Long?,
	@SerializedName("data") internal var data: String,
	@SerializedName("token") internal var token: String)
{

	companion object
	{
		fun build(games: List<IGame>): List<GamesPostObject>
		{

			// An empty input list yields an empty result.
			var items = ArrayList<GamesPostObject>()

			for (game in games)
			{
				val objectGame = GamesPostObject(game.timestamp, game.userId, game.data, game.token)
				items.add(objectGame)
			}

			return items
		}
	}
}
