/*
 * Request body for editing a whole quiz: it takes every CreateQuizPostObject field and adds only
 * the target quiz id, serialized as "quizId".
 */
package pt.wm.timetoquiz.api.nodes.quiz.edit

import com.google.gson.annotations.SerializedName
import pt.wm.timetoquiz.api.nodes.quiz.create.APIQuestionChange
import pt.wm.timetoquiz.api.nodes.quiz.create.CreateQuizPostObject

/**
 * The defaults declared here are an empty description, themeId -1 and null for the optional
 * settings; all of them go straight to the parent constructor.
 */
open class EditQuizPostObject(userId: Long, @SerializedName("quizId")
internal var quizId: Long, name: String, description: String? = "", categoryId: Long, themeId: Long? = -1, questions: List<APIQuestionChange>, difficulty: Long? = null,
						 timeLimit: Long? = null, questionCount: Long? = null, tags: String? = null, image: String? = null, color: String? = null) :
		CreateQuizPostObject(userId, name, description, categoryId, themeId, questions, difficulty, timeLimit, questionCount, tags, image, color)
