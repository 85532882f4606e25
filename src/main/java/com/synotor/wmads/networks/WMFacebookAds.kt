/*
 * Wraps the Facebook ads SDK's interstitials as a full screen network, keeping one InterstitialAd
 * per location. loadFullScreenAds builds and starts loading an ad, storing it in
 * _interstitialsForLocations and marking it unshown in _didShowAdList.
 * showFullScreenAdsWithDelegate shows a loaded ad and keeps the delegate for the listener's
 * callbacks. The inner listener clears the location's entries on dismiss or error and asks the
 * base class for a replacement. startFullScreenNetwork must run first, since the placement keys
 * are set only there; the reward video methods are stubs.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.utils.WMDictionary

class WMFacebookAds : WMSuperAd() {

    private var _userGaveConsent: Boolean = true
    private var _needConsent: Boolean = false
    /**
     * Maps each location to a placement id; it stays null until startFullScreenNetwork runs, and
     * load and show return false while it is null.
     */
    private var _interstitialKeys: WMDictionary? = null

    private val _interstitialsForLocations = WMDictionary()
    /**
     * Holds a Boolean per location; true means the stored ad is spent, so the next load builds a
     * new one instead of returning early.
     */
    private val _didShowAdList = WMDictionary()
    /**
     * Only one delegate is kept for all locations; each show replaces it and a dismiss clears it.
     */
    private var _hideDelegate: IWMFullScreenAdDelegate? = null

    override fun isLoaded(location: WMAdsLocation): Boolean {
        val interstitial = _interstitialsForLocations.getObjectforKey(location) as InterstitialAd?
        return interstitial?.isAdLoaded == true
    }

    override fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean {
        // Returns false while no keys are set, and returns true without reloading when an unshown
        // ad already exists, so repeated calls keep a pending ad.
        if (_interstitialKeys == null) {
            return false
        } else if ((_interstitialsForLocations.getObjectforKey(location) as InterstitialAd?) != null && !(_didShowAdList.getObjectforKey(location) as Boolean)) {
            return true
        }

        // The id comes from getIdForLocation, so FullScreenHome with no key of its own loads with
        // the FullScreenDefault key.
        val facebookInterstitial = InterstitialAd(context, getIdForLocation(location))
        // Marked unshown before loading, so a second call during the load returns early instead of
        // replacing this ad.
        _didShowAdList.addObjectForKey(false, location)

        val listener = FacebookAdListener()
        // The listener must know its location because every callback clears or reloads by it and
        // uses it with !!.
        listener.location = location
        _interstitialsForLocations.addObjectForKey(facebookInterstitial, location)
        // Loading is asynchronous; isLoaded turns true only once the SDK reports the ad as loaded.
        facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig().withAdListener(listener).build())

        sendEvent(WMAdsAnalyticsNotifications.Load, null, false)

        // True means a request was started, not that an ad is ready.
        return true
    }

    override fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean {
        if (_interstitialKeys != null && _interstitialsForLocations.getObjectforKey(location) != null) {
            val interstitialAd = _interstitialsForLocations.getObjectforKey(location) as InterstitialAd
            if (interstitialAd.isAdLoaded) {
                try {
                    // The ad is marked shown before show(), so it is spent even if the SDK fails
                    // later.
                    _didShowAdList.addObjectForKey(true, location)
                    _hideDelegate = delegate
                    interstitialAd.show()
                    sendEvent(WMAdsAnalyticsNotifications.Show, null, false)

                    return true
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    sendEvent(WMAdsAnalyticsNotifications.Error, null, false)
                    try {
                        // After a failed show, the ad is dropped and marked shown, so the next
                        // loadFullScreenAds builds a fresh one.
                        _interstitialsForLocations.removeKey(location)
                        _didShowAdList.addObjectForKey(true, location)
                        return false
                    } catch(ex: Exception) {
                        ex.printStackTrace()
                        return false
                    }
                }
            }
        }

        return false
    }

    override fun cacheRewardVideo(location: WMSuperAd.WMAdsLocation, shouldCache: Boolean) {}

    override fun checkRewardVideo(location: WMAdsLocation): Boolean { return false }
    override fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMSuperAd.WMAdsLocation): Boolean { return true }

    // Falls back to the default full screen key when the location has none
    private fun getIdForLocation(location: WMSuperAd.WMAdsLocation): String = _interstitialKeys!!.getObjectforKey(location) as String? ?: _interstitialKeys!!.getObjectforKey(WMSuperAd.WMAdsLocation.FullScreenDefault) as String

    /**
     * Returns false whenever the lookup throws, for example before keys are set or when neither
     * the location nor FullScreenDefault has a String key.
     */
    override fun hasLocation(location: WMSuperAd.WMAdsLocation): Boolean = try {
        getIdForLocation(location) != ""
    } catch (ex: Exception) {
        false
    }

    /**
     * The values are only stored here.
     */
    override fun updateUserConsent(needConsent: Boolean, userGaveConsent: Boolean) {
        _needConsent = needConsent
        _userGaveConsent = userGaveConsent
    }

    //Private Classes

    private inner class FacebookAdListener: InterstitialAdListener {
        var location: WMAdsLocation? = null

        override fun onInterstitialDisplayed(ad: Ad) {
            _hideDelegate?.adDidShow()
        }

        /**
         * The entries are cleared before the delegate is told, and shouldLoadAnother gets
         * isDismissed true, so automatic mode is called with false.
         */
        override fun onInterstitialDismissed(ad: Ad) {
            _interstitialsForLocations.removeKey(location)
            _didShowAdList.addObjectForKey(true, location)
            _hideDelegate?.adDidHide()
            _hideDelegate = null

            shouldLoadAnother(location!!, true)
        }

        override fun onError(ad: Ad, adError: AdError?) {
            _interstitialsForLocations.removeKey(location)
            _didShowAdList.addObjectForKey(true, location)

            // The SDK message is used when present, and this fixed text is used when adError is
            // null.
            val errorMessage = adError?.errorMessage ?: "Something happened internally; for instance, an invalid response was received from the ad server"
            sendEvent(WMAdsAnalyticsNotifications.Error, errorMessage, false)

            // loadAnotherAd chooses the next network according to the manager's mode.
            loadAnotherAd(location!!)
        }

        /**
         * Nothing happens on load, because isLoaded reads isAdLoaded directly.
         */
        override fun onAdLoaded(ad: Ad) {}
        override fun onAdClicked(ad: Ad) {
            sendEvent(WMAdsAnalyticsNotifications.Click, null, false)
        }

        override fun onLoggingImpression(ad: Ad) {}
    }

    //Empty Functions
    override fun onPause(activity: Activity) {}
    override fun onCreate(activity: Activity) {}
    override fun onStart(activity: Activity) {}
    override fun onResume(activity: Activity) {}
    override fun onStop(activity: Activity) {}
    override fun onDestroy(activity: Activity) {}

    override fun onBackPressed(): Boolean {
        return false
    }

    //Singleton
    companion object {
        private var _instance: WMFacebookAds? = null

        /**
         * The instance is created once; later calls return it and ignore their arguments, so only
         * updateUserConsent can change consent afterwards.
         */
        fun startFullScreenNetwork(locationsAndKeys: WMDictionary,
                                   needConsent: Boolean = false,
                                   userGaveConsent: Boolean = true): WMFacebookAds {
            if (_instance == null) {
                _instance = WMFacebookAds()
                _instance!!._interstitialKeys = locationsAndKeys
                _instance!!._needConsent = needConsent
                _instance!!._userGaveConsent = userGaveConsent
            }

            return _instance!!
        }
    }
}
