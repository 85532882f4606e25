/*
 * Holds a sync reply: an error code and message, the synced SyncData, and a log that starts as an
 * empty list rather than null. Names that match no field can go into a side map.
 */
package pt.wm.timetoquiz.api.nodes.user.sync

class SyncObject : Any() {

    var errorCode: Int? = null

    var errorMessage: String? = null

    var data: SyncData? = null

    var log: List<String> = ArrayList()

    private val additionalProperties: HashMap<String, Any> = HashMap()

    fun getAdditionalProperties(): Map<String, Any> {
        return additionalProperties
    }

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
