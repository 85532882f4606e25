/*
 * Callback contract for ranking loads. The implementer supplies the scores, page, object id and
 * ranking type, and receives the podium or ranking result plus a maintenance warning.
 */
package pt.wm.timetoquiz.api.interfaces

import pt.wm.timetoquiz.api.nodes.user.podium.PodiumData
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingArray

interface APIRankingLoadListener {

    val score: Long

    val scoreWeek: Long

    val scoreDay: Long

    val page: Int

    val objectId: Long

    val rankingType: Int

    fun maintenanceWarning()

    /**
     * The response may be null.
     */
    fun onPodiumLoadFinish(response: PodiumData?)

    fun onRankingLoadFinish(response: RankingArray?)
}
