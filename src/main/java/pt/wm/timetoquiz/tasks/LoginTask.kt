/*
 * Logs a user in on an IO coroutine and then handles the outcome on the main thread. The server
 * response goes through SyncUserTask.finishSync and is mapped to an ErrorCode. On success
 * finishTask runs at once; otherwise an error pop-up is shown first.
 */
package pt.wm.timetoquiz.tasks

import android.app.Activity
import com.synotor.wmanalytics.WMAnalyticsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.api.nodes.user.sync.SyncObject
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.utils.LoadingIndicator

object LoginTask {
    fun execute(activity: Activity?, name: String, username: String, password: String, authType: String,
                authId: String, profilePicture: String, callback: ((ret: Boolean, errorCode: Int?) -> Unit)?) {

        LoadingIndicator.show(activity)

        GlobalScope.launch(Dispatchers.IO) {
            val response: SyncObject? =
                    UserAPI.api().login(name, username, password, authType, authId, profilePicture)
            // 20 marks a freshly created account
            val newAccount = SyncUserTask.finishSync(response)
            // The flag is stored on the response so finishTask can read it later. A null response
            // stores nothing, and finishTask then treats the flag as "no".
            response?.setAdditionalProperty("isNewAccount", if(newAccount == 20) "yes" else "no")

            withContext(Dispatchers.Main) {
                LoadingIndicator.hide()
                // A null response, or an errorCode whose mapping throws, gives GENERAL_ERROR; only
                // a response with no errorCode is SUCCESS.
                val errorCode: ErrorCode = if(response == null || response.errorCode != null)
                    try { if(response == null) ErrorCode.GENERAL_ERROR else ErrorCode.getType(response.errorCode!!) }
                    catch (e: Exception) { e.printStackTrace(); ErrorCode.GENERAL_ERROR }
                else ErrorCode.SUCCESS
                WMAnalyticsManager.logLogInWithMethod(App.user.authType, errorCode == ErrorCode.SUCCESS, null)

                val message = when (errorCode) {
                    // Returning here skips the pop-up.
                    ErrorCode.SUCCESS -> return@withContext finishTask(ErrorCode.SUCCESS, response, callback)
                    // Any other failure shows the maintenance text while GlobalAPI.isOnMaintenance
                    // is set, and the general error text otherwise.
                    ErrorCode.LOGIN_DATA_INVALID -> localize(R.string.loginInvalid)
                    else -> localize(if (GlobalAPI.isOnMaintenance) "underMaintainance" else "generalError")
                }

                // With no activity no pop-up is shown, and the callback gets the general error at
                // once.
                if (activity != null) {
                    PopUp.show(activity)
                    PopUp.title = localize(R.string.error)
                    PopUp.message = message
                    PopUp.setButtonTextAndListener(localize(R.string.ok), {
                        // Once OK is tapped, the callback gets GENERAL_ERROR's value for every
                        // shown error, LOGIN_DATA_INVALID included.
                        PopUp.hide(); finishTask(ErrorCode.GENERAL_ERROR, null, callback)
                    }, 1)
                } else finishTask(ErrorCode.GENERAL_ERROR, null, callback)
            }
        }
    }

    /**
     * On SUCCESS, an isNewAccount of "yes" turns the sent code into 20, and anything else keeps
     * SUCCESS's value.
     */
    private fun finishTask(code: ErrorCode, response: SyncObject?, callback: ((ret: Boolean, errorCode: Int?) -> Unit)?) {
        var sendCode = code.value()
        try {
            if(code == ErrorCode.SUCCESS) {
                val newAccount = (response?.getAdditionalProperties()?.get("isNewAccount") ?: "no") == "yes"
                sendCode = if(newAccount) 20 else code.value()
                PreferencesManager.saveValue("user_prefs_next_update_v4.3_"
                        + PreferencesManager.languageShort, 0L)
            }
        } catch (e: Exception) {
            // Errors are only printed, so the callback still runs.
            e.printStackTrace()
        }

        callback?.invoke(true, sendCode)
    }
}
