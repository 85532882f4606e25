/*
 * Wraps the AdColony SDK as one shared ad network that loads, caches and shows full-screen and
 * rewarded interstitials, one AdColony zone per WMAdsLocation. startFullScreenNetwork creates the
 * single instance and configures the SDK. The load and cache methods then request ads through a
 * shared listener, which reaches the instance through _instance and files each filled ad under its
 * zone id in _readyAds. The show methods take an ad out of that map and remember the caller's
 * delegate. AdColony's open, close and reward callbacks are forwarded to that delegate, which is
 * then cleared.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.utils.WMDictionary

class WMAdColony: WMSuperAd(), AdColonyRewardListener {
    /**
     * Set only by showRewardVideoWithDelegate and cleared in onClosed; while it is set, the open
     * ad counts as a rewarded video.
     */
    private var _delegate: IWMRewardVideoDelegate? = null
    /**
     * Set only by showFullScreenAdsWithDelegate; onClosed tells it the ad is hidden and then
     * clears it.
     */
    private var _hideDelegate: IWMFullScreenAdDelegate? = null
    /**
     * Zone ids keyed by location, assigned once in startFullScreenNetwork; until then, any zone
     * lookup throws.
     */
    private var _zoneKeys : WMDictionary? = null
    /**
     * Set by onReward, read in onClosed to decide whether to report a missing reward, and reset at
     * the end of every close.
     */
    private var didGiveReward = false
    /**
     * Location of the last request or full-screen show; a failed fill uses it to fall back, and a
     * full-screen close uses it to reload.
     */
    private var _lastLocation: WMAdsLocation? = WMAdsLocation.FullScreenDefault

    /**
     * Keyed by zone id; a missing or null entry means no ad is ready, and showing an ad clears its
     * entry so each ad is shown only once.
     */
    private val _readyAds: HashMap<String, AdColonyInterstitial?> = hashMapOf()
    /**
     * True while a request for that zone is outstanding; the listener resets it on fill or
     * no-fill.
     */
    private val _isLoading: HashMap<String, Boolean> = hashMapOf()

    ///Gen
    override fun isLoaded(location: WMAdsLocation): Boolean {
        // An expired ad still in the map counts as not loaded.
        val ad = _readyAds[getZoneIdForLocation(location)]
        return ad != null && !ad.isExpired
    }

    /**
     * Always returns true, even when no request is sent because an ad is already ready or loading.
     */
    override fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean {
        val ad = _readyAds[getZoneIdForLocation(location)]
        val isLoading = _isLoading[getZoneIdForLocation(location)]
        if ((ad == null || ad.isExpired) && isLoading != true) {
            _lastLocation = location
            _isLoading[getZoneIdForLocation(location)] = true
            // Results arrive on the shared companion listener, not on this call.
            AdColony.requestInterstitial(getZoneIdForLocation(location), _listener, null)
        }
        return true
    }

    override fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean {
        val ad = _readyAds[getZoneIdForLocation(location)]
        return if (ad != null && !ad.isExpired) {
            _hideDelegate = delegate
            _lastLocation = location
            // The entry is cleared before show, so the next load for this zone sees no ad and
            // requests a fresh one.
            _readyAds[getZoneIdForLocation(location)] = null
            ad.show()
            // The Show event is sent as soon as show is called, before the listener's onOpened.
            sendEvent(WMAdsAnalyticsNotifications.Show, null, false)
            true
        } else {
            false
        }
    }

    ////Reward Ads
    override fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation): Boolean {
        // Unlike the full-screen path, this sets neither _lastLocation nor _hideDelegate and sends
        // no Show event, so closing a reward video triggers no reload.
        val ad = _readyAds[getZoneIdForLocation(location)]
        return if (ad != null && !ad.isExpired) {
            _delegate = delegate
            _readyAds[getZoneIdForLocation(location)] = null
            ad.show()
            true
        } else {
            false
        }
    }

    /**
     * Besides answering, this sends an Error "No Ads" event whenever no usable ad is ready,
     * including when it is called from cacheRewardVideo.
     */
    override fun checkRewardVideo(location: WMAdsLocation): Boolean {
        val ad = _readyAds[getZoneIdForLocation(location)]
        return if (ad != null && !ad.isExpired) {
            true
        } else {
            sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads", true)
            false
        }
    }

    override fun cacheRewardVideo(location: WMAdsLocation, preload: Boolean) {
        val isLoading = _isLoading[getZoneIdForLocation(location)]


        // Like loadFullScreenAds, the loading flag keeps repeated calls from issuing duplicate
        // requests.
        if (!checkRewardVideo(location) && isLoading != true) {
            _lastLocation = location
            _isLoading[getZoneIdForLocation(location)] = true
            AdColony.requestInterstitial(getZoneIdForLocation(location), _listener, null)
        }
    }

    override fun hasLocation(location: WMAdsLocation): Boolean {
        return try {
            // A missing configuration or key makes the lookup throw, which gives false here; an id
            // that converts to an empty string is also treated as absent.
            getZoneIdForLocation(location) != ""
        } catch (e: Exception) {
            false
        }
    }

    /**
     * If GDPR was required and hasGDPR is false, the requirement is switched off; if hasGDPR is
     * true, it is set with consent "1" when approved or "0" when not; otherwise nothing changes.
     */
    override fun updateUserConsent(hasGDPR: Boolean, approved: Boolean) {
        val options = AdColony.getAppOptions()
        if (options.getGDPRRequired() && !hasGDPR) {
            AdColony.setAppOptions(AdColonyAppOptions().setGDPRRequired(hasGDPR))
        } else if (hasGDPR) {
            AdColony.setAppOptions(AdColonyAppOptions().setGDPRRequired(hasGDPR).setGDPRConsentString(if (approved) "1" else "0"))
        }
    }

    /////Get Ids
    private fun getZoneIdForLocation(location: WMAdsLocation?): String {
        // Prefixing with "" converts the stored object to a String; the !! throws if
        // startFullScreenNetwork has not run or the location has no zone.
        return "" + _zoneKeys!!.getObjectforKey(location)!!
    }


    //region: Listener
    private class AdColonyListener : AdColonyInterstitialListener() {

        /**
         * Uses _instance!!, so the listener works only after startFullScreenNetwork has created
         * the instance.
         */
        override fun onRequestFilled(ad: AdColonyInterstitial) {
            // The filled ad is stored under its own zone, so overlapping requests for different
            // locations each file their ad under the right key.
            _instance!!._readyAds[ad.zoneID] = ad
            _instance!!._isLoading[ad.zoneID] = false
        }

        override fun onRequestNotFilled(zone: AdColonyZone?) {
            // Clearing the loading flag lets a later load or cache call request this zone again.
            _instance!!._readyAds[zone!!.zoneID] = null
            _instance!!._isLoading[zone.zoneID] = false
            // Only the two full-screen locations fall back to another ad; _lastLocation is then
            // nulled, so a later close loads no other ad for it.
            if (_instance!!._lastLocation != null && (_instance!!._lastLocation == WMAdsLocation.FullScreenDefault || _instance!!._lastLocation == WMAdsLocation.FullScreenHome)){
                _instance!!.loadAnotherAd(_instance!!._lastLocation!!)
                _instance!!._lastLocation = null
            }
        }

        /**
         * Both delegates are notified, whichever is set.
         */
        override fun onOpened(interstitial: AdColonyInterstitial?) {
            _instance!!._delegate?.onWillDisplayRewardVideo()
            _instance!!._hideDelegate?.adDidShow()

        }

        /**
         * Only the map entry is dropped; the loading flag stays false, so the next load call
         * re-requests the zone.
         */
        override fun onExpiring(ad: AdColonyInterstitial?) {
            // Drop the cached ad for this zone once it expires
            _instance!!._readyAds[ad!!.zoneID] = null
        }

        /**
         * Reports a missing reward before videoDidHide, so the delegate learns the outcome before
         * it is told the video closed.
         */
        override fun onClosed(ad: AdColonyInterstitial?) {
            // Only on Rewarded Ads
            if (_instance!!._delegate != null) {
                if (!_instance!!.didGiveReward) {
                    _instance!!._delegate!!.rewardVideoGiveReward(false)
                }
                _instance!!._delegate!!.videoDidHide()
                _instance!!._delegate = null
            }

            // Full Screen
            if (_instance!!._hideDelegate != null) {
                _instance!!._hideDelegate!!.adDidHide()
                _instance!!._hideDelegate = null
                // Skipped if _lastLocation was nulled by a failed fill, which already loaded another ad.
                _instance!!._lastLocation?.let { _instance!!.shouldLoadAnother(it, true) }
            }
            // Reset after every close, so a reward from one ad cannot carry over to the next.
            _instance!!.didGiveReward = false
        }

    }

    companion object {
        /**
         * The single instance that the listener callbacks and onReward act on.
         */
        private var _instance : WMAdColony? = null
        /**
         * One listener serves every zone request; it holds no state of its own.
         */
        private val _listener = AdColonyListener()

        /**
         * Later calls return the existing instance and ignore their arguments; by default GDPR is
         * not required and consent is approved.
         */
        fun startFullScreenNetwork(activity: Activity, key: String, zoneKeys: WMDictionary, hasGDPR: Boolean = false, approved: Boolean = true): WMAdColony {
            if (_instance == null) {
                this._instance = WMAdColony()
                this._instance!!._zoneKeys = zoneKeys

                val options = AdColonyAppOptions().setGDPRRequired(hasGDPR)
                if (hasGDPR) {
                    options.setGDPRConsentString(if (approved) "1" else "0")
                }

                // Configures the SDK with the app key and the VideoDefault zone id; the !! throws
                // if that zone is missing from zoneKeys.
                AdColony.configure(activity, options, key, "" + zoneKeys.getObjectforKey(WMAdsLocation.VideoDefault)!!)
                AdColony.setRewardListener(_instance!!)
            }
            return _instance!!
        }
    }

    //endregion

    ///Life Cycle
    override fun onBackPressed(): Boolean { return false }
    /**
     * The lifecycle hooks do nothing for this network.
     */
    override fun onCreate(activity: Activity) {}
    override fun onStart(activity: Activity) {}
    override fun onResume(activity: Activity) {}
    override fun onPause(activity: Activity) {}
    override fun onStop(activity: Activity) {}
    override fun onDestroy(activity: Activity) {}

    // region: Listener
    override fun onReward(reward : AdColonyReward) {
        // Acts only while a reward video is showing; it sets didGiveReward even when success() is
        // false, so onClosed sends no extra false.
        if(_delegate != null) {
            didGiveReward = true
            _delegate!!.rewardVideoGiveReward(reward.success())
        }
    }
    //endregion
}
