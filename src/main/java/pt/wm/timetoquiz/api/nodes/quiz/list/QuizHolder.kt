/*
 * Wraps one quiz, which stays null until set, plus a name-to-value map of extra properties.
 */
package pt.wm.timetoquiz.api.nodes.quiz.list

import pt.wm.timetoquiz.managers.db.models.Quiz

class QuizHolder {
	var quiz: Quiz? = null

	private val additionalProperties = HashMap<String, Any>()

	fun getAdditionalProperties(): Map<String, Any> {
		return this.additionalProperties
	}

	/**
	 * Reusing a name replaces its earlier value.
	 */
	fun setAdditionalProperty(name: String, value: Any) {
		this.additionalProperties[name] = value
	}
}
