/*
 * Request body that sends the user id under the JSON name "id" and passes the language to
 * PostData.
 */
package pt.wm.timetoquiz.api.nodes.question.version

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.nodes.post.PostData

class VersionPostObject(language: String, @SerializedName("id") var userId: Long): PostData(language)
