/*
 * Holds an error code and message, a FollowUserData payload and log lines; extra properties are
 * stored by name in additionalProperties.
 */
package pt.wm.timetoquiz.api.nodes.user.follow

class FollowUserObject {

    var errorCode: Int? = null
    var errorMessage: String? = null
    var data: FollowUserData? = null
    var log: List<String> = ArrayList()

    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

}
