package pt.wm.timetoquiz.api.nodes.question.version

/**
 * Version reply: errorCode, errorMessage, log and data. Extra named values go to
 * additionalProperties, and its getter returns that map itself.
 */
class VersionObject {

    var log: MutableList<String> = mutableListOf()
    var errorCode: Int? = null
    var errorMessage: String? = null

    /**
     * The version payload; null when the reply carries none, so callers check errorCode first.
     */
    var data: VersionData? = null

    private val additionalProperties = HashMap<String, Any>()

    fun getAdditionalProperties(): Map<String, Any> {
        return this.additionalProperties
    }

    fun setAdditionalProperty(name: String, value: Any) {
        this.additionalProperties[name] = value
    }

}
