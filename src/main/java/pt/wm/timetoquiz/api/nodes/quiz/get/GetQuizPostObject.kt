/*
 * Request body for fetching one quiz for a user, optionally with a rating and an edit flag.
 */
package pt.wm.timetoquiz.api.nodes.quiz.get

import com.google.gson.annotations.SerializedName
import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

/**
 * Unless set, rating is -1 and isEdit is the string "no", not a boolean.
 */
class GetQuizPostObject(@SerializedName("id")
						internal var userId: Long, @SerializedName("quizId")
						internal var quizId: Long, @SerializedName("rating")
						internal var rating: Long = -1, @SerializedName("isEdit")
						internal var isEdit: String = "no") : PostData(GlobalAPI.language())
