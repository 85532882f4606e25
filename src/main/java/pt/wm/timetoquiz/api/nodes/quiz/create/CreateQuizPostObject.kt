/*
 * Open request body for creating a quiz. Gson writes the user id, name, image, category, theme,
 * question changes and optional limits, end date, access code, active flag and type under their
 * JSON names. The language is taken from GlobalAPI.language() when the object is built.
 */
package pt.wm.timetoquiz.api.nodes.quiz.create

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

/**
 * Defaults are an empty image, theme -1 and null for every optional limit.
 */
open class CreateQuizPostObject(@SerializedName("id") internal var userId: Long, @SerializedName("name") internal var name: String, @SerializedName("image") internal var image: String? = "", @SerializedName("category") internal var category: Long, @SerializedName("theme") internal var theme: Long? = -1, @SerializedName("questions") internal var questions: List<APIQuestionChange>, @SerializedName("numberOfQuestions") internal var numberOfQuestions: Long? = null, @SerializedName("numberOfGamesPerUser") internal var numberOfGamesPerUser: Long? = null, @SerializedName("endDate") internal var endDate: Long? = null, @SerializedName("accessCode") internal var accessCode: String? = null, @SerializedName("active") internal var active: String? = null, @SerializedName("type") internal var type: String? = null): PostData(GlobalAPI.language())
