/*
 * Sends an order to the server on the IO dispatcher and delivers whether it synced to the callback
 * on the main thread.
 */
package pt.wm.timetoquiz.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.isSimulating
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.managers.db.models.Order

object SyncPurchasesTask {
    fun execute(order : Order, callback : (finished : Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            var result = false
            // While simulating, no request is made and the callback receives false.
            if (!PreferencesManager.isSimulating()) {
                result = UserAPI.api().syncOrder(order)
            }
            withContext(Dispatchers.Main) {
                callback(result)
            }
        }
    }
}
