package pt.wm.timetoquiz.api.nodes.quiz.get

import pt.wm.timetoquiz.managers.db.models.Question

/**
 * Wraps one edited Question with the number of reports still open on it; both stay null when the
 * response lacks them.
 */
class QuestionHolder {
	var question: Question? = null
	var reportCount: Long? = null

	/**
	 * Extra named values. A repeated name replaces the earlier one, and the getter returns this
	 * map itself.
	 */
	private val additionalProperties = HashMap<String, Any>()

	fun getAdditionalProperties(): Map<String, Any> {
		return this.additionalProperties
	}

	fun setAdditionalProperty(name: String, value: Any) {
		this.additionalProperties[name] = value
	}
}
