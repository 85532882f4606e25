/*
 * Holds a log list, an optional error code and message, and any extra keys collected through
 * setAdditionalProperty.
 */
package pt.wm.timetoquiz.api.nodes.user.recoverpassword

class RecoverObject {
    var log: List<String> = ArrayList()

    var errorCode: Int? = null

    var errorMessage: String? = null

    private val additionalProperties = HashMap<String, Any>()

    fun getAdditionalProperties(): Map<String, Any> = additionalProperties

    fun setAdditionalProperty(name: String, value: Any) {
        this.additionalProperties[name] = value
    }
}
