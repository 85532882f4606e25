/*
 * Adapts the Unity Ads SDK to the WMSuperAd interface for full-screen and rewarded video
 * placements, using one shared instance created by startFullScreenNetwork. Each WMAdsLocation is
 * turned into a Unity placement id through the zone-key dictionary, and every readiness check,
 * load and show goes through UnityAds.isReady with that id. A successful show stores the caller's
 * delegate and location. The SDK then calls back through the IUnityAdsListener methods, which
 * route start, finish and error events to the stored delegate and then clear it. Reward and
 * full-screen delegates are held in separate fields, so one of each can be pending at once.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.utils.WMDictionary

class WMUnityAds : WMSuperAd(),IUnityAdsListener {

    /**
     * Reward delegate for the video being shown; set by showRewardVideoWithDelegate, then read and
     * cleared by the listener callbacks.
     */
    internal var _delegate: IWMRewardVideoDelegate? = null
    /**
     * Full-screen counterpart of _delegate, set by showFullScreenAdsWithDelegate.
     */
    internal var _hideDelegate: IWMFullScreenAdDelegate? = null
    /**
     * Location of the most recent successful show, which the finish and error callbacks use to
     * choose what to reload; it stays FullScreenDefault until the first show.
     */
    internal var _lastLocation:WMAdsLocation = WMAdsLocation.FullScreenDefault
    /**
     * Maps each location to a placement id and is assigned only in startFullScreenNetwork. An
     * instance built any other way throws on its first lookup, and every lookup site turns that
     * into false or skips it.
     */
    internal lateinit var _zoneKeys:WMDictionary


    companion object {
        /**
         * Read only during the first startFullScreenNetwork call, so it must be set before that
         * call to take effect.
         */
        var isDebugMode = false
        private var _instance: WMUnityAds? = null

        /**
         * Only the first call stores zoneKeys and initializes the SDK, in test mode when testMode
         * is set. Later calls return the same instance and ignore every argument, including
         * testMode and gdprActive.
         */
        fun startFullScreenNetwork(activity:Activity,key:String,zoneKeys: WMDictionary, testMode:Boolean = false, gdprActive:Boolean = true):WMUnityAds{
            if (_instance == null) {
                _instance = WMUnityAds()
                _instance!!._zoneKeys = zoneKeys
                // This instance is passed as the listener, so the SDK's callbacks arrive at this
                // one object.
                UnityAds.initialize(activity, key, _instance, testMode)
                UnityAds.setDebugMode(WMUnityAds.isDebugMode)
            }
            return _instance!!
        }
    }

    /**
     * Empty: neither argument is passed to the SDK.
     */
    override fun updateUserConsent(gdprActive:Boolean, hasConsent:Boolean){

    }

    /*************************************************
     * 	WMSuperAd
     ************************************************/

    override fun isLoaded(location: WMAdsLocation) : Boolean  {
        try {
            // Any exception from the lookup, including one for a location with no zone key, yields
            // false.
            return UnityAds.isReady(getZoneIdForLocation(location))
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Requests no ad; it only checks readiness. When no ad is ready, or the lookup throws, it
     * calls loadAnotherAd for the same location, and the not-ready case also sends an error event.
     */
    override fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean {
        try {
            val isLoaded = UnityAds.isReady(getZoneIdForLocation(location))
            if (!(isLoaded)) {
                sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads",false)
                loadAnotherAd(location)
            }
            return isLoaded
        } catch (e: Exception) {
            e.printStackTrace()
            loadAnotherAd(location)
            return false
        }
    }

    override fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation):Boolean {
        try {
            if (UnityAds.isReady(getZoneIdForLocation(location))) {
                // The delegate and location are stored before show so that onUnityAdsStart and
                // onUnityAdsFinish can route to them.
                _hideDelegate = delegate
                _lastLocation = location
                UnityAds.show(delegate.getActivityContext(),getZoneIdForLocation(location))
                sendEvent(WMAdsAnalyticsNotifications.Show, null,false)
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    override fun cacheRewardVideo(location: WMAdsLocation, force: Boolean) {

    }

    override fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation) : Boolean {
        try {
            if (UnityAds.isReady(getZoneIdForLocation(location))) {
                _delegate = delegate
                _lastLocation = location
                sendEvent(WMAdsAnalyticsNotifications.Show, null,true)
                UnityAds.show(_delegate!!.getActivityContext(), getZoneIdForLocation(location))
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    override fun checkRewardVideo(location: WMAdsLocation) : Boolean {
        try {
            // Unlike loadFullScreenAds, a missing ad sends an error event flagged as reward but
            // starts no fallback load.
            val isLoaded = UnityAds.isReady(getZoneIdForLocation(location))
            if (!(isLoaded)) {
                sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads",true)
                return false
            }
            return isLoaded
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun hasLocation(location: WMAdsLocation): Boolean {
        try {
            // True only when the location maps to a non-empty id; a missing key makes
            // getZoneIdForLocation throw, which the empty catch turns into false.
            return !getZoneIdForLocation(location).isNullOrEmpty()
        } catch (e: Exception) {
        }
        return false
    }

    override fun onBackPressed() : Boolean {
        return false
    }

    override fun onStart(activity: Activity) {

    }

    override fun onStop(activity: Activity) {

    }

    override fun onResume(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    override fun onCreate(activity: Activity) {

    }

    override fun onDestroy(activity: Activity) {

    }

    private fun getZoneIdForLocation(location: WMAdsLocation) : String {
        // The !! throws for an unmapped location, and every caller here either catches that or
        // first checks hasLocation. Concatenation turns any stored value into its string form; for
        // example, a stored Int 123 becomes "123".
        return "" + _zoneKeys.getObjectforKey(location)!!
    }

    /*************************************************
     * 	IUnityAdsListener
     ************************************************/
    override fun onUnityAdsReady(placementId: String) {

    }

    override fun onUnityAdsStart(placementId: String) {
        // Placements matching the VideoDefault or VideoHome zone, where one is set, go to the
        // reward delegate. All others go to the full-screen delegate.
        val isRewardVideo = (hasLocation(WMAdsLocation.VideoDefault) && placementId == getZoneIdForLocation(WMAdsLocation.VideoDefault)) || (hasLocation(WMAdsLocation.VideoHome) && placementId == getZoneIdForLocation(
            WMAdsLocation.VideoHome))
        try {
            // A placement counts as reward only when its delegate is set. For example, a
            // VideoDefault start with _delegate null notifies nobody, and the full-screen delegate
            // is not notified either.
            if (_delegate != null && isRewardVideo)
            {
                _delegate!!.onWillDisplayRewardVideo()
            }
            else if (_hideDelegate != null && !isRewardVideo)
            {
                _hideDelegate!!.adDidShow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The two delegates are handled in separate try blocks, so an exception from one delegate's
     * callbacks does not stop the other from being notified.
     */
    override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
        try {
            if (_delegate != null) {
                // Only COMPLETED grants the reward; SKIPPED or ERROR pass false.
                _delegate!!.rewardVideoGiveReward(finishState == UnityAds.FinishState.COMPLETED)
                _delegate!!.videoDidHide()
                _delegate = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (_hideDelegate != null)
            {
                _hideDelegate!!.adDidHide()
                // The reload uses the stored _lastLocation, not placementId.
                shouldLoadAnother(_lastLocation,true)
                _hideDelegate = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
        // The last argument is true when no full-screen delegate is pending, which matches the
        // true flag the reward paths pass with their events.
        sendEvent(WMAdsAnalyticsNotifications.Error, "Fail",_hideDelegate==null)
        // The reward delegate is dropped and the failure handed to the manager, which shows
        // another ready video or tells the delegate. The full-screen delegate is dropped and
        // _lastLocation decides what is passed to loadAnotherAd.
        if (_delegate != null) {
            val delegate = _delegate!!
            _delegate = null
            onVideoError(_lastLocation, delegate)
        }

        if (_hideDelegate != null)
        {
            _hideDelegate = null
            loadAnotherAd(_lastLocation)
        }
    }


}
