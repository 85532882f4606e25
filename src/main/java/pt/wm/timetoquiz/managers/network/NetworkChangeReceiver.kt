/*
 * On every connectivity broadcast, runs TestConnection, pushes the boolean result to
 * NetworkManager's online observer, and logs which mode was entered.
 */
package pt.wm.timetoquiz.managers.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import pt.synotor.walkmebase.utils.Log
import pt.synotor.walkmebase.utils.TestConnection

class NetworkChangeReceiver : BroadcastReceiver() {
    private val TAG = NetworkChangeReceiver::class.java.simpleName
    override fun onReceive(context: Context?, intent: Intent?) {
        // Neither the context nor the intent is read; the result comes only from
        // `TestConnection.test()`.
        val testConnection = TestConnection.test()
        NetworkManager.onlineObserver().onNext(testConnection)
        Log.i(TAG, String.format("Switching to %s mode", if (testConnection) "ONLINE" else "OFFLINE"))
    }
}
