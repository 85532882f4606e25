/*
 * Registers a new account off the main thread and reports the result back on the main thread.
 * execute shows the loading indicator, calls the sign-up API on the IO dispatcher, hands the
 * response to SyncUserTask.finishSync, then switches to Main to hide the indicator, map the
 * response to an ErrorCode and log the attempt. Success goes straight to the callback through
 * finishTask; any failure first shows an error pop-up, and the callback fires only when its OK
 * button is pressed.
 */
package pt.wm.timetoquiz.tasks

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.api.enums.ErrorCode
import com.synotor.wmanalytics.WMAnalyticsManager
import pt.wm.timetoquiz.utils.LoadingIndicator

object SignUpTask {
    fun execute(activity: Activity?, name : String, username : String, password : String, function : ((finish : Boolean, errorCode : Int?) -> Unit)?) {
        LoadingIndicator.show(activity)
        GlobalScope.launch(Dispatchers.IO) {
            var response = UserAPI.api().signUp(name, username, password)
            SyncUserTask.finishSync(response)
            withContext(Dispatchers.Main) {
                LoadingIndicator.hide()
                var error = ErrorCode.SUCCESS
                if(response == null || response.errorCode != null) {
                    try {
                        // A null response, or an exception while mapping the returned code, both
                        // end as GENERAL_ERROR.
                        error = if (response == null) ErrorCode.GENERAL_ERROR else ErrorCode.getType(response.errorCode!!)
                    } catch (e : Exception) {
                        e.printStackTrace()
                        error = ErrorCode.GENERAL_ERROR
                    }
                }
                WMAnalyticsManager.logLogInWithMethod("Normal", error == ErrorCode.SUCCESS, null)
                var errorMessage = when(error) {
                    ErrorCode.SUCCESS -> {
                        finishTask(ErrorCode.SUCCESS, function)
                        // Returning here skips the error pop-up.
                        return@withContext
                    }
                    ErrorCode.ACCOUNT_EXISTS -> localize(R.string.emailAlreadyExists)
                    else -> {
                        localize(if(GlobalAPI.isOnMaintenance) "underMaintainance" else "generalError")
                    }
                }

                // With a null activity no pop-up is shown, so the callback is never invoked on
                // failure.
                activity?.apply {
                    PopUp.show(this)
                    PopUp.setTitle(localize(R.string.error))
                    PopUp.setMessage(errorMessage)
                    PopUp.setButtonTextAndListener(localize(R.string.ok), {
                        PopUp.hide()
                        // Every failure, including ACCOUNT_EXISTS, reaches the caller as
                        // GENERAL_ERROR.
                        finishTask(ErrorCode.GENERAL_ERROR, function)
                    }, 1)
                }
            }
        }
    }


    private fun finishTask(error : ErrorCode, function : ((finish : Boolean, errorCode : Int?) -> Unit)?) {
        if (function != null) {
            // finish is always true; success reports 20 rather than the SUCCESS value.
            function(true, if(error == ErrorCode.SUCCESS) 20 else error.value())
        }
    }
}
