/*
 * Holds a listing response: the quizzes, a search token, whether more pages exist and a map of
 * extra properties.
 */
package pt.wm.timetoquiz.api.nodes.quiz.list

import pt.wm.timetoquiz.managers.db.models.Quiz

class QuizArray {
	var quizList: List<Quiz>? = null
	var searchToken = ""
	var hasMore = true

	private val additionalProperties = HashMap<String, Any>()

	/**
	 * Returns the backing map itself, so later setAdditionalProperty calls show up in it.
	 */
	fun getAdditionalProperties(): Map<String, Any> {
		return this.additionalProperties
	}

	fun setAdditionalProperty(name: String, value: Any) {
		this.additionalProperties[name] = value
	}
}
