/*
 * Client for the server's user endpoints: login, account creation, data sync, password recovery, a
 * debug-only simulated user, order sync, following, user lookup, report counts, podiums and
 * rankings. Each request method except ranking builds a PostObject from its arguments and from the
 * shared apiProvider, then runs the Retrofit call synchronously on the caller's thread. Failures
 * and exceptions become a fallback value rather than being thrown. Most methods also store the
 * reply's maintenance state in GlobalAPI.isOnMaintenance. Ranking requests instead go through a
 * queue of listeners locked on this instance, so only one ranking load runs at a time and each
 * listener is answered through its callbacks.
 */
package pt.wm.timetoquiz.api.apis

import org.json.JSONArray
import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.api.interfaces.APIProviderQuestions
import pt.wm.timetoquiz.api.interfaces.APIProviderUser
import pt.wm.timetoquiz.api.interfaces.APIProviderUserExtended
import pt.wm.timetoquiz.api.interfaces.APIRankingLoadListener
import pt.wm.timetoquiz.api.models.IOrder
import pt.wm.timetoquiz.api.nodes.post.DevicePostObject
import pt.wm.timetoquiz.api.nodes.post.PostObject
import pt.wm.timetoquiz.api.nodes.post.UserPostObject
import pt.wm.timetoquiz.api.nodes.user.follow.FollowUserObject
import pt.wm.timetoquiz.api.nodes.user.follow.FollowUserPostObject
import pt.wm.timetoquiz.api.nodes.user.get.GetUserObject
import pt.wm.timetoquiz.api.nodes.user.get.GetUserPostObject
import pt.wm.timetoquiz.api.nodes.user.login.LoginUserPost
import pt.wm.timetoquiz.api.nodes.user.podium.PodiumObject
import pt.wm.timetoquiz.api.nodes.user.podium.PodiumPostObject
import pt.wm.timetoquiz.api.nodes.user.podium.UserPodiumObject
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingObject
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingPostObject
import pt.wm.timetoquiz.api.nodes.user.recoverpassword.RecoverObject
import pt.wm.timetoquiz.api.nodes.user.recoverpassword.RecoverPostObject
import pt.wm.timetoquiz.api.nodes.user.reportcount.GetReportCountObject
import pt.wm.timetoquiz.api.nodes.user.reportcount.GetReportCountPostObject
import pt.wm.timetoquiz.api.nodes.user.signup.SignUpUserPost
import pt.wm.timetoquiz.api.nodes.user.sync.SyncDataPostObject
import pt.wm.timetoquiz.api.nodes.user.sync.SyncObject
import pt.wm.timetoquiz.api.nodes.user.sync.SyncOrderPostObject
import pt.wm.timetoquiz.managers.db.models.User
import pt.wm.timetoquiz.supers.App
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * GlobalAPI receives the "users" segment and the endpoint interface class, and every request below
 * reaches the server through apiService().
 */
class UserAPI : GlobalAPI("users", APIEndPointInterface::class.java) {

    companion object {
        /**
         * Ranking type codes compared with listener.rankingType in loadRanking. They are also sent
         * to the server inside RankingPostObject or PodiumPostObject, so changing a value changes
         * what the server receives.
         */
        const val LOAD_ALWAYS = 0
        const val LOAD_DAY = 2
        const val LOAD_MONTH = 5
        const val LOAD_PODIUM_DAY = 4
        const val LOAD_PODIUM_WEEK = 3
        const val LOAD_WEEK = 1

        @Volatile private var instance: UserAPI? = null

        /**
         * The second null check runs under the class-level lock, so two threads that both saw null
         * in api() still create only one UserAPI.
         */
        @Synchronized private fun init() {
            if (instance == null)
                instance = UserAPI()
        }

        /**
         * Lazy singleton accessor: only the first callers take the lock, and later calls return
         * the existing instance directly.
         */
        fun api(): UserAPI {
            if (instance == null) {
                init()
            }
            // Not null here, because init() has just set it under the lock or an earlier call
            // already did.
            return instance!!
        }
    }

