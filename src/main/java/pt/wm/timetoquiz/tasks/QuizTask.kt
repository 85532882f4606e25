/*
 * Runs each quiz-related server request from QuizAPI off the main thread and hands the result back
 * to a callback on the main thread. Every method follows the same path: launch a coroutine in
 * GlobalScope on Dispatchers.IO, make a blocking call on QuizAPI.api(), then switch to
 * Dispatchers.Main to invoke the callback. No method returns its Job, so callers cannot cancel a
 * request or wait for it. A null API result is passed on as null, with an empty search token, a
 * false hasMore flag or a zero count filled in as needed.
 */
package pt.wm.timetoquiz.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.wm.timetoquiz.api.apis.QuizAPI
import pt.wm.timetoquiz.api.interfaces.APIRankingLoadListener
import pt.wm.timetoquiz.api.nodes.quiz.create.APIQuestionChange
import pt.wm.timetoquiz.api.nodes.quiz.myquiz.MyQuizzesData
import pt.wm.timetoquiz.api.nodes.user.podium.PodiumData
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingArray
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingSimpleUser
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.managers.db.models.Quiz

/**
 * Holds no state of its own, so calls may be made in any order and several requests can be in
 * flight at once.
 */
object QuizTask {

    /**
     * Pages through the quiz list. Every filter argument is forwarded unchanged, so the defaults
     * (-1 ids, empty strings, page 1) are what QuizAPI receives. The callback gets the quizzes,
     * the next search token, whether more pages exist, and loadTime echoed back unchanged, which
     * lets the caller tell which request a late result belongs to.
     */
    fun list(
        category: Long = -1,
        theme: Long = -1,
        filter: String = "",
        page: Long = 1,
        searchToken: String = "",
        usedIds: List<Long> = listOf(),
        loadTime: Long = 0,
        callback: (List<Quiz>?, String, Boolean, Long) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {

            // Blocks the IO thread until the request finishes; the result is nullable.
            val quizArray = QuizAPI.api()
                .list(
                    category, theme, filter, page, searchToken, usedIds
                )

            withContext(Dispatchers.Main) {
                // When the request yields null, the callback receives (null, "", false, loadTime).
                callback.invoke(
                    quizArray?.quizList,
                    quizArray?.searchToken ?: "",
                    quizArray?.hasMore ?: false,
                    loadTime
                )
            }

        }
    }

    /**
     * Does the same as list with an added query, but has no defaults, so every argument must be
     * given.
     */
    fun search(
        query: String,
        category: Long,
        theme: Long,
        filter: String,
        page: Long,
        searchToken: String,
        usedIds: List<Long>,
        loadTime: Long,
        callback: (List<Quiz>?, String, Boolean, Long) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {

            val quizArray = QuizAPI.api()
                .search(
                    query, category, theme, filter, page, searchToken, usedIds
                )

            withContext(Dispatchers.Main) {
                callback.invoke(
                    quizArray?.quizList,
                    quizArray?.searchToken ?: "",
                    quizArray?.hasMore ?: false,
                    loadTime
                )
            }

        }
    }

    /**
     * Has no page argument; paging relies on searchToken and usedIds. The callback receives the
     * whole MyQuizzesData object and also its search token pulled out separately, which becomes ""
     * when the data is null.
     */
    fun searchMyQuizzes(
        query: String,
        category: Long,
        theme: Long,
        filter: String,
        searchToken: String,
        usedIds: List<Long>,
        loadTime: Long,
        callback: (MyQuizzesData?, String, Long) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {

            val quizArray = QuizAPI.api()
                .myQuizzes(
                    query, category, theme, filter, searchToken, usedIds
                )

            withContext(Dispatchers.Main) {
                callback.invoke(
                    quizArray,
                    quizArray?.searchToken ?: "",
                    loadTime
                )
            }

        }
    }

