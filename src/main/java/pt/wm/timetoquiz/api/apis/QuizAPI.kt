/*
 * Wraps the quiz endpoints of a remote API and calls them synchronously. Each public method wraps
 * its request payload in a PostObject envelope with the start time, language and app name. It runs
 * the Retrofit call on the calling thread and returns the response data, or null on any failure.
 * The edit-style methods and the ranking path also update the shared isOnMaintenance flag. Ranking
 * requests go through a queue of listeners that is drained one request at a time while holding the
 * instance monitor, and maintenance short-circuits the rest of the queue.
 */
package pt.wm.timetoquiz.api.apis

import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.api.interfaces.APIProviderUser
import pt.wm.timetoquiz.api.interfaces.APIRankingLoadListener
import pt.wm.timetoquiz.api.nodes.post.PostObject
import pt.wm.timetoquiz.api.nodes.quiz.create.APIQuestionChange
import pt.wm.timetoquiz.api.nodes.quiz.create.CreateQuizPostObject
import pt.wm.timetoquiz.api.nodes.quiz.edit.EditQuestionPostObject
import pt.wm.timetoquiz.api.nodes.quiz.edit.EditQuizPostObject
import pt.wm.timetoquiz.api.nodes.quiz.get.GetQuestionObject
import pt.wm.timetoquiz.api.nodes.quiz.get.GetQuizObject
import pt.wm.timetoquiz.api.nodes.quiz.get.GetQuizPostObject
import pt.wm.timetoquiz.api.nodes.quiz.get.QuestionHolder
import pt.wm.timetoquiz.api.nodes.quiz.list.ListQuizzesObject
import pt.wm.timetoquiz.api.nodes.quiz.list.ListQuizzesPostObject
import pt.wm.timetoquiz.api.nodes.quiz.list.QuizArray
import pt.wm.timetoquiz.api.nodes.quiz.more.MoreQuizzesPostObject
import pt.wm.timetoquiz.api.nodes.quiz.myquiz.MyQuizzesData
import pt.wm.timetoquiz.api.nodes.quiz.myquiz.MyQuizzesObject
import pt.wm.timetoquiz.api.nodes.quiz.ranking.RankingQuizPostObject
import pt.wm.timetoquiz.api.nodes.quiz.search.SearchQuizzesPostObject
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingObject
import pt.wm.timetoquiz.managers.db.models.Quiz
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The endpoint interface class passed to GlobalAPI here is the type that apiService() later casts
 * API_SERVICE back to.
 */
class QuizAPI : GlobalAPI("quizzes", APIEndPointInterface::class.java) {

    companion object {
        /**
         * Volatile so that a thread reading INSTANCE outside the lock in api() sees a fully
         * published instance.
         */
        @Volatile private var INSTANCE: QuizAPI? = null

        /**
         * Synchronized on the companion and re-checks null, so two threads that both miss in api()
         * still create only one QuizAPI.
         */
        @Synchronized private fun init() {
            if(INSTANCE == null) INSTANCE = QuizAPI()
        }

        /**
         * Fast path without locking; only the first access, or a racing first access, goes through
         * init().
         */
        fun api(): QuizAPI {
            if(INSTANCE == null) init()
            return INSTANCE!!
        }
    }

    /**
     * True while one ranking request is in flight. loadNextRanking starts nothing new until it is
     * reset, which keeps ranking calls serial.
     */
    private var isLoadingRanking : Boolean = false
    private val loadingPool : ArrayList<APIRankingLoadListener> = ArrayList()

    /**
     * If API_SERVICE is not an APIEndPointInterface, this throws ClassCastException. Every caller
     * invokes it inside try, so the result becomes null.
     */
    private fun apiService() : APIEndPointInterface = API_SERVICE as APIEndPointInterface

