package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.utils.WMDictionary

class WMAdMob : WMSuperAd() {
    private var _delegate: IWMRewardVideoDelegate? = null
    private var _hideDelegate: IWMFullScreenAdDelegate? = null
    private var _zoneKeys: WMDictionary? = null
    private var _appContext: Context? = null
    private var _needConsent: Boolean = false
    private var _userGaveConsent: Boolean = true
    private var didGiveReward = false

    /**
     * Loaded ads keyed by ad unit id; a null value means nothing is ready for that unit.
     */
    private val _interstitials: HashMap<String, InterstitialAd?> = hashMapOf()
    private val _rewardedAds: HashMap<String, RewardedAd?> = hashMapOf()
    private val _isLoading: HashMap<String, Boolean> = hashMapOf()

    ///Gen
    override fun isLoaded(location: WMAdsLocation): Boolean {
        return try {
            _interstitials[getZoneIdForLocation(location)] != null
        } catch (e: Exception) {
            false
        }
    }

    override fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean {
        val zoneId = getZoneIdForLocation(location)
        if (_interstitials[zoneId] == null && _isLoading[zoneId] != true) {
            _isLoading[zoneId] = true
            InterstitialAd.load(context, zoneId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    _interstitials[zoneId] = ad
                    _isLoading[zoneId] = false
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    _interstitials[zoneId] = null
                    _isLoading[zoneId] = false
                    sendEvent(WMAdsAnalyticsNotifications.Error, error.message, false)
                    loadAnotherAd(location)
                }
            })
            sendEvent(WMAdsAnalyticsNotifications.Load, null, false)
        }
        return true
    }

    override fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean {
        val zoneId = getZoneIdForLocation(location)
        val ad = _interstitials[zoneId] ?: return false
        _hideDelegate = delegate
        // The slot is cleared before show so the same interstitial is never shown twice.
        _interstitials[zoneId] = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                _hideDelegate?.adDidShow()
            }

            override fun onAdDismissedFullScreenContent() {
                _hideDelegate?.adDidHide()
                _hideDelegate = null
                shouldLoadAnother(location, true)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                _hideDelegate = null
                sendEvent(WMAdsAnalyticsNotifications.Error, error.message, false)
                loadAnotherAd(location)
            }
        }
        ad.show(delegate.getActivityContext())
        sendEvent(WMAdsAnalyticsNotifications.Show, null, false)
        return true
    }

    ////Reward Ads
    override fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation): Boolean {
        val zoneId = getZoneIdForLocation(location)
        val ad = _rewardedAds[zoneId] ?: return false
        _delegate = delegate
        didGiveReward = false
        _rewardedAds[zoneId] = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                _delegate?.onWillDisplayRewardVideo()
            }

            /**
             * Reward delegates get a false reward when no reward was earned during this showing,
             * then are told the video hid.
             */
            override fun onAdDismissedFullScreenContent() {
                if (_delegate != null) {
                    if (!didGiveReward) {
                        _delegate!!.rewardVideoGiveReward(false)
                    }
                    _delegate!!.videoDidHide()
                    _delegate = null
                }
                didGiveReward = false
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                val failedDelegate = _delegate
                _delegate = null
                sendEvent(WMAdsAnalyticsNotifications.Error, error.message, true)
                if (failedDelegate != null) {
                    onVideoError(location, failedDelegate)
                }
            }
        }
        ad.show(delegate.getActivityContext()) { reward ->
            if (_delegate != null) {
                didGiveReward = true
                _delegate!!.rewardVideoGiveReward(reward.amount > 0)
            }
        }
        sendEvent(WMAdsAnalyticsNotifications.Show, null, true)
        return true
    }

    override fun checkRewardVideo(location: WMAdsLocation): Boolean {
        val ad = _rewardedAds[getZoneIdForLocation(location)]
        return if (ad != null) {
            true
        } else {
            sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads", true)
            false
        }
    }

    override fun cacheRewardVideo(location: WMAdsLocation, shouldCache: Boolean) {
        val zoneId = getZoneIdForLocation(location)
        if (_rewardedAds[zoneId] == null && _isLoading[zoneId] != true) {
            _isLoading[zoneId] = true
            RewardedAd.load(_appContext ?: context, zoneId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    _rewardedAds[zoneId] = ad
                    _isLoading[zoneId] = false
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    _rewardedAds[zoneId] = null
                    _isLoading[zoneId] = false
                    sendEvent(WMAdsAnalyticsNotifications.Error, error.message, true)
                }
            })
        }
    }

    override fun hasLocation(location: WMAdsLocation): Boolean {
        return try {
            getZoneIdForLocation(location) != ""
        } catch (e: Exception) {
            false
        }
    }

    override fun updateUserConsent(needConsent: Boolean, userGaveConsent: Boolean) {
        _needConsent = needConsent
        _userGaveConsent = userGaveConsent
    }

    /////Get Ids
    private fun getZoneIdForLocation(location: WMAdsLocation?): String {
        // Throws if no zone keys were set or the location has no entry; hasLocation relies on that
        // exception to return false.
        return "" + _zoneKeys!!.getObjectforKey(location)!!
    }

    companion object {
        private var _instance: WMAdMob? = null

        fun startFullScreenNetwork(activity: Activity, zoneKeys: WMDictionary, needConsent: Boolean = false, userGaveConsent: Boolean = true): WMAdMob {
            // Only the first call starts the SDK; later calls return the same instance and ignore
            // new zones and consent values, which change through updateUserConsent.
            if (_instance == null) {
                _instance = WMAdMob()
                _instance!!._zoneKeys = zoneKeys
                _instance!!._appContext = activity.applicationContext
                _instance!!._needConsent = needConsent
                _instance!!._userGaveConsent = userGaveConsent
                MobileAds.initialize(activity)
            }
            return _instance!!
        }
    }

    ///Life Cycle
    override fun onBackPressed(): Boolean { return false }
    override fun onCreate(activity: Activity) {}
    override fun onStart(activity: Activity) {}
    override fun onResume(activity: Activity) {}
    override fun onPause(activity: Activity) {}
    override fun onStop(activity: Activity) {}
    override fun onDestroy(activity: Activity) {}
}