    /**
     * The callback receives null when the request fails, as QuizAPI.get returns.
     */
    fun get(quizId: Long, isEdit: Boolean = false, callback: (Quiz?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {

            val quiz = QuizAPI.api()
                .get(
                    quizId, isEdit
                )

            withContext(Dispatchers.Main) {
                callback.invoke(quiz)
            }

        }
    }

    /**
     * Its callback has no hasMore flag. Note that QuizAPI.moreQuizzes takes quizId first, ahead of
     * category and theme.
     */
    fun moreQuizzes(
        category: Long = -1,
        theme: Long = -1,
        quizId: Long = -1,
        searchToken: String = "",
        usedIds: List<Long> = listOf(),
        loadTime: Long = 0,
        callback: (List<Quiz>?, String, Long) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {

            val quizArray = QuizAPI.api()
                .moreQuizzes(quizId, category, theme, searchToken, usedIds)

            withContext(Dispatchers.Main) {
                callback.invoke(
                    quizArray?.quizList,
                    quizArray?.searchToken ?: "",
                    loadTime
                )
            }

        }
    }

    fun rate(quizId: Long, rating: Long, callback: (Quiz?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {

            val quiz = QuizAPI.api().rate(
                quizId, rating
            )

            withContext(Dispatchers.Main) {
                callback.invoke(quiz)
            }

        }
    }

    /**
     * Turns the listener-based QuizAPI.ranking call into a single callback by waiting in the
     * coroutine until the listener reports back.
     */
    fun ranking(quizId: Long, score: Long, callback: (List<RankingSimpleUser>?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            // Both variables are written by the listener below and read by the wait loop after it.
            var ranking: List<RankingSimpleUser>? = null
            var done = false

            QuizAPI.api().ranking(
                object : APIRankingLoadListener {
                    // Only the top list of the ranking array is kept; a null array leaves ranking
                    // null.
                    override fun onRankingLoadFinish(rankingArray: RankingArray?) {
                        ranking = rankingArray?.top
                        done = true
                    }

                    // A podium result ends the wait but leaves ranking null.
                    override fun onPodiumLoadFinish(podiumData: PodiumData?) {
                        done = true
                        //not in use
                    }

                    // A maintenance warning also ends the wait with ranking null.
                    override fun maintenanceWarning() {
                        done = true
                    }

                    // scoreWeek and scoreDay below return the same score as this property.
                    override val score: Long get() {
                        return score
                    }

                    override val scoreWeek: Long get() {
                        return score
                    }

                    override val scoreDay: Long get() {
                        return score
                    }

                    // The quiz id is what the request uses as its object id.
                    override val objectId: Long get() {
                        return quizId
                    }

                    // The request always asks for page 1 with ranking type 0.
                    override val page: Int get() {
                        return 1
                    }

                    override val rankingType: Int get() {
                        return 0
                    }

                }
            )

            // Checks the flag every 100 ms; delay suspends the coroutine rather than holding the
            // IO thread.
            while (!done) {
                delay(100)
            }

            withContext(Dispatchers.Main) {
                // Receives null unless onRankingLoadFinish delivered a non-null array.
                callback.invoke(ranking)
            }
        }
    }

    /**
     * Nullable fields such as theme, endDate and accessCode are forwarded as null rather than
     * replaced with defaults.
     */
    fun create(
        name: String,
        image: String?,
        category: Long,
        theme: Long?,
        numberOfQuestions: Long?,
        numberOfGamesPerUser: Long?,
        endDate: Long?,
        accessCode: String?,
        type: String,
        active: Boolean,
        questions: List<APIQuestionChange>,
        callback: (Quiz?) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {

            val quiz = QuizAPI.api()
                .create(
                    name,
                    image,
                    category,
                    theme,
                    numberOfQuestions,
                    numberOfGamesPerUser,
                    endDate,
                    accessCode,
                    type,
                    active,
                    questions
                )

            withContext(Dispatchers.Main) {
                callback.invoke(quiz)
            }

        }
    }

    /**
     * Takes the same fields as create plus the id of the quiz to change.
     */
    fun edit(
        quizId: Long,
        name: String,
        image: String?,
        category: Long,
        theme: Long?,
        numberOfQuestions: Long?,
        numberOfGamesPerUser: Long?,
        endDate: Long?,
        accessCode: String?,
        type: String,
        active: Boolean,
        questions: List<APIQuestionChange>,
        callback: (Quiz?) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {

            val quiz = QuizAPI.api()
                .edit(
                    quizId,
                    name,
                    image,
                    category,
                    theme,
                    numberOfQuestions,
                    numberOfGamesPerUser,
                    endDate,
                    accessCode,
                    type,
                    active,
                    questions
                )

            withContext(Dispatchers.Main) {
                callback.invoke(quiz)
            }

        }
    }

    /**
     * The callback gets the updated question and its report count, which becomes 0 when the
     * response is null.
     */
    fun editQuestion(
        questionId: Long,
        change: APIQuestionChange,
        callback: (Question?, Long) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {

            val questionHolder = QuizAPI.api()
                .editQuestion(
                    questionId,
                    change
                )

            withContext(Dispatchers.Main) {
                callback.invoke(
                    questionHolder?.question,
                    questionHolder?.reportCount ?: 0
                )
            }

        }
    }

    /**
     * Makes one request per call; the callback receives the quiz as QuizAPI returns it after the
     * change, or null.
     */
    fun toggleQuizState(quizId: Long, callback: (Quiz?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {

            val quiz = QuizAPI.api()
                .toggleQuizState(
                    quizId
                )

            withContext(Dispatchers.Main) {
                callback.invoke(quiz)
            }

        }
    }

}
