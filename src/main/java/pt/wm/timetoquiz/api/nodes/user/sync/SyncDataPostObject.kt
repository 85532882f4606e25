/*
 * Builds the request body for a full user sync. User, device and extra info are stored as given,
 * and the language is passed to PostData. Games, history and orders are converted from their model
 * interfaces into post objects by each type's build function. Question likes are converted, with
 * getQuestion passed along, only when shouldSendAdditionalData is true; otherwise likes stays
 * null.
 */
package pt.wm.timetoquiz.api.nodes.user.sync

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.models.IGame
import pt.wm.timetoquiz.api.models.IHistory
import pt.wm.timetoquiz.api.models.IOrder
import pt.wm.timetoquiz.api.models.IQuestionAPI
import pt.wm.timetoquiz.api.models.IQuestionRating
import pt.wm.timetoquiz.api.nodes.post.DevicePostObject
import pt.wm.timetoquiz.api.nodes.post.GamesPostObject
import pt.wm.timetoquiz.api.nodes.post.HistoryPostObject
import pt.wm.timetoquiz.api.nodes.post.OrderPostObject
import pt.wm.timetoquiz.api.nodes.post.PostData
import pt.wm.timetoquiz.api.nodes.post.UserPostObject
import pt.wm.timetoquiz.api.nodes.user.stats.LikeInnerPostObject

class SyncDataPostObject(
    shouldSendAdditionalData: Boolean,
    language: String,
    user: UserPostObject,
    device: DevicePostObject,
    games: List<IGame>,
    history: List<IHistory>,
    orders: List<IOrder>,
    questionLikes: List<IQuestionRating>,
    getQuestion: (Long) -> IQuestionAPI?,
    extraInfo: String?
) : PostData(language) {

    @SerializedName("user")
    internal var user: UserPostObject

    @SerializedName("device")
    internal var device: DevicePostObject

    @SerializedName("games")
    internal var games: List<GamesPostObject>

    @SerializedName("history")
    internal var history: List<HistoryPostObject>

    @SerializedName("orders")
    internal var orders: List<OrderPostObject>

    /**
     * Serialized under the key extra, not extraInfo.
     */
    @SerializedName("extra")
    internal var extraInfo: String?

    @SerializedName("likes")
    internal var likes: List<LikeInnerPostObject>? = null

    init {
        this.user = user
        this.device = device
        this.games = GamesPostObject.build(games)
        this.history = HistoryPostObject.build(history)
        this.orders = OrderPostObject.build(orders)
        this.extraInfo = extraInfo

        // The likes declaration sits above this block, so its null initializer has already run. If
        // that declaration moved below init, it would reset likes to null after it was built here.
        if (shouldSendAdditionalData) {
            likes = LikeInnerPostObject.build(
                questionLikes,
                getQuestion
            )
        }
    }
}
