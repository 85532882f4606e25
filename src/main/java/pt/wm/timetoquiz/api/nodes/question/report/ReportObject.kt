/*
 * Mutable holder for log lines, an optional error code and message, and a map of extra named
 * values.
 */
package pt.wm.timetoquiz.api.nodes.question.report

class ReportObject {

    var log: MutableList<String> = mutableListOf()
    var errorCode: Int? = null
    var errorMessage: String? = null
    private val additionalProperties = HashMap<String, Any>()

    fun getAdditionalProperties(): Map<String, Any> {
        return this.additionalProperties
    }

    fun setAdditionalProperty(name: String, value: Any) {
        // Setting a name that is already present replaces its earlier value.
        this.additionalProperties[name] = value
    }

}
