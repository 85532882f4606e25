/*
 * Sends question reports and fetches version data through two POST endpoints under the "questions"
 * base given to GlobalAPI. Each method wraps a payload in a PostObject with the current time,
 * language and app name, runs the call synchronously with execute(), and logs elapsed times. It
 * then sets the shared GlobalAPI.isOnMaintenance flag from the response's error code before
 * checking for success. Any exception is printed and becomes false or null. One lazily created
 * instance is reached through api().
 */
package pt.wm.timetoquiz.api.apis

import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.api.nodes.post.PostObject
import pt.wm.timetoquiz.api.nodes.question.report.ReportObject
import pt.wm.timetoquiz.api.nodes.question.report.ReportPostObject
import pt.wm.timetoquiz.api.nodes.question.version.VersionData
import pt.wm.timetoquiz.api.nodes.question.version.VersionObject
import pt.wm.timetoquiz.api.nodes.question.version.VersionPostObject
import pt.wm.timetoquiz.supers.App
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

class QuestionAPI : GlobalAPI("questions", QuestionAPI.APIEndPointInterface::class.java) {

    /**
     * Casts the inherited API_SERVICE to this interface on every read.
     */
    private val apiService: APIEndPointInterface
        get() = API_SERVICE as APIEndPointInterface

    private interface APIEndPointInterface {

        /**
         * The platform query is fixed in the path, and Retrofit appends the key as a second query
         * parameter.
         */
        @POST("report?platform=Android")

        fun report(@Query("key") key: String, @Body body: PostObject): Call<ReportObject>


        @POST("version?platform=Android")

        fun version(@Query("key") key: String, @Body body: PostObject): Call<VersionObject>
    }

    /**
     * Returns true only when HTTP succeeded and errorCode equals SUCCESS (0). For example,
     * errorCode 6 sets the maintenance flag and returns false.
     */
    fun report(types: ArrayList<Int>, comment: String, questionId: Long, questionDB: String, version: Long): Boolean {
        try {
            // The same time is sent in the PostObject and used as the base for the elapsed-time
            // logs.
            var time = System.currentTimeMillis()

            GlobalAPI.log("Node: report")
            GlobalAPI.log("Time1: " + (System.currentTimeMillis() - time))
            val call = apiService.report(apiKey(), PostObject(time, language(), ReportPostObject(language(), questionId, questionDB, version, comment, types), appName()))
            GlobalAPI.log("Time2: " + (System.currentTimeMillis() - time))
            // execute() blocks the calling thread until the response arrives.
            val response = call.execute()
            GlobalAPI.log("Time3: " + (System.currentTimeMillis() - time))

            // Overwritten on every call, so any non-maintenance or failed response clears the
            // flag.
            GlobalAPI.isOnMaintenance = response.isSuccessful && response.body()!!.errorCode != null && response.body()!!.errorCode!!.toInt() == ErrorCode.MAINTENANCE.value()

            return response.isSuccessful && response.body()!!.errorCode != null && response.body()!!.errorCode!!.toInt() == ErrorCode.SUCCESS.value()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns the body's data on a SUCCESS code, or null for any other code, a missing code, a
     * failed call or an exception.
     */
    fun version(): VersionData? {
        try {
            var time = System.currentTimeMillis()

            GlobalAPI.log("Node: version")
            GlobalAPI.log("Time1: " + (System.currentTimeMillis() - time))
            val call = apiService.version(apiKey(), PostObject(time, language(), VersionPostObject(language(), App.user.id), appName()))
            GlobalAPI.log("Time2: " + (System.currentTimeMillis() - time))
            val response = call.execute()
            GlobalAPI.log("Time3: " + (System.currentTimeMillis() - time))

            GlobalAPI.isOnMaintenance = response.isSuccessful && response.body()!!.errorCode != null && response.body()!!.errorCode!!.toInt() == ErrorCode.MAINTENANCE.value()

            if (response.isSuccessful && response.body()!!.errorCode != null && response.body()!!.errorCode!!.toInt() == ErrorCode.SUCCESS.value()) {
                return response.body()!!.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    companion object {

        private var instance: QuestionAPI? = null

        private fun init() {
            if (instance == null) {
                instance = QuestionAPI()
            }
        }

        /**
         * Creates the instance on the first call and returns that same instance afterwards.
         */
        fun api(): QuestionAPI {
            if (instance == null) {
                init()
            }

            return instance!!
        }
    }
}
