/*
 * Loads one ranking list or podium from the user API on a background coroutine and reports it to a
 * delegate on the main thread. load() picks loadPodium or loadRanking by rankingType. Each of
 * those starts api.ranking(this) and polls every 100 ms until a listener callback sets
 * finishedLoading or the coroutine is cancelled. The callbacks store the reply in rankingResult or
 * podiumResult, and maintenanceWarning marks that a failure should be reported as maintenance. The
 * resulting status code decides whether onRankingError is raised before the type-specific delegate
 * callback.
 */
package pt.wm.timetoquiz.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.api.interfaces.APIRankingLoadListener
import pt.wm.timetoquiz.api.nodes.user.podium.PodiumData
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingArray

/**
 * The overridden listener properties are exposed for the API call to read; compareTime is not used
 * here except to be passed back unchanged to each delegate callback.
 */
class RankingTask(private val delegate: RankingTaskDelegate?, override val objectId: Long, override val rankingType: Int, override val score: Long, override val scoreWeek: Long, override val scoreDay: Long, private val compareTime: Long) : APIRankingLoadListener {
    /**
     * Set by either load-finish callback to end the polling loop, and never reset, so a second
     * load() on the same instance does not wait for a new reply.
     */
    private var finishedLoading = false
    /**
     * Read only when no result arrived or the coroutine was cancelled, where it turns
     * GENERAL_ERROR into MAINTENANCE.
     */
    private var maintenance = false

    /**
     * Always 0, so the listener always reports page 0.
     */
    override val page: Int = 0
    private var rankingResult: RankingArray? = null
    private var podiumResult: PodiumData? = null

    interface RankingTaskDelegate {
        fun onRankingDayLoaded(compareTime: Long, rankingResult: RankingArray?)
        fun onRankingWeekLoaded(compareTime: Long, rankingResult: RankingArray?)
        fun onRankingAllLoaded(compareTime: Long, rankingResult: RankingArray?)
        fun onPodiumWeekLoaded(compareTime: Long, podiumResult: PodiumData?)
        fun onPodiumDayLoaded(compareTime: Long, podiumResult: PodiumData?)
        fun onRankingError(errorCode: Int, rankingType: Int)
    }

    companion object {

    }
    fun load() {
        GlobalScope.launch(Dispatchers.IO) {
            // Both podium types go through loadPodium; every other value, including an unlisted
            // one, goes through loadRanking.
            val result = when(rankingType) {
                UserAPI.LOAD_PODIUM_WEEK, UserAPI.LOAD_PODIUM_DAY -> loadPodium(this)
                else -> loadRanking(this)
            }
            withContext(Dispatchers.Main) {
                delegate?.let {
                    // After onRankingError the matching loaded callback below still runs, with
                    // whatever result was stored, which may be null.
                    if(result != ErrorCode.SUCCESS.value()) {
                        it.onRankingError(result, rankingType)
                    }
                    // LOAD_MONTH is delivered through onRankingAllLoaded just like LOAD_ALWAYS; a
                    // type not listed here gets no loaded callback at all.
                    when (rankingType) {
                        UserAPI.LOAD_ALWAYS -> it.onRankingAllLoaded(compareTime, rankingResult)
                        UserAPI.LOAD_WEEK -> it.onRankingWeekLoaded(compareTime, rankingResult)
                        UserAPI.LOAD_PODIUM_WEEK -> it.onPodiumWeekLoaded(compareTime, podiumResult)
                        UserAPI.LOAD_DAY -> it.onRankingDayLoaded(compareTime, rankingResult)
                        UserAPI.LOAD_PODIUM_DAY -> it.onPodiumDayLoaded(compareTime, podiumResult)
                        UserAPI.LOAD_MONTH -> it.onRankingAllLoaded(compareTime, rankingResult)
                    }
                }
            }
        }
    }

    private fun loadPodium(coroutineScope: CoroutineScope): Int {
        try {
            val api = UserAPI.api()
            api.ranking(this)
            // The callbacks below do not take this lock, so they can still set finishedLoading
            // while this loop holds it.
            synchronized(this) {
                // Poll until the API callback arrives or the coroutine is cancelled
                while (!finishedLoading && coroutineScope.isActive) {
                    try {
                        Thread.sleep(100)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            val podium = podiumResult
            // For example, if maintenanceWarning was called and no podium arrived, this returns
            // the MAINTENANCE code; with no warning it returns GENERAL_ERROR.
            if (!coroutineScope.isActive || podium == null) {
                return if (maintenance) {
                    ErrorCode.MAINTENANCE
                } else {
                    ErrorCode.GENERAL_ERROR
                }.value()
            }
            podium.podiums
            return ErrorCode.SUCCESS.value()
        } catch (e: Exception) {
            e.printStackTrace()
            return ErrorCode.GENERAL_ERROR.value()
        }
    }

    private fun loadRanking(coroutineScope: CoroutineScope): Int {
        try {
            val api = UserAPI.api()
            api.ranking(this)
            synchronized(this) {
                // Poll until the API callback arrives or the coroutine is cancelled
                while (!finishedLoading && coroutineScope.isActive) {
                    try {
                        Thread.sleep(100)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            val ranking = rankingResult
            // A cancelled coroutine counts as a failure even if a ranking was already stored.
            if (!coroutineScope.isActive || ranking == null) {
                return if (maintenance) {
                    ErrorCode.MAINTENANCE
                } else {
                    ErrorCode.GENERAL_ERROR
                }.value()
            }
            return ErrorCode.SUCCESS.value()
        } catch (e: Exception) {
            e.printStackTrace()
            return ErrorCode.GENERAL_ERROR.value()
        }
    }

    /**
     * The result is stored before finishedLoading is set, because loadRanking reads rankingResult
     * right after its loop exits.
     */
    override fun onRankingLoadFinish(rankingResult: RankingArray?) {
        this.rankingResult = rankingResult
        finishedLoading = true
    }

    override fun onPodiumLoadFinish(podiumResult: PodiumData?) {
        this.podiumResult = podiumResult
        finishedLoading = true
    }

    /**
     * Does not end the wait by itself; only a load-finish callback or cancellation does.
     */
    override fun maintenanceWarning() {
        maintenance = true
    }
}
