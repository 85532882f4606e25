/*
 * Request body carrying one user id, which Gson writes under the JSON key "id".
 */
package pt.wm.timetoquiz.api.nodes.user.get

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

class GetUserPostObject(@SerializedName("id")
                        internal var userId: Long) : PostData(GlobalAPI.language())
