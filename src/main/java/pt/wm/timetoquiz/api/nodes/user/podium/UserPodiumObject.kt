package pt.wm.timetoquiz.api.nodes.user.podium

/**
 * Reply for the user's podiums. errorCode stays null when absent.
 */
class UserPodiumObject {

    var errorCode: Int? = null
    var errorMessage: String? = null

    /**
     * Holds the user's podiums as a raw JSON string; null when the reply carries none.
     */
    var data: UserPodiumHolder? = null
    var log: List<String> = ArrayList()

    /**
     * Public and mutable, so callers can write to it directly; a repeated name overwrites.
     */
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

}
