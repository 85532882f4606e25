/*
 * Holds one user's synced profile as nullable fields, with a photo map and a list of SyncStat
 * records. Names that match no field can be kept in a side map.
 */
package pt.wm.timetoquiz.api.nodes.user.sync

class SyncData : Any() {

    var authId: String? = null

    var authPicture: String? = null

    var authType: String? = null

    var boughtStarterPack: String? = null

    var country: String? = null

    var extra: String? = null

    var goldBars: Long? = null

    var id: Long? = null

    var isPremium: String? = null

    var isVip: String? = null

    var name: String? = null

    var photo: HashMap<String, Any>? = null

    var stats: List<SyncStat>? = null

    var status: String? = null

    private val additionalProperties: HashMap<String, Any> = HashMap()

    /**
     * Returns the backing map itself, typed read-only, so later setAdditionalProperty calls show
     * through it, and a repeated name replaces the earlier value.
     */
    fun getAdditionalProperties(): Map<String, Any> {
        return additionalProperties
    }

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
