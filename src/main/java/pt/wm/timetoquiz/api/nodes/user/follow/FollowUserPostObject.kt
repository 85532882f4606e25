/*
 * Request body naming a user and an opponent with an isFollow flag that defaults to false; the
 * language goes to PostData, and platform is written under the JSON key "deviceOS", defaulting to
 * "Android".
 */
package pt.wm.timetoquiz.api.nodes.user.follow

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.nodes.post.PostData

class FollowUserPostObject(language: String, @SerializedName("userId")
                           internal var userId: Long?,
                           @SerializedName("opponentId")
                            internal var opponentId: Long?,
                           @SerializedName("isFollow")
                            internal var isFollow: Boolean = false,
                           @SerializedName("deviceOS")
                           internal var platform: String = "Android"): PostData(language)
