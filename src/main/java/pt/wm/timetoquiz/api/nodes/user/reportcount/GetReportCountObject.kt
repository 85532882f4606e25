package pt.wm.timetoquiz.api.nodes.user.reportcount

/**
 * Report count reply. errorCode stays null when absent.
 */
class GetReportCountObject {

    var errorCode: Int? = null
    var errorMessage: String? = null

    /**
     * The count of the user's reported questions; null when the reply carries none.
     */
    var data: GetReportCountData? = null
    var log: List<String> = ArrayList()

    /**
     * Public and mutable, so callers can write to it directly; a repeated name overwrites.
     */
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

}
