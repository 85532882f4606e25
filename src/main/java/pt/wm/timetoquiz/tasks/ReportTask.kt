/*
 * Sends a question report on an IO coroutine, then passes the API's success flag and the global
 * maintenance flag to the callback on the main thread.
 */
package pt.wm.timetoquiz.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.apis.QuestionAPI

object ReportTask {
    fun execute(comment: String, types: ArrayList<Int>, questionId: Long, questionDB: String, version: Long, callback: (isMaintenance: Boolean, success: Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val success = QuestionAPI.api().report(types, comment, questionId, questionDB, version)
            withContext(Dispatchers.Main) {
                // The maintenance flag is read only after report() returns.
                callback(GlobalAPI.isOnMaintenance, success)
            }
        }
    }
}
