/*
 * Sends a password-recovery request for an email on the IO dispatcher, then passes the integer
 * result to the callback on the main thread.
 */
package com.zenvonex.triviaquiz.tasks

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.wm.timetoquiz.api.apis.UserAPI

object RecoverPasswordTask {
    fun execute(activity: Activity, email: String, callback: (Int) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = UserAPI.api().recoverPassword(email)
            withContext(Dispatchers.Main) {
                callback(result.value())
            }
        }
    }
}
