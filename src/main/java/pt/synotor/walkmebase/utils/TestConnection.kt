/*
 * Reports whether the device has network access; checkConnection() adds an error pop-up using the
 * "errorNoInternet" string when it has none. test() first asks ConnectivityManager for an active
 * network. If there is none, it polls WifiManager's state and counts an enabled Wi-Fi joined to a
 * network as connected. Both checks reach system services through BaseApp.context.
 */
package pt.synotor.walkmebase.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import pt.synotor.walkmebase.managers.strings.StringManager
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.supers.BaseApp
import pt.synotor.walkmebase.views.dialogs.PopUp

object TestConnection {
    private val maxTries = 10

    fun checkConnection(activity: Activity): Boolean {
        if (test()) {
            return true
        }
        PopUp.showError(activity, StringManager.stringForName("errorNoInternet"))
        return false
    }

    @SuppressLint("MissingPermission")
    fun test(): Boolean {
        if (connectionFound()) {
            return true
        }

        val wifiManager = BaseApp.context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        var triedOnce = false
        var tries = 0
        // Ends when triedOnce is set, tries reaches 10, or an enabled and associated Wi-Fi returns
        // true. DISABLING and unknown states only raise tries, so they can repeat up to 10 passes
        // back to back. DISABLED, ENABLING and enabled-but-unassociated stop after one pass.
        while (!triedOnce && tries < maxTries) {
            when (wifiManager.wifiState) {
                WifiManager.WIFI_STATE_DISABLING -> {
                    tries++
                }
                WifiManager.WIFI_STATE_DISABLED -> {
                    triedOnce = true
                }
                WifiManager.WIFI_STATE_ENABLING -> {
                    tries++
                    triedOnce = true
                }
                WifiManager.WIFI_STATE_ENABLED -> {
                    val wifiInfo: WifiInfo = wifiManager.connectionInfo
                    // A networkId of -1 means the Wi-Fi is not associated with any network.
                    if (wifiInfo.networkId == -1) {
                        tries++
                        triedOnce = true
                    } else {
                        return true
                    }
                }
                else -> tries++
            }
        }


        return false
    }

    @SuppressLint("MissingPermission")
    private fun connectionFound(): Boolean {
        val cm = BaseApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        // A connection that is still being set up also counts as found; a null result means there
        // is no active network.
        return (netInfo != null && netInfo.isConnectedOrConnecting)
    }

}
