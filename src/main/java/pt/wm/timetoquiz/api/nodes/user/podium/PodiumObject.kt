package pt.wm.timetoquiz.api.nodes.user.podium

/**
 * Podium reply. errorCode stays null when the reply omits it.
 */
class PodiumObject {

    var errorCode: Int? = null
    var errorMessage: String? = null

    /**
     * The weekly podiums; null when the reply carries none.
     */
    var data: PodiumData? = null
    var log: List<String> = ArrayList()

    /**
     * Public and mutable; setting a name twice keeps the later value.
     */
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

}
