/*
 * Holds podium data as one string, empty by default, and stores extra properties by name.
 */
package pt.wm.timetoquiz.api.nodes.user.podium

class UserPodiumHolder {

    var podiums: String = ""

    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
