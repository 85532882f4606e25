/*
 * Request body for editing one question; Gson sends the user id under the key "id", along with the
 * question id and its change.
 */
package pt.wm.timetoquiz.api.nodes.quiz.edit

import com.google.gson.annotations.SerializedName
import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData
import pt.wm.timetoquiz.api.nodes.quiz.create.APIQuestionChange

/**
 * GlobalAPI.language() is read once, each time an instance is built.
 */
open class EditQuestionPostObject(@SerializedName("id")
									 internal var userId: Long, @SerializedName("questionId")
									 internal var questionId: Long, @SerializedName("change")
									 internal var change: APIQuestionChange) : PostData(GlobalAPI.language()) {

}
