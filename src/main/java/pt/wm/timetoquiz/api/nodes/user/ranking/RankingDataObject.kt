/*
 * Pairs a friends ranking with a global ranking, either possibly null, and collects any extra keys
 * in a map.
 */
package pt.wm.timetoquiz.api.nodes.user.ranking

class RankingDataObject {

    var friends :RankingArray? = null

    var global: RankingArray? = null

    private val additionalProperties = HashMap<String, Any>()

    fun getAdditionalProperties(): Map<String, Any> = additionalProperties

    fun setAdditionalProperty(name: String, value: Any) {
        this.additionalProperties[name] = value
    }
}
