/*
 * Base class for ad networks: it declares the load, show, reward video, consent and lifecycle
 * methods each network implements, and gives subclasses shared helpers for their ad callbacks.
 * sendEvent forwards analytics to WMAnalyticsManager. shouldLoadAnother and loadAnotherAd pass a
 * dismissed or failed location back to WMAdManager, which picks the next network by its mode.
 * isFallbackAd keeps a fallback network from starting further loads.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context

import com.synotor.wmads.WMAdManager
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmanalytics.WMAnalyticsManager

abstract class WMSuperAd {
    enum class WMAdsLocation {
        VideoDefault, VideoHome, FullScreenDefault, FullScreenHome, AppId
    }

    enum class WMAdsAnalyticsNotifications {
        Load, Show, Click, Error;

        /**
         * The label is the same text as the constant's name.
         */
        fun getValue(): String = when (this) {
            WMAdsAnalyticsNotifications.Load -> "Load"
            WMAdsAnalyticsNotifications.Show -> "Show"
            WMAdsAnalyticsNotifications.Click -> "Click"
            WMAdsAnalyticsNotifications.Error -> "Error"
        }
    }

    /**
     * When true, shouldLoadAnother and loadAnotherAd do nothing for this network.
     */
    var isFallbackAd = false

    abstract fun isLoaded(location: WMAdsLocation): Boolean

    abstract fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean
    abstract fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean

    abstract fun cacheRewardVideo(location: WMAdsLocation, shouldCache: Boolean = false)

    abstract fun checkRewardVideo(location: WMAdsLocation): Boolean
    abstract fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation): Boolean

    abstract fun hasLocation(location: WMAdsLocation): Boolean

    abstract fun updateUserConsent(needConsent: Boolean, userGaveConsent: Boolean)

    /**
     * WMAdManager.context must be set before this is read, since it is unwrapped with !!.
     */
    protected val context: Context
        get() = WMAdManager.context!!

    //Analytics
    fun sendEvent(event: WMAdsAnalyticsNotifications, error: String?, isReward: Boolean) {
        var label = event.getValue()

        error?.let { label = "$label $it" }
        WMAnalyticsManager.sendEvent(if (isReward) "ADS_Reward" else "ADS_Fullscreen",
                "${javaClass.simpleName} - ${if (isReward) "Reward" else "Fullscreen"}",
                label)
    }

    //Load Another Ad
    protected fun shouldLoadAnother(location: WMAdsLocation, isDismissed: Boolean) {
        // Acts only in automatic mode for a network that isn't a fallback, and inverts
        // isDismissed: a dismiss passes false and an error passes true.
        if (WMAdManager.isAutomaticMode() && !isFallbackAd) {
            WMAdManager.loadAnotherAutomaticFullScreenNetwork(location, !isDismissed)
        }
    }

    protected fun loadAnotherAd(location: WMAdsLocation) {
        // The order matters: a fallback network stops first, and automatic mode is checked before
        // fallback mode.
        when {
            isFallbackAd -> return
            WMAdManager.isAutomaticMode() -> shouldLoadAnother(location, false)
            WMAdManager.isFallbackMode() -> WMAdManager.loadFallbackFullScreenNetwork(location)
            else -> WMAdManager.loadAnotherFullScreenNetwork(location)
        }
    }

    //Video
    protected fun onVideoError(location: WMAdsLocation, delegate: IWMRewardVideoDelegate) {
        // Reward video failures are left to WMAdManager together with the caller's delegate.
        WMAdManager.videoFailedToShow(location, delegate)
    }

    //Events
    abstract fun onCreate(activity: Activity)

    abstract fun onResume(activity: Activity)
    abstract fun onStart(activity: Activity)

    abstract fun onPause(activity: Activity)
    abstract fun onStop(activity: Activity)
    abstract fun onDestroy(activity: Activity)

    abstract fun onBackPressed(): Boolean
}
