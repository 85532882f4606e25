/*
 * Keeps a shared in-memory cache of quizzes that is filled from the server in the background and
 * topped up by searches. The first access to the object starts a load. If the connection test
 * fails, a connectivity observer retries the load with force. Callers register callbacks per
 * receiver, and these run once when a load response arrives and are then cleared. getQuizzes
 * answers from the cache right away, then fetches from the server if the filtered result falls
 * short of the page limit, and calls back again with the merged cache.
 */
package pt.wm.timetoquiz.managers

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pt.synotor.walkmebase.utils.TestConnection
import pt.wm.timetoquiz.SelectQuizActivity
import pt.wm.timetoquiz.api.nodes.quiz.myquiz.MyQuizzesData
import pt.wm.timetoquiz.managers.db.enums.QuizState
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.managers.network.WMConnectivityManager
import pt.wm.timetoquiz.tasks.QuizTask
import pt.wm.timetoquiz.utils.Constants

object QuizManager {
    var didLoad = false
    var isLoading = false
    /**
     * Timestamp of the latest load request, passed to QuizTask.list and compared with the loadTime
     * its callback hands back.
     */
    private var currentLoadTime = 0L
    var currentSearchToken = ""
    var hasMore = false
    val quizList = mutableListOf<Quiz>()
    /**
     * Keyed by receiver, so registering again from the same receiver replaces its earlier callback
     * instead of adding a second one.
     */
    val callbacks = HashMap<Any, () -> Unit>()

    init {
        load()
    }

    private fun load(force: Boolean = false) {
        // A forced retry skips this guard because isLoading is still true from the attempt that
        // failed the connection test.
        if (!force && (didLoad || isLoading)) return
        isLoading = true
        GlobalScope.launch(Dispatchers.IO) {
            val res = TestConnection.test()
            if (!res) {
                WMConnectivityManager.addObserver(this) {
                    load(true)
                }
                return@launch
            }

            // Covers the case where another load completed while this one was waiting on the
            // connection test.
            if (didLoad) return@launch
            currentLoadTime = System.currentTimeMillis()
            QuizTask.list(loadTime = currentLoadTime) { quizzes, searchToken, hasMore, loadTime ->
                // Ignore responses that belong to an older load
                if (currentLoadTime != loadTime) return@list
                currentSearchToken = searchToken
                this@QuizManager.hasMore = hasMore
                if (quizzes != null) {
                    val existingIds = quizList.map { it.id }
                    quizList.addAll(quizzes.filter { !existingIds.contains(it.id) })
                    // An empty cache leaves didLoad false, so a later load is not blocked.
                    didLoad = quizList.size > 0
                }
                isLoading = false
                // Callbacks run even when quizzes is null, and isLoading is reset on both paths.
                callbacks.values.forEach { callback ->
                    callback()
                }
                callbacks.clear()
            }
        }
    }

    fun addCallback(receiver: Any, callback: () -> Unit) {
        callbacks[receiver] = callback
    }

    fun addQuizzes(quizzes: List<Quiz>) {
        // Checks ids only against the existing cache, so duplicates inside the incoming list
        // itself are both added.
        quizList.addAll(quizzes.filter { q -> quizList.none { it.id == q.id } })
    }

