/*
 * Holds one user reply: error code and message, the user, log lines and extra named values.
 */
package pt.wm.timetoquiz.api.nodes.user.get

import pt.wm.timetoquiz.managers.db.models.User

class GetUserObject {

    var errorCode: Int? = null
    var errorMessage: String? = null

    /**
     * The requested user; null when the reply carries none.
     */
    var data: User? = null
    var log: List<String> = ArrayList()

    /**
     * Public and mutable, so it can change without going through setAdditionalProperty.
     */
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

}
