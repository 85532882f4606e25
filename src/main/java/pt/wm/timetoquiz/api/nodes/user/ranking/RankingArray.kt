/*
 * Holds one ranking list: the user count, the caller's position, a top list and a rest list of
 * entries, and any extra keys kept in a map.
 */
package pt.wm.timetoquiz.api.nodes.user.ranking

class RankingArray {
    var numberOfUsers: Int? = null

    var userPosition: Int? = null

    var top: MutableList<RankingSimpleUser> = ArrayList()

    var rest: MutableList<RankingSimpleUser> = ArrayList()

    private val additionalProperties = HashMap<String, Any>()

    fun getAdditionalProperties(): Map<String, Any> = additionalProperties

    fun setAdditionalProperty(name: String, value: Any) {
        this.additionalProperties[name] = value
    }
}