    fun getQuizzes(
        filter: SelectQuizActivity.QuizFilter,
        categoryId: Long = -1,
        themeId: Long = -1,
        query: String = "",
        page: Long = 1,
        searchToken: String = "",
        usedIds: List<Long> = listOf(),
        loadTime: Long = 0,
        fetched: Boolean = false,
        callback: ((quizzes: List<Quiz>, searchToken: String, loadTime: Long) -> Unit)
    ) {
        // Filters a snapshot copy, keeping only ACTIVE quizzes.
        var quizzes = quizList.toList().filter { it.state == QuizState.ACTIVE.value }

        if (categoryId != -1L) quizzes = quizzes.filter { it.categoryId == categoryId }

        if (themeId != -1L) quizzes = quizzes.filter { it.themeId == themeId }

        // Queries of fewer than three characters are ignored. Title, category and theme match
        // case-insensitively, but the access code must match exactly.
        if (query != "" && query.length >= 3) {
            val lowerQuery = query.lowercase(Locale.ENGLISH)
            quizzes = quizzes.filter {
                it.title.lowercase(Locale.ENGLISH).contains(lowerQuery)
                        || it.category?.name?.lowercase(Locale.ENGLISH)?.contains(lowerQuery) == true
                        || it.theme?.name?.lowercase(Locale.ENGLISH)?.contains(lowerQuery) == true
                        || it.accessCode == query
            }
        }

        if (filter == SelectQuizActivity.QuizFilter.RECENT)
            quizzes = quizzes.sortedWith(compareByDescending<Quiz> { it.dateCreated }.thenByDescending { it.rating })
        else if (filter == SelectQuizActivity.QuizFilter.POPULAR)
            // Ranks by rating times votes, so rating 4.0 with 10 votes (40) beats 5.0 with 5 votes
            // (25). Ties fall back to rating. Other filters keep cache order.
            quizzes = quizzes.sortedWith(compareByDescending<Quiz> { it.rating * it.votes }.thenByDescending { it.rating })

        // Fires at once with cached results and may fire again after the server search.
        callback(quizzes, currentSearchToken, loadTime)

        // Searches only when fewer than QUIZ_LIST_LIMIT * page quizzes matched. The recursive call
        // passes fetched = true, so it re-filters the updated cache without searching again.
        if (!fetched && quizzes.size < Constants.QUIZ_LIST_LIMIT * page) {
            val searchQuery = if (query.length >= 3) query else ""
            val filterName = filter.name.lowercase(Locale.ENGLISH)
            QuizTask.search(searchQuery, categoryId, themeId, filterName, page, searchToken, usedIds, loadTime) { quizResponse, newSearchToken, hasMoreNet, _ ->
                currentSearchToken = newSearchToken
                // The token and hasMore are stored even when the response is null.
                hasMore = hasMoreNet
                if (quizResponse == null) return@search
                addQuizzes(quizResponse)
                getQuizzes(filter, categoryId, themeId, query, page, searchToken, usedIds, loadTime, true, callback)
            }
        }
    }

    fun getMyQuizzes(
        filter: SelectQuizActivity.QuizFilter = SelectQuizActivity.QuizFilter.RECENT,
        catId: Long = -1,
        themeId: Long = -1,
        query: String = "",
        searchToken: String = "",
        usedIds: List<Long> = listOf(),
        loadTime: Long = 0,
        callback: ((loadTime: Long, myQuizzesData: MyQuizzesData?) -> Unit)
    ) {
        val searchQuery = if (query.length < 3) "" else query
        val filterName = filter.name.lowercase(Locale.ENGLISH)
        // The callback gets the raw server response, even when it is null, instead of a filtered
        // cache view.
        QuizTask.searchMyQuizzes(searchQuery, catId, themeId, filterName, searchToken, usedIds, loadTime) { myQuizzesResponse, newSearchToken, _ ->
            currentSearchToken = newSearchToken
            myQuizzesResponse?.quizList?.let { addQuizzes(it) }
            callback(loadTime, myQuizzesResponse)
        }
    }

    /**
     * Resetting isLoading lets load() pass its guard while an older load is still in flight. Once
     * the new load stamps currentLoadTime, the older response is ignored.
     */
    fun reload() {
        didLoad = false
        isLoading = false
        quizList.clear()
        callbacks.clear()
        load()
    }

    fun updateQuiz(quiz: Quiz) {
        // Only quizzes already in the cache are updated; unknown ids are ignored.
        quizList.find { it.id == quiz.id }?.updateFromServer(quiz)
    }
}
