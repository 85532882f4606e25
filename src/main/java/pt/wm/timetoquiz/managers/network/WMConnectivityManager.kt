/*
 * Holds one process-wide watcher of network state that invokes registered callbacks whenever it is
 * told the device is online. The first access to the object runs `init`, which starts watching,
 * and `doInit` exists only to trigger that. Below API 24, a NetworkChangeReceiver listens for
 * CONNECTIVITY_ACTION, and this object subscribes itself to NetworkManager's online signal and
 * receives values through `onNext`. From API 24, a default-network callback calls `onNext`
 * directly: true when a network becomes available and false when it is lost. Only true values run
 * callbacks. Callbacks are stored per owner key, and access to that map is synchronized.
 */
package pt.wm.timetoquiz.managers.network

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import pt.synotor.walkmebase.supers.BaseApp
import pt.synotor.walkmebase.utils.Log

object WMConnectivityManager : Observer<Boolean> {

    /**
     * Keyed by owner, so adding again with the same key replaces that owner's callback. Each entry
     * stays until `removeObserver` is called with the same key.
     */
    private val subscribers = hashMapOf<Any, () -> Unit>()
    private var networkObserver: BroadcastReceiver? = null
    /**
     * Set in `onSubscribe` and disposed only on the below-24 stop path.
     */
    private var onlineSubscription: Disposable? = null

    private fun getConnectivityManager(): ConnectivityManager {
        return BaseApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private fun startNetworkObserver() {
        // The receiver instance is created once and reused by later starts.
        if (networkObserver == null)
            networkObserver = NetworkChangeReceiver()
        // API 24 introduced `registerDefaultNetworkCallback`, hence the split between the
        // broadcast receiver and the network callback.
        if (Build.VERSION.SDK_INT < 24) {
            BaseApp.context.registerReceiver(networkObserver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            NetworkManager.onlineSignal().subscribe(this)
        } else {
            getConnectivityManager().registerDefaultNetworkCallback(networkCallback)
        }
    }

    /**
     * Exceptions are swallowed, so stopping twice or stopping an unregistered receiver or callback
     * fails silently.
     */
    fun stopNetworkObserver() {
        try {
            if (Build.VERSION.SDK_INT < 24) {
                BaseApp.context.unregisterReceiver(networkObserver)
                onlineSubscription?.dispose()
            } else {
                getConnectivityManager().unregisterNetworkCallback(networkCallback)
            }
        } catch (e: Exception) {
        }
    }

    override fun onComplete() {}

    /**
     * Keeps the Disposable so the below-24 stop can end the online-signal subscription.
     */
    override fun onSubscribe(d: Disposable) {
        onlineSubscription = d
    }

    /**
     * Iteration holds the map lock so add and remove on other threads wait, and runs over a copy
     * so a callback may add or remove itself; one failing callback does not stop the rest.
     */
    override fun onNext(isOnline: Boolean) {
        // False values are ignored, so losing the network runs no callbacks.
        if (isOnline) {
            synchronized(subscribers) {
                try {
                    subscribers.values.toList().forEach {
                        try {
                            it.invoke()
                        } catch (e: Exception) {
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        e?.let { Log.e("SuperActivity", "Error with onlineSignal", it) }
    }

    /**
     * Kotlin initializes properties and `init` blocks in source order. This property is set before
     * the `init` below runs, so moving that `init` above it would register a null callback.
     */
    private val networkCallback = @TargetApi(24) object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // This can fire again for each new default network, running all callbacks each time.
            onNext(true)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            onNext(false)
        }
    }

    /**
     * Runs once, on first access to the object.
     */
    init {
        startNetworkObserver()
    }

    fun addObserver(activity: Any, callback: () -> Unit) {
        synchronized(subscribers) { subscribers[activity] = callback }
    }

    fun removeObserver(activity: Any) {
        synchronized(subscribers) { subscribers.remove(activity) }
    }

    // Calling this only forces the object to be created, which starts the observer
    fun doInit() {}
}
