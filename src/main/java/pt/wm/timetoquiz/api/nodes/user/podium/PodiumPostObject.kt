package pt.wm.timetoquiz.api.nodes.user.podium

import pt.wm.timetoquiz.api.nodes.user.ranking.RankingPostObject

/**
 * Both ids are fixed at 0, so only page and pageSize vary.
 */
class PodiumPostObject(page: Int, pageSize: Int) : RankingPostObject(0L, page, 0L, pageSize)
