/*
 * One podium entry in a ranking list: a number and up to three RankingSimpleUser places, each of
 * which may be null.
 */
package pt.wm.timetoquiz.api.nodes.user.podium

import pt.wm.timetoquiz.api.interfaces.APIRankingItem
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingSimpleUser

class PodiumItem : APIRankingItem {

    var number: Long? = null
    var firstPlace: RankingSimpleUser? = null
    var secondPlace: RankingSimpleUser? = null
    var thirdPlace: RankingSimpleUser? = null

    override var section: Int = 0
    override var listPosition: Int = 0

    val additionalProperties: MutableMap<String, Any> = HashMap()

    /**
     * Always returns RANKING_TYPE.USER, whatever the places hold; section and listPosition start
     * at 0 until they are set.
     */
    override val type: APIRankingItem.RANKING_TYPE
        get() = APIRankingItem.RANKING_TYPE.USER

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