    /**
     * Defaults of -1 for category and level and page 1 go into the payload unchanged. Data comes
     * back only for an HTTP success whose body carries the SUCCESS error code. This method never
     * touches isOnMaintenance.
     */
    fun moreQuizzes(categoryId: Long = -1, levelId: Long = -1, page: Long = 1, searchToken : String = "", usedIds : List<Long> = listOf()) : QuizArray? {
        try{
            // The same timestamp is sent in the envelope and used as the base for the elapsed-time
            // logs.
            val startTime : Long = System.currentTimeMillis()
            log("Node: more-quizzes")
            // Time1, Time2 and Time3 log milliseconds elapsed before building the call, after
            // building it and after it returns.
            log("Time1: ${System.currentTimeMillis()-startTime}")
            val call = apiService().moreQuizzes(apiKey(), PostObject(startTime, language(), MoreQuizzesPostObject(
                (apiProvider as APIProviderUser).userId, categoryId, levelId, page
                ,searchToken = searchToken, usedIds = usedIds
            ), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            // execute() blocks until the response arrives or an IOException is thrown, which the
            // catch below turns into null.
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            // An empty body makes the !! throw NullPointerException, which is caught, so the
            // method returns null rather than crashing. An HTTP 200 carrying any non-success code
            // also yields null.
            if(response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.SUCCESS.value()) {
                return response.body()?.getData()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same flow as moreQuizzes, with a list filter and a count that defaults to 1 instead of a
     * level.
     */
    fun list(categoryId: Long = -1, page: Long = 1, filter : String = "", count : Long = 1
             , searchToken : String = "", usedIds : List<Long> = listOf()) : QuizArray? {
        try{
            val startTime : Long = System.currentTimeMillis()
            log("Node: list")
            log("Time1: ${System.currentTimeMillis()-startTime}")
            // The provider must be an APIProviderUser to supply userId. Otherwise the cast throws,
            // and the call ends in null before any request is made.
            val call = apiService().list(apiKey(), PostObject(startTime, language(), ListQuizzesPostObject(
                (apiProvider as APIProviderUser).userId, categoryId, page, filter, count
                ,searchToken = searchToken, usedIds = usedIds
            ), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            if(response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.SUCCESS.value()) {
                return response.body()?.getData()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null on HTTP failure, on a non-success code or on any exception. With query "ab" the
     * server receives an empty query, while "abc" is sent as is.
     */
    fun search(query : String, categoryId: Long = -1, page: Long = 1, filter : String = "", count : Long = 1
               , searchToken : String = "", usedIds : List<Long> = listOf()) : QuizArray? {
        try{
            val startTime : Long = System.currentTimeMillis()
            log("Node: query")
            log("Time1: ${System.currentTimeMillis()-startTime}")
            val call = apiService().search(apiKey(), PostObject(startTime, language(), SearchQuizzesPostObject(
                (apiProvider as APIProviderUser).userId
                // queries shorter than 3 characters are sent empty
                , if(query.length < 3) "" else query
                , categoryId, page, filter, count
                ,searchToken = searchToken, usedIds = usedIds
            ), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            if(response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.SUCCESS.value()) {
                return response.body()?.getData()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reuses the search payload with count fixed at 1 and the query sent without the length check.
     * The result is parsed as MyQuizzesData rather than QuizArray.
     */
    fun myQuizzes(query : String, categoryId: Long = -1, page: Long = 1, filter : String = ""
               , searchToken : String = "", usedIds : List<Long> = listOf()) : MyQuizzesData? {
        try{
            val startTime : Long = System.currentTimeMillis()
            log("Node: query")
            log("Time1: ${System.currentTimeMillis()-startTime}")
            val call = apiService().myQuizzes(apiKey(), PostObject(startTime, language(), SearchQuizzesPostObject(
                (apiProvider as APIProviderUser).userId
                , query
                , categoryId, page, filter,1
                ,searchToken = searchToken, usedIds = usedIds
            ), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            if(response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.SUCCESS.value()) {
                return response.body()?.getData()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The Boolean public flag is sent as the string "yes" or "no". The limit fields default to -1.
     * In the payload, questions sits between levelId and timeLimit, not in the order of this
     * method's parameters.
     */
    fun create(name: String, description: String? = null, categoryId: Long, levelId: Long? = -1
               , timeLimit: Long? = -1, questionLimit: Long? = -1, scoreLimit: Long? = -1
               , imageUrl: String? = null, type: String, public: Boolean, questions: List<APIQuestionChange>) : Quiz? {
        try{
            val startTime : Long = System.currentTimeMillis()
            log("Node: create")
            log("Time1: ${System.currentTimeMillis()-startTime}")
            // The success check below requires both HTTP success and the SUCCESS code, as in the
            // list methods; create does not update isOnMaintenance.
            val call = apiService().create(apiKey(), PostObject(startTime, language(), CreateQuizPostObject(
                (apiProvider as APIProviderUser).userId, name, description, categoryId, levelId, questions, timeLimit, questionLimit
                , scoreLimit, imageUrl, if(public) "yes" else "no", type
            ), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            if(response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.SUCCESS.value()) {
                return response.body()?.getData()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Unlike create, this returns getData() for any HTTP success, whatever error code the body
     * carries, so callers may receive null data from a maintenance or error response.
     */
    fun edit(quizId : Long, name: String, description: String? = null, categoryId: Long, timeLimit: Long? = -1
             , questionLimit: Long? = -1, scoreLimit: Long? = -1, failScore : Long? = -1
               , imageUrl: String? = null, type: String, public: Boolean, questions: List<APIQuestionChange>) : Quiz? {
        try{
            val startTime : Long = System.currentTimeMillis()
            log("Node: edit")
            log("Time1: ${System.currentTimeMillis()-startTime}")
            val call = apiService().edit(apiKey(), PostObject(startTime, language(), EditQuizPostObject(
                (apiProvider as APIProviderUser).userId, quizId, name, description, categoryId, timeLimit, questions, questionLimit
                , scoreLimit, failScore, imageUrl, if(public) "yes" else "no", type
            ), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            // Set to true only for an HTTP success with the MAINTENANCE code. Any other completed
            // response resets it to false, and an exception before this line leaves it unchanged.
            isOnMaintenance = response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.MAINTENANCE.value()
            if(response.isSuccessful) {
                return response.body()?.getData()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Sends one question change by id. It shares edit's rule that any HTTP success returns the
     * body data, and it refreshes isOnMaintenance.
     */
    fun editQuestion(questionId : Long, change : APIQuestionChange) : QuestionHolder? {
        try{
            val startTime : Long = System.currentTimeMillis()
            log("Node: edit-question")
            log("Time1: ${System.currentTimeMillis()-startTime}")
            val call = apiService().editQuestion(apiKey(), PostObject(startTime, language(), EditQuestionPostObject(
                (apiProvider as APIProviderUser).userId, questionId, change
            ), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            isOnMaintenance = response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.MAINTENANCE.value()
            if(response.isSuccessful) {
                return response.body()?.getData()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Uses the get payload with only userId and quizId set. The returned Quiz is whatever the
     * server reports after the toggle.
     */
    fun toggleQuizState(quizId : Long) : Quiz? {
        try{
            val startTime : Long = System.currentTimeMillis()
            log("Node: toggle-quiz-state")
            log("Time1: ${System.currentTimeMillis()-startTime}")
            val call = apiService().toggleQuizState(apiKey(), PostObject(startTime, language(), GetQuizPostObject(
                (apiProvider as APIProviderUser).userId, quizId = quizId
            ), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            isOnMaintenance = response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.MAINTENANCE.value()
            if(response.isSuccessful) {
                return response.body()?.getData()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * requestAll is sent as isEdit "yes" or "no", asking for the full editable quiz rather than
     * the play view.
     */
    fun get(id : Long, requestAll: Boolean) : Quiz? {
        try{
            val startTime : Long = System.currentTimeMillis()
            log("Node: get")
            log("Time1: ${System.currentTimeMillis()-startTime}")
            val call = apiService().get(apiKey(), PostObject(startTime, language(), GetQuizPostObject(
                (apiProvider as APIProviderUser).userId, id, isEdit = if(requestAll) "yes" else "no"
            ), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            isOnMaintenance = response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.MAINTENANCE.value()
            if(response.isSuccessful) {
                return response.body()?.getData()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The rating value travels in GetQuizPostObject's rating field. The updated Quiz is returned
     * on any HTTP success.
     */
    fun rate(id : Long, rate : Long) : Quiz? {
        try {
            val startTime: Long = System.currentTimeMillis()
            log("Node: rate")
            log("Time1: ${System.currentTimeMillis() - startTime}")
            val call = apiService().rate(apiKey(), PostObject(startTime, language(), GetQuizPostObject(
                (apiProvider as APIProviderUser).userId, id, rating = rate
            ), appName()))
            log("Time2: ${System.currentTimeMillis() - startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis() - startTime}")
            isOnMaintenance = response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.MAINTENANCE.value()
            if (response.isSuccessful) {
                return response.body()?.getData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Enqueues a listener and starts the queue. Removing it first means a listener added twice
     * appears once, at the tail; for a pool of [A, B], calling ranking(A) leaves [B, A]. The loop
     * exits right after a successful add.
     */
    @Synchronized
    fun ranking(rankingLoadListener: APIRankingLoadListener) {
        while(true) {
            try{
                if(loadingPool.contains(rankingLoadListener)) loadingPool.remove(rankingLoadListener)
                loadingPool.add(rankingLoadListener)
                break
            }catch (e : Exception) {
                e.printStackTrace()
            }
        }
        // Does nothing new if a load is already marked in progress. Otherwise it drains the queue
        // while this monitor is held, so other threads calling ranking() block until the drain
        // finishes.
        loadNextRanking()
    }

    @Synchronized
    private fun loadNextRanking() {
        try{
            if(!isLoadingRanking && loadingPool.size > 0) {
                isLoadingRanking = true
                val listener = loadingPool[0]
                loadingPool.removeAt(0)

                if(isOnMaintenance) {
                    listener.onRankingLoadFinish(null)
                    isLoadingRanking = false
                    loadNextRanking()
                }else loadRanking(listener)
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the network call while holding the monitor. A listener callback that calls ranking()
     * re-enters on the same thread, sees isLoadingRanking still true and only enqueues, so the
     * follow-up loadNextRanking picks it up.
     */
    @Synchronized
    private fun loadRanking(rankingLoadListener: APIRankingLoadListener) {
        isLoadingRanking = true
        try {
            val startTime : Long = System.currentTimeMillis()
            log("Node: ranking")
            log("Time1: ${System.currentTimeMillis()-startTime}")
            val call = apiService().ranking(apiKey(), PostObject(startTime, language(), RankingQuizPostObject(
                (apiProvider as APIProviderUser).userId, rankingLoadListener.objectId, rankingLoadListener.score), appName()))
            log("Time2: ${System.currentTimeMillis()-startTime}")
            val response = call.execute()
            log("Time3: ${System.currentTimeMillis()-startTime}")
            // Refreshed on every completed ranking response. A later ranking or queue step reads
            // it to decide whether to skip the network.
            isOnMaintenance = response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.MAINTENANCE.value()
            // Only a SUCCESS body reaches the listener with data. The flag is cleared before
            // loadNextRanking so that the next queued listener can start.
            if(response.isSuccessful && response.body()!!.getErrorCode() == ErrorCode.SUCCESS.value()) {
                rankingLoadListener.onRankingLoadFinish(response.body()!!.getData())
                isLoadingRanking = false
                loadNextRanking()
                return
            }else if(isOnMaintenance) {
                // under maintenance every pending request is answered empty
                rankingLoadListener.maintenanceWarning()
                rankingLoadListener.onRankingLoadFinish(null)
                // Empties the pool through the iterator, so each waiting listener gets null and is
                // removed without modifying the list during iteration. loadNextRanking is not
                // called because nothing is left.
                val iterator = loadingPool.iterator()
                while(iterator.hasNext()) {
                    iterator.next().onRankingLoadFinish(null)
                    iterator.remove()
                }
                isLoadingRanking = false
                return
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        // Reached on HTTP failure, on a non-success, non-maintenance code, or on any exception.
        // The current listener gets null and the queue moves on to the next entry.
        rankingLoadListener.onRankingLoadFinish(null)
        isLoadingRanking = false
        loadNextRanking()
    }

    /**
     * Each endpoint is a POST to a path under the base given to GlobalAPI. platform=Android is
     * fixed in the URL, the key is added as a query parameter, and the PostObject envelope is the
     * request body.
     */
    private interface APIEndPointInterface {

        @POST("more-quizzes?platform=Android")
        fun moreQuizzes(@Query("key") apiKey : String, @Body body: PostObject) : Call<ListQuizzesObject>

        @POST("list?platform=Android")
        fun list(@Query("key") apiKey : String, @Body body: PostObject) : Call<ListQuizzesObject>

        @POST("search?platform=Android")
        fun search(@Query("key") apiKey : String, @Body body: PostObject) : Call<ListQuizzesObject>

        /**
         * The only endpoint parsed as MyQuizzesObject. The other list-style endpoints share
         * ListQuizzesObject.
         */
        @POST("my-quizzes?platform=Android")
        fun myQuizzes(@Query("key") apiKey : String, @Body body: PostObject) : Call<MyQuizzesObject>

        @POST("create-quiz?platform=Android")
        fun create(@Query("key") apiKey : String, @Body body: PostObject) : Call<GetQuizObject>

        @POST("edit-quiz?platform=Android")
        fun edit(@Query("key") apiKey : String, @Body body: PostObject) : Call<GetQuizObject>

        @POST("edit-question?platform=Android")
        fun editQuestion(@Query("key") apiKey : String, @Body body: PostObject) : Call<GetQuestionObject>

        @POST("toggle-quiz-state?platform=Android")
        fun toggleQuizState(@Query("key") apiKey : String, @Body body: PostObject) : Call<GetQuizObject>

        @POST("get?platform=Android")
        fun get(@Query("key") apiKey : String, @Body body: PostObject) : Call<GetQuizObject>

        @POST("rate?platform=Android")
        fun rate(@Query("key") apiKey : String, @Body body: PostObject) : Call<GetQuizObject>

        /**
         * The response is parsed as RankingObject, whose data is handed straight to the listener
         * in loadRanking.
         */
        @POST("ranking?platform=Android")
        fun ranking(@Query("key") apiKey : String, @Body body: PostObject) : Call<RankingObject>

    }

}
