/*
 * Pulls the signed-in user's profile and stats from the server into App.user and the preferences,
 * and fetches podium results at most once every three hours. execute starts syncUserStats on the
 * IO dispatcher, which calls the sync API and passes the reply to finishSync; the result goes back
 * to the caller on the main thread. isSyncing is shared by these methods: execute refuses to start
 * while it is set, and syncUserStats clears it when it returns. finishSync applies the profile
 * fields first. Only if that step succeeds does it apply stats, gold bars and the account id, and
 * clear the local game, gold history and order tables.
 */
package pt.wm.timetoquiz.tasks

import com.google.gson.internal.LinkedTreeMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import pt.synotor.walkmebase.getLongValue
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.api.nodes.user.sync.SyncObject
import pt.wm.timetoquiz.isSimulating
import pt.wm.timetoquiz.managers.db.models.Podium
import pt.wm.timetoquiz.supers.App

object SyncUserTask {

    /**
     * Readable from outside but written only inside this object. It stays true from the start of a
     * sync until syncUserStats returns.
     */
    var isSyncing = false
        private set

    /**
     * Calls back with an empty list and GENERAL_ERROR when there is no user (id -1) or the last
     * check was under three hours ago. Otherwise it fetches the podiums on IO, records the time,
     * parses them and delivers the list on the main thread.
     */
    fun checkPodiums(callback: ((List<Podium>, Int) -> Unit)?) {
        // 1000 * 60 * 60 * 3 = 10,800,000 ms, three hours. The L suffix makes the product a Long.
        val minDiff = 1000 * 60 * 60 * 3L
        // The earliest time a new check is allowed. A check stored at time T allows the next one
        // from T + 10,800,000. The default of 0 lets the very first call through.
        val lastCheck = getLongValue("prefs_last_podium_check_v1", 0L) + minDiff
        if (App.user.id == -1L || lastCheck > System.currentTimeMillis()) {
            callback?.invoke(listOf(), ErrorCode.GENERAL_ERROR.value())
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val response = UserAPI.api().podiums()
            // The time of this check, read back above for the three-hour window.
            PreferencesManager.saveValueLongNoEnc("prefs_last_podium_check_v1", System.currentTimeMillis())
            val podiums = mutableListOf<Podium>()
            // An exception ends the loop, but the podiums parsed before it are still delivered
            // with SUCCESS.
            try {
                for (i in 0 until response.length()) {
                    val json = response.getJSONObject(i)
                    // Entries for which Podium.create returns null are skipped.
                    Podium.create(json)?.apply {
                        podiums.add(this)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            withContext(Dispatchers.Main) {
                callback?.invoke(podiums, ErrorCode.SUCCESS.value)
            }
        }
    }

    /**
     * Rejects the call with GENERAL_ERROR when there is no user or a sync is already running.
     * Otherwise it runs syncUserStats off the main thread and reports on the main thread.
     */
    fun execute(callback: ((Boolean, Int) -> Unit)?) {
        if (App.user.id == -1L || isSyncing) {
            callback?.invoke(false, ErrorCode.GENERAL_ERROR.value())
            return
        }
        // Set here, before the background start, so a second call right after this one is rejected.
        isSyncing = true

        GlobalScope.launch(Dispatchers.IO) {
            val response = syncUserStats()
            // syncUserStats always returns two elements, an Int and then a SyncObject or null. So
            // this check holds on every return, and the real outcome is carried by errorCode.
            val success = response.size > 1 && response[0] is Int && (response[1] == null || response[1] is SyncObject)
            // Falls back to GENERAL_ERROR only if the array does not have that shape.
            val errorCode = if (response.size > 1 && response[0] is Int) response[0] as Int else ErrorCode.GENERAL_ERROR.value()

            withContext(Dispatchers.Main) {
                callback?.invoke(success, errorCode)
            }
        }
    }

    /**
     * Runs on the calling thread and returns an array of the result code and the raw reply. When
     * simulating or when no user id is stored, it returns -1 and null without calling the API.
     */
    fun syncUserStats(): Array<Any?> {
        // Also set here so that callers who come in directly, not through execute, mark the sync
        // as running.
        isSyncing = true
        var responseCode = -1
        var response: SyncObject? = null
        if (PreferencesManager.isSimulating() || PreferencesManager.userId == -1L) {
            isSyncing = false
            return arrayOf(responseCode, response)
        }

        response = UserAPI.api().sync()
        responseCode = finishSync(response)
        isSyncing = false
        return arrayOf(responseCode, response)
    }

    /**
     * Returns SUCCESS, 20 for a newly created account, or GENERAL_ERROR.
     */
    fun finishSync(response: SyncObject?): Int {
        // The inner return leaves the method when the server code is not SUCCESS or there is no
        // data. If the check passes, the if gives Unit, which is non-null, so the elvis return
        // only fires for a null response.
        response?.run {
            if (errorCode != ErrorCode.SUCCESS.value() || data == null) {
                return ErrorCode.GENERAL_ERROR.value()
            }
        } ?: return ErrorCode.GENERAL_ERROR.value()

        var status = ErrorCode.SUCCESS.value()
        try {
            response.data?.apply {
                name?.apply { App.user.name = this }
                authType?.apply { App.user.authType = this }
                authPicture?.apply { App.user.authPicture = this }
                isPremium?.apply { App.user.premium = this }
                if (photo != null) {
                    // A server photo of type "letters", or with no type, gives way to the locally
                    // stored custom avatar when one exists. Any other photo map is converted to
                    // JSON and stored.
                    if (App.user.customAvatar != null && (photo?.get("type") == "letters" || photo?.get("type") == null)) {
                        App.user.photo = App.user.customAvatar!!
                    } else {
                        App.user.photo = convertToJSON(photo!!)
                    }
                }
                country?.apply { PreferencesManager.setUserCountry(this) }
                isVip?.apply { App.user.boughtVipPack = this }
                boughtStarterPack?.apply { App.user.boughtStarterPack = this }
                isPremium?.apply { App.user.premium = this }
                this.status?.apply { App.user.status = this }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            status = ErrorCode.GENERAL_ERROR.value()
        }

        try {
            // Stats, gold bars and the id are applied only if the profile step above did not
            // throw.
            if (status == ErrorCode.SUCCESS.value()) {
                response.data?.apply {
                    // With no id in the data, the status becomes GENERAL_ERROR and the stored
                    // login is cleared through logout.
                    if (id != null) {
                        stats?.forEach {
                            // Types are lowercased with Locale.ENGLISH, so "GLOBAL" matches
                            // "global" whatever the device locale. Unknown types are ignored.
                            when(it.type.lowercase(Locale.ENGLISH)) {
                                "global" -> {
                                    // A null field in the reply leaves the stored value as it is.
                                    // update() runs once after all fields are set.
                                    App.user.getStats().apply {
                                        it.score?.apply { score = toLong() }
                                        it.scoreDay?.apply { scoreDay = toLong() }
                                        it.scoreWeek?.apply { scoreWeek = toLong() }
                                        it.questionTotal?.apply { questionTotal = toLong() }
                                        it.questionCorrect?.apply { questionCorrect = toLong() }
                                        it.games?.apply { games = toLong() }
                                        it.gamesPerfect?.apply { gamesPerfect = toLong() }
                                        it.bestScore?.apply { bestScore = toLong() }
                                        it.bestQuestionScore?.apply { bestQuestionScore = toLong() }
                                        it.podiumFirstPlace?.apply { podiumFirstPlace = toLong() }
                                        it.podiumSecondPlace?.apply { podiumSecondPlace = toLong() }
                                        it.podiumThirdPlace?.apply { podiumThirdPlace = toLong() }
                                        update()
                                    }
                                }
                                "quiz" -> {
                                    App.user.quizStats(it.objectId).apply {
                                        it.score?.apply { score = toLong() }
                                        it.questionTotal?.apply { questionTotal = toLong() }
                                        it.questionCorrect?.apply { questionCorrect = toLong() }
                                        it.games?.apply { games = toLong() }
                                        it.bestScore?.apply { bestScore = toLong() }
                                        it.bestQuestionScore?.apply { bestQuestionScore = toLong() }
                                        update()
                                    }
                                }
                                "category" -> {
                                    App.user.categoryStats(it.objectId).apply {
                                        it.score?.apply { score = toLong() }
                                        it.questionTotal?.apply { questionTotal = toLong() }
                                        it.questionCorrect?.apply { questionCorrect = toLong() }
                                        it.games?.apply { games = toLong() }
                                        update()
                                    }
                                }
                                "theme" -> {
                                    App.user.themeStats(it.objectId).apply {
                                        it.score?.apply { score = toLong() }
                                        it.questionTotal?.apply { questionTotal = toLong() }
                                        it.questionCorrect?.apply { questionCorrect = toLong() }
                                        it.games?.apply { games = toLong() }
                                        update()
                                    }
                                }
                            }
                        }
                        goldBars?.apply {
                            App.user.setAppChange(true)
                            App.user.goldBars = this
                        }
                        extra?.apply {
                            val extraJson = JSONObject(this)
                            // Only the exact string "yes" counts. A missing key reads as "no".
                            if (extraJson.has("isNewAccount") && extraJson.optString("isNewAccount", "no") == "yes") {
                                // code reported for a freshly created account
                                status = 20
                            }
                        }
                        // The id from the reply is stored in preferences, then on the user object,
                        // before the login is marked.
                        PreferencesManager.setUserId(id!!)
                        App.user.update()
                        App.user.updateId(id!!)
                        PreferencesManager.didLogin()

                        // These tables are cleared only on this successful path with an id.
                        App.UserDB().gameDao().deleteAll()
                        App.UserDB().goldHistoryDao().deleteAll()
                        App.UserDB().orderDao().deleteAll()
                    } else {
                        status = ErrorCode.GENERAL_ERROR.value()
                        PreferencesManager.logout()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            status = ErrorCode.GENERAL_ERROR.value()
        }

        return status
    }

    /**
     * Copies String, Number and Collection values as they are and converts nested maps
     * recursively. Values of other types, such as Boolean or null, are left out. For example,
     * {"type":"letters","size":2,"o":{"a":"b"}} becomes a JSONObject with the same three keys.
     */
    @Throws(JSONException::class)
    fun convertToJSON(map: Map<String, Any?>): JSONObject {
        val jsonObject = JSONObject()
        for (key in map.keys) {
            val value = map[key]

            if (value is String) {
                jsonObject.put(key, value)
            } else if (value is Number) {
                jsonObject.put(key, value)
            } else if (value is Collection<*>) {
                jsonObject.put(key, value)
            } else if (value is Map<*, *>) {
                // The nested map is cast to String keys without a check before the recursive call.
                jsonObject.put(key, convertToJSON(value as Map<String, Any>))
            } else if (value is LinkedTreeMap<*, *>) {
                val json = JSONObject()
                for (k in value.keys) {
                    val subKey = k as String
                    json.put(subKey, value[subKey])
                }
                jsonObject.put(key, json)
            }
        }
        return jsonObject
    }

}
