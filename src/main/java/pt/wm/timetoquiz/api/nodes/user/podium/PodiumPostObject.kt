package pt.wm.timetoquiz.api.nodes.user.podium

import pt.wm.timetoquiz.api.nodes.user.ranking.RankingPostObject

/**
 * The user id and score are fixed at 0, so only the ranking type and page vary.
 */
class PodiumPostObject(rankingType: Int, page: Int) : RankingPostObject(0L, rankingType, 0L, page)
