package pt.wm.timetoquiz.api.nodes.user.follow

class FollowUserData {

    /**
     * Null when the response has no friends field, apart from an empty list.
     */
    var friends: List<Long>? = null  // The list of friend's user IDs that are friends.

    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
