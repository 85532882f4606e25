/*
 * Reports whether the device appears to have a network connection, checking the active network
 * first and then falling back to the WiFi manager's state. test is the only public entry point,
 * and a null context gives false. The MissingPermission lint check is suppressed, so the app must
 * hold network and WiFi state permissions for these system calls to succeed.
 */
package com.synotor.wmads.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

object WMTestConnection {

    /**
     * Caps how many times check re-reads the WiFi state.
     */
    private val maxTries: Int = 10

    fun test(context: Context): Boolean {
        return check(context)
    }

    @SuppressLint("MissingPermission")
    private fun check(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        if (connectionFound(context)) { //If the device is connected to a data network
            return true
        }

        val wm: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var isDone = false
        var count = 0

        /* Re-reads the WiFi state up to maxTries times while it is
		 * disabling or unknown.
		 */
        while (!isDone && count < maxTries) {
            val wifiState = wm.wifiState
            when (wifiState) {
                WifiManager.WIFI_STATE_DISABLED -> {
                    isDone = true
                }
                WifiManager.WIFI_STATE_ENABLED -> {
                    // An enabled radio counts as connected only when it has joined a network,
                    // since networkId is -1 otherwise.
                    return wm.connectionInfo.networkId != -1
                }
                WifiManager.WIFI_STATE_ENABLING -> {
                    count += 1
                    isDone = true
                }
                else -> {
                    count += 1
                    isDone = false
                }
            }
        }
        return false
    }

    @SuppressLint("MissingPermission")
    private fun connectionFound(context: Context?): Boolean {
        if (context == null) return false
        val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = conMgr.activeNetworkInfo
        // Connecting also counts, so a network that is still being set up makes test return true.
        return info != null && info.isConnectedOrConnecting
    }

}
