package pt.wm.timetoquiz.api.nodes.user.stats

/**
 * The response to a user question stats update: error info and log
 */
class QuestionStatsObject {
    var errorCode: Int? = null
    var errorMessage: String? = null
    var log: List<String> = ArrayList()

    /**
     * Holds response fields that have no matching property here.
     */
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
