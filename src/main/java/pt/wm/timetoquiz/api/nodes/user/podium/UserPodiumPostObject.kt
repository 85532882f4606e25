/*
 * Request body with one user id, written under the JSON key "id", and the language from
 * GlobalAPI.language().
 */
package pt.wm.timetoquiz.api.nodes.user.podium

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

class UserPodiumPostObject(@SerializedName("id")
                      internal var userId: Long) : PostData(GlobalAPI.language())
