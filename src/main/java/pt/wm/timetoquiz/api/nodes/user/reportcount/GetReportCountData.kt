package pt.wm.timetoquiz.api.nodes.user.reportcount

class GetReportCountData {

    /**
     * Stays null when the response omits it.
     */
    var count: Long? = null

    /**
     * Public and mutable; setting a name twice keeps the later value.
     */
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
