/*
 * Logs the user out on an IO thread, then hides the loading indicator and invokes the optional
 * callback on the main thread.
 */
package pt.wm.timetoquiz.tasks

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.TestConnection
import pt.wm.timetoquiz.utils.LoadingIndicator

object LogoutTask {
    fun execute(activity: Activity?, callback: (() -> Unit)? = null) {
        LoadingIndicator.show(activity)
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // Stats are synced before PreferencesManager.logout, and only when
                // TestConnection.test passes; without a connection, logout goes ahead unsynced.
                if (TestConnection.test())
                    SyncUserTask.syncUserStats()
                PreferencesManager.logout()
                PreferencesManager.saveValueBooleanNoEnc("user_prefs_did_login_ever", false)
            }

            withContext(Dispatchers.Main) {
                LoadingIndicator.hide()
                callback?.invoke()
            }
        }
    }
}