    /**
     * True while a ranking load is running. loadNextRanking starts a new load only when it is
     * false, and loadRanking clears it before it returns.
     */
    private var isLoadingRanking: Boolean = false
    /**
     * FIFO queue of listeners waiting for a ranking load, with index 0 served next. It is only
     * touched inside methods synchronized on this instance.
     */
    private val loadingPool = ArrayList<APIRankingLoadListener>()

    /**
     * Casts the inherited API_SERVICE to the endpoint interface. Every caller makes this call
     * inside its try block, so a failed cast ends like any other request failure.
     */
    private fun apiService(): APIEndPointInterface {
        return API_SERVICE as APIEndPointInterface
    }

    /**
     * Sends the credentials plus the whole local sync payload to the login endpoint. The body is
     * returned on any HTTP success whatever its errorCode, so a maintenance or error reply also
     * comes back non-null and the caller must read errorCode. Null means an HTTP failure or an
     * exception, such as a network error, a provider that does not implement APIProviderUser or
     * APIProviderQuestions, or a missing body.
     */
    fun login(name: String, username: String, password: String, authType: String, authId: String, profilePicture: String): SyncObject? {
        try {
            // This timestamp goes into the PostObject and is also the origin of the elapsed-time
            // logs: Time2 covers building the payload, and Time3 adds the blocking network call.
            val time = System.currentTimeMillis()

            log("Node: login")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            // Values that only an APIProviderUserExtended offers (achievements, games, history,
            // orders, extra info) fall back to empty lists or null, so a plain APIProviderUser
            // still yields a full payload. The lambda maps a question udid to the provider's
            // question for SyncDataPostObject.
            val post = apiService().login(apiKey(), PostObject(time, language(), SyncDataPostObject(
                    (apiProvider as APIProviderUser).syncAll,
                    language(),
                    LoginUserPost(
                            (apiProvider as APIProviderUser).userId,
                            name,
                            username,
                            password,
                            authType,
                            authId,
                            profilePicture,
                            (apiProvider as APIProviderUser).country,
                            if (apiProvider is APIProviderUserExtended)
                                (apiProvider as APIProviderUserExtended).achievements
                            else
                                emptyList()
                    ),
                    DevicePostObject.build(appPackage(), appVersion(), "Android", (apiProvider as APIProviderUser).country, (apiProvider as APIProviderUser).isDebug, (apiProvider as APIProviderUser).hasRoot),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).games else emptyList(),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).history else emptyList(),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).orders else emptyList(),
                    (apiProvider as APIProviderQuestions).questionRatings(),
                    { udid ->
                        return@SyncDataPostObject (apiProvider as APIProviderQuestions).getQuestion(udid)
                    },
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).extraInfo else null
            ), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            // execute() blocks the calling thread until the response or a network error arrives.
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)

            // Set on each completed HTTP exchange: true only for a successful reply whose
            // errorCode is MAINTENANCE, otherwise false. A successful reply without a body makes
            // the !! throw, and the catch then turns it into a null result.
            GlobalAPI.isOnMaintenance = resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.MAINTENANCE.value()

            if (resp.isSuccessful) {
                (apiProvider as APIProviderUser).completedSync()
                return resp.body()
            }
        } catch (e: Exception) {
            // Every failure is swallowed here and reaches the caller only as the null result
            // below.
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same flow as login, but against the create-account endpoint with a SignUpUserPost, which
     * carries no user id, auth type or profile picture. Any HTTP success returns the body, so the
     * caller has to check errorCode.
     */
    fun signUp(name: String, username: String, password: String): SyncObject? {
        try {
            val time = System.currentTimeMillis()

            log("Node: signUp")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            val post = apiService().signUp(apiKey(), PostObject(time, language(), SyncDataPostObject(
                    (apiProvider as APIProviderUser).syncAll,
                    language(), SignUpUserPost(
                    name,
                    username,
                    password,
                    (apiProvider as APIProviderUser).country,
                    if (apiProvider is APIProviderUserExtended)
                        (apiProvider as APIProviderUserExtended).achievements
                    else
                        emptyList()
            ), DevicePostObject.build(appPackage(), appVersion(), "Android", (apiProvider as APIProviderUser).country, (apiProvider as APIProviderUser).isDebug, (apiProvider as APIProviderUser).hasRoot),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).games else emptyList(),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).history else emptyList(),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).orders else emptyList(),
                    (apiProvider as APIProviderQuestions).questionRatings(),
                    { udid ->
                        return@SyncDataPostObject (apiProvider as APIProviderQuestions).getQuestion(udid)
                    },
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).extraInfo else null
            ), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)

            GlobalAPI.isOnMaintenance = resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.MAINTENANCE.value()

            if (resp.isSuccessful) {
                (apiProvider as APIProviderUser).completedSync()
                return resp.body()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Pushes the current user (id, name, photo, country) with the full sync payload. Unlike login
     * and signUp, it returns the body only when errorCode is SUCCESS. It never updates
     * GlobalAPI.isOnMaintenance, so a maintenance reply yields null while the flag keeps its
     * earlier value.
     */
    fun sync(): SyncObject? {
        try {
            val time = System.currentTimeMillis()

            log("Node: sync")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            val post = apiService().sync(apiKey(), PostObject(time, language(), SyncDataPostObject(
                    (apiProvider as APIProviderUser).syncAll,
                    language(),
                    UserPostObject(
                            (apiProvider as APIProviderUser).userId,
                            (apiProvider as APIProviderUser).userName,
                            (apiProvider as APIProviderUser).photo,
                            (apiProvider as APIProviderUser).country,
                            if (apiProvider is APIProviderUserExtended)
                                (apiProvider as APIProviderUserExtended).achievements
                            else
                                emptyList()
                    ),
                    DevicePostObject.build(appPackage(), appVersion(), "Android", (apiProvider as APIProviderUser).country, (apiProvider as APIProviderUser).isDebug, (apiProvider as APIProviderUser).hasRoot),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).games else emptyList(),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).history else emptyList(),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).orders else emptyList(),
                    (apiProvider as APIProviderQuestions).questionRatings(),
                    { udid ->
                        return@SyncDataPostObject (apiProvider as APIProviderQuestions).getQuestion(udid)
                    },
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).extraInfo else null
            ), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)
            // Both conditions must hold before completedSync(). An HTTP success carrying another
            // code, such as MAINTENANCE, falls through to null without telling the provider.
            if (resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.SUCCESS.value()) {
                (apiProvider as APIProviderUser).completedSync()
                return resp.body()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Requests password recovery for the email and maps the reply's raw errorCode to an ErrorCode
     * through ErrorCode.getType. INVALID_DATA also covers every local failure (HTTP error, missing
     * errorCode, exception), so callers cannot tell those apart from a server INVALID_DATA reply.
     */
    fun recoverPassword(email: String): ErrorCode {
        try {
            val time = System.currentTimeMillis()

            log("Node: version")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            // Only the language and the email are sent; no user id or device data goes into this
            // request.
            val post = apiService().recoverPassword(apiKey(), PostObject(time, language(), RecoverPostObject(language(), email), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)

            GlobalAPI.isOnMaintenance = resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.MAINTENANCE.value()

            // The ?. check makes sure the !! on the next line never meets a null errorCode; such a
            // reply falls through to INVALID_DATA.
            if (resp.isSuccessful && resp.body()?.errorCode != null) {
                return ErrorCode.getType(resp.body()!!.errorCode!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ErrorCode.INVALID_DATA
    }

    /**
     * Debug-only variant of sync against the simulate-user endpoint. It sends the same payload,
     * uses the same SUCCESS-only return rule and also leaves the maintenance flag untouched.
     */
    fun simulateUser(): SyncObject? {
        try {
            // With the provider not in debug mode, it returns null before any request is built.
            if (!(apiProvider as APIProviderUser).isDebug) {
                return null
            }

            val time = System.currentTimeMillis()

            log("Node: simulate-user")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            val post = apiService().simulateUser(apiKey(), PostObject(time, language(), SyncDataPostObject(
                    (apiProvider as APIProviderUser).syncAll,
                    language(),
                    UserPostObject(
                            (apiProvider as APIProviderUser).userId,
                            (apiProvider as APIProviderUser).userName,
                            (apiProvider as APIProviderUser).photo,
                            (apiProvider as APIProviderUser).country,
                            if (apiProvider is APIProviderUserExtended)
                                (apiProvider as APIProviderUserExtended).achievements
                            else
                                emptyList()
                    ),
                    DevicePostObject.build(appPackage(), appVersion(), "Android", (apiProvider as APIProviderUser).country, (apiProvider as APIProviderUser).isDebug, (apiProvider as APIProviderUser).hasRoot),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).games else emptyList(),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).history else emptyList(),
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).orders else emptyList(),
                    (apiProvider as APIProviderQuestions).questionRatings(),
                    { udid ->
                        return@SyncDataPostObject (apiProvider as APIProviderQuestions).getQuestion(udid)
                    },
                    if (apiProvider is APIProviderUserExtended) (apiProvider as APIProviderUserExtended).extraInfo else null
            ), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)
            if (resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.SUCCESS.value()) {
                (apiProvider as APIProviderUser).completedSync()
                return resp.body()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reports one order together with the user id and device data. The result is true only when
     * the HTTP call succeeded and errorCode is SUCCESS. The reply is parsed as RecoverObject, and
     * the maintenance flag is not updated.
     */
    fun syncOrder(order: IOrder): Boolean {
        try {
            val time = System.currentTimeMillis()

            log("Node: sync-order")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            val post = apiService().syncOrder(apiKey(), PostObject(time, language(), SyncOrderPostObject(
                    language(),
                    order,
                    (apiProvider as APIProviderUser).userId,
                    DevicePostObject.build(appPackage(), appVersion(), "Android", (apiProvider as APIProviderUser).country, (apiProvider as APIProviderUser).isDebug, (apiProvider as APIProviderUser).hasRoot)
            ), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)
            // Short-circuit: on an HTTP failure the body is never read.
            return (resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.SUCCESS.value())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Sends a follow (true) or unfollow (false) request for friendId on behalf of the provider's
     * user and returns the friend ids from the reply. The result is never null, but an empty list
     * can mean a failed request, an exception or a reply without friends, as well as a real empty
     * list.
     */
    fun followUser(friendId: Long, follow: Boolean): MutableList<Long> {
        // Created before the try so the failure path can still return it.
        val output = ArrayList<Long>()
        try {
            val time = System.currentTimeMillis()

            log("Node: follow-user")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            val post = apiService().followUser(apiKey(), PostObject(time, language(), FollowUserPostObject(
                    language(),
                    (apiProvider as APIProviderUser).userId,
                    friendId,
                    follow
            ), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)

            GlobalAPI.isOnMaintenance = resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.MAINTENANCE.value()

            if (resp.isSuccessful) {
                // Any step may be null, and only a list that is present is copied into output.
                val list = resp.body()?.data?.friends
                if (list != null) {
                    output.addAll(list)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return output
    }

    /**
     * Looks up a user by id and returns the reply's data. It returns null on HTTP failure, on an
     * exception, or for a reply without data. errorCode is not checked, so a maintenance reply
     * returns whatever data it carries.
     */
    fun get(userId: Long): User? {
        try {
            val time = System.currentTimeMillis()

            log("Node: get")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            val post = apiService().get(apiKey(), PostObject(time, language(), GetUserPostObject(userId), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)

            GlobalAPI.isOnMaintenance = resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.MAINTENANCE.value()

            if (resp.isSuccessful) {
                return resp.body()?.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the report count for userId. HTTP failure, an exception or a reply without data all
     * give 0, which is indistinguishable from a real count of 0.
     */
    fun reportCount(userId: Long): Long {
        try {
            val time = System.currentTimeMillis()

            log("Node: report-count")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            val post = apiService().reportCount(apiKey(), PostObject(time, language(), GetReportCountPostObject(userId), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)

            GlobalAPI.isOnMaintenance = resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.MAINTENANCE.value()

            if (resp.isSuccessful) {
                return resp.body()?.data?.count ?: 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Fetches podium data as a JSONArray. The request body reuses GetReportCountPostObject, filled
     * with App.user.id rather than the provider's userId.
     */
    fun podiums(): JSONArray {
        try {
            val time = System.currentTimeMillis()

            log("Node: podiums")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)
            val post = apiService().podiums(apiKey(), PostObject(time, language(), GetReportCountPostObject(App.user.id), appName()))
            val t2 = System.currentTimeMillis() - time
            log("Time2: " + t2)
            val resp = post.execute()
            val t3 = System.currentTimeMillis() - time
            log("Time3: " + t3)

            GlobalAPI.isOnMaintenance = resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.MAINTENANCE.value()

            if (resp.isSuccessful) {
                // A missing podiums value is parsed as "[]". A value that JSONArray cannot parse
                // as an array throws, and the catch leads to the empty array below.
                return JSONArray(resp.body()?.data?.podiums ?: "[]")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return JSONArray("[]")
    }

    /**
     * Entry point for ranking loads: the listener is queued and answered later through
     * onRankingLoadFinish, onPodiumLoadFinish or maintenanceWarning. All three queue methods lock
     * this instance, and the blocking request in loadRanking runs while the lock is held. A second
     * thread calling ranking therefore waits until the current loads and their callbacks finish.
     * contains and remove match listeners by equals.
     */
    @Synchronized
    fun ranking(listener: APIRankingLoadListener) {
        // Re-queue the listener at the end of the pool, retrying until it is added
        var success = false
        while (!success) {
            try {
                if (loadingPool.contains(listener)) {
                    loadingPool.remove(listener)
                }
                loadingPool.add(listener)

                success = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Runs on this thread: with no load in progress, the queue is served from here. ranking()
        // therefore returns only after the queued loads and their callbacks are done.
        loadNextRanking()
    }

    /**
     * Starts the head of the queue if no load is running. During maintenance, each dequeued
     * listener gets onRankingLoadFinish(null) without a request, and the recursion moves on until
     * the queue is empty. With n queued listeners that means n nested calls.
     */
    @Synchronized
    private fun loadNextRanking() {
        try {
            if (!isLoadingRanking) {
                if (loadingPool.size > 0) {
                    // Set before the listener is dequeued, so a ranking() call made from one of
                    // its callbacks only queues and does not start a second load.
                    isLoadingRanking = true
                    val listener = loadingPool[0]
                    loadingPool.removeAt(0)
                    if (GlobalAPI.isOnMaintenance) {
                        listener.onRankingLoadFinish(null)
                        isLoadingRanking = false
                        loadNextRanking()
                    } else {
                        loadRanking(listener)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs one ranking or podium request for the listener. A success calls the matching finish
     * callback and moves on to the next listener. A failure during maintenance warns this
     * listener, answers it and every queued listener with null, and stops. Any other failure or
     * exception answers null and moves on.
     */
    @Synchronized
    private fun loadRanking(listener: APIRankingLoadListener) {
        isLoadingRanking = true

        try {
            val time = System.currentTimeMillis()
            log("Node: ranking")
            val t1 = System.currentTimeMillis() - time
            log("Time1: " + t1)

            // Only LOAD_PODIUM_WEEK (3) goes to the podium endpoint. LOAD_PODIUM_DAY (4) goes
            // through the ranking branch like the other codes.
            if (listener.rankingType == LOAD_PODIUM_WEEK) {
                // The podium request carries only the type and the page, with no user id or score.
                val post = apiService().podium(apiKey(), PostObject(time, language(), PodiumPostObject(listener.rankingType, listener.page), appName()))
                val t2 = System.currentTimeMillis() - time
                log("Time2: " + t2)
                val resp = post.execute()
                val t3 = System.currentTimeMillis() - time
                log("Time3: " + t3)

                GlobalAPI.isOnMaintenance = resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.MAINTENANCE.value()

                if (resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.SUCCESS.value()) {
                    // The callback runs while isLoadingRanking is still true, so a ranking() call
                    // made inside it is queued and then served by the loadNextRanking below.
                    listener.onPodiumLoadFinish(resp.body()!!.data)

                    isLoadingRanking = false
                    loadNextRanking()
                    return
                }
            } else {
                // Score choice: rankingType LOAD_ALWAYS (0) sends listener.score, while LOAD_WEEK
                // (1), LOAD_DAY (2), LOAD_PODIUM_DAY (4) or LOAD_MONTH (5) send
                // listener.scoreWeek.
                val post = apiService().ranking(apiKey(), PostObject(time, language(), RankingPostObject((apiProvider as APIProviderUser).userId, listener.rankingType, if (listener.rankingType == LOAD_ALWAYS) listener.score else listener.scoreWeek, listener.page), appName()))
                val t2 = System.currentTimeMillis() - time
                log("Time2: " + t2)
                val resp = post.execute()
                val t3 = System.currentTimeMillis() - time
                log("Time3: " + t3)

                GlobalAPI.isOnMaintenance = resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.MAINTENANCE.value()

                if (resp.isSuccessful && resp.body()!!.errorCode == ErrorCode.SUCCESS.value()) {
                    listener.onRankingLoadFinish(resp.body()!!.data)

                    isLoadingRanking = false
                    loadNextRanking()
                    return
                }
            }

            // Reached only after a non-success reply. The flag was just refreshed from that reply,
            // so it holds only when the server answered MAINTENANCE. An exception skips this block
            // and goes to the fallback after the catch.
            if (GlobalAPI.isOnMaintenance) {
                listener.maintenanceWarning()
                listener.onRankingLoadFinish(null)

                // The iterator's remove() empties the pool while walking it. Removing through the
                // list inside this loop would throw ConcurrentModificationException.
                val iterator = loadingPool.iterator()
                while (iterator.hasNext()) {
                    val queued = iterator.next()
                    queued.onRankingLoadFinish(null)
                    iterator.remove()
                }

                isLoadingRanking = false
                // Returns without calling loadNextRanking because the pool is now empty. While the
                // flag stays true, later ranking() calls are answered by loadNextRanking's
                // maintenance shortcut without any request.
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Fallback for HTTP failures, for non-success codes other than maintenance, and for
        // exceptions. The queue then continues with the next listener.
        listener.onRankingLoadFinish(null)

        isLoadingRanking = false
        loadNextRanking()
    }

    /**
     * Retrofit declarations for the requests above. Each is a POST with the key as a query
     * parameter and the PostObject as the body, and every path fixes platform=Android. ranking and
     * podium share the ranking path and differ only in how the reply is parsed, as RankingObject
     * or PodiumObject.
     */
    private interface APIEndPointInterface {
        @POST("login?platform=Android")
        fun login(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<SyncObject>

        @POST("create-account?platform=Android")
        fun signUp(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<SyncObject>

        @POST("sync?platform=Android")
        fun sync(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<SyncObject>

        @POST("recover-password?platform=Android")
        fun recoverPassword(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<RecoverObject>

        @POST("simulate-user?platform=Android")
        fun simulateUser(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<SyncObject>

        @POST("sync-order?platform=Android")
        fun syncOrder(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<RecoverObject>

        @POST("follow?platform=Android")
        fun followUser(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<FollowUserObject>

        @POST("get?platform=Android")
        fun get(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<GetUserObject>

        @POST("report-count?platform=Android")
        fun reportCount(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<GetReportCountObject>

        @POST("podiums?platform=Android")
        fun podiums(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<UserPodiumObject>

        @POST("ranking?platform=Android")
        fun ranking(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<RankingObject>

        @POST("ranking?platform=Android")
        fun podium(@Query(value = "key") apiKey: String, @Body post: PostObject): Call<PodiumObject>
    }
}
