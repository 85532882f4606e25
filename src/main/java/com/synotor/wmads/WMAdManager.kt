/*
 * Coordinates full-screen and rewarded video ads across ordered lists of ad networks, with
 * selection state held by one private instance and settings kept in the companion object. Callers
 * fill the four network lists, forward Activity lifecycle events (onStart and onResume also store
 * the context that later loads rely on), pick a mode with setMode, then call loadFullScreenAds,
 * shouldShowAd and showFullScreenAdsWithDelegate. Full-screen loads rotate through the networks by
 * a counter modulo the list size and skip networks that do not serve the location. A failed load
 * moves on through loadAnotherFullScreenNetwork or, in automatic mode,
 * loadAnotherAutomaticFullScreenNetwork, which retries after a delay. When offline, a connectivity
 * receiver reloads once the connection returns, and reward videos are found by checking each
 * network in turn, which also sets the network a later show uses.
 */
package com.synotor.wmads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import androidx.preference.PreferenceManager
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.networks.WMAdColony
import com.synotor.wmads.networks.WMAdMob
import com.synotor.wmads.networks.WMSuperAd
import com.synotor.wmads.utils.WMTestConnection
import com.synotor.wmanalytics.WMAnalyticsManager
import java.util.Calendar
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the mutable selection state; only the private companion instance is used, and every public
 * entry point lives in the companion object.
 */
class WMAdManager {

    /**
     * Location the connectivity receiver reloads for once the network returns; while it is null
     * the receiver uses FullScreenDefault.
     */
    internal var lastLocation: WMSuperAd.WMAdsLocation? = null

    /**
     * Networks that failed to load during the current rotation; loadAnotherFullScreenNetwork skips
     * these, and a primary show starts a fresh empty list.
     */
    internal var fullScreenErrors: ArrayList<WMSuperAd>? = null

    /**
     * Set when a load was attempted offline, so the connectivity receiver reloads even outside
     * automatic mode; cleared on each show attempt.
     */
    internal var isWaitingFullScreen = false
    /**
     * Primary network whose full-screen ad was last loaded or attempted; shouldShowAd, isAdLoaded
     * and the show path all read it.
     */
    internal var currentFullScreenAd: WMSuperAd? = null
    /**
     * Rotation counter that only grows; the network index is always this value modulo the list
     * size, e.g. 7 with 3 networks selects index 1.
     */
    internal var fullScreenCount = 0

    /**
     * Same modulo scheme for rewardVideosNetworks; a successful search leaves it at the index of
     * the network that had a video, so the next search starts there.
     */
    internal var rewardVideoCount = 0
    internal var rewardVideoFallbackCount = 0
    /**
     * Set as a side effect by every reward check on either the primary or the fallback list; both
     * reward show methods play on whichever network was checked last.
     */
    internal var currentRewardVideoAd: WMSuperAd? = null

    /**
     * Ad from the first fallback network; while fallback mode is on it takes precedence over the
     * primary ad in showFullScreenAdsWithDelegate, and it is cleared after a show or when
     * loadAnotherFullScreenNetwork starts.
     */
    internal var fallbackFullScreenAd: WMSuperAd? = null

    /**
     * True from the moment a reload is awaited until the first connected broadcast; it stops one
     * outage from triggering repeated reloads.
     */
    internal var awaitingNetworkChange = false

    /**
     * Seeded with the current time; used only when random order is enabled for full-screen or
     * reward selection.
     */
    internal var random: Random = Random(System.currentTimeMillis())

    /**
     * Loads from the network at position, or from the next network after it (wrapping around) that
     * serves the location. Returns whether that network's load call reported success; the result
     * is false for an empty list, a null context, no connection, or an exception such as a
     * position outside the list.
     */
    private fun loadFullScreenAdsAtPosition(theContext: Context?, location: WMSuperAd.WMAdsLocation?, position: Int): Boolean {
        if (fullScreenNetworks.size == 0) {
            return false
        }

        val loc = location ?: WMSuperAd.WMAdsLocation.FullScreenDefault
        if (theContext == null) {
            return false
        }

        // With no connection, the else branch marks the wait and registers the connectivity
        // receiver so loading resumes later.
        if (WMTestConnection.test(theContext)) {

            try {
                currentFullScreenAd = fullScreenNetworks[position]

                // The requested network is kept only if it serves this location; otherwise the
                // others are scanned.
                if (!(currentFullScreenAd != null && currentFullScreenAd?.hasLocation(loc) == true)) {
                    // Look through the following networks, wrapping around, for one that serves this location
                    var i = position + 1
                    // Trace with 4 networks and position 3: i starts at 4 and is reset to 0, then
                    // networks 0, 1 and 2 are checked before i reaches 3 and the loop stops, so at
                    // most size minus one other networks are examined.
                    while (i != position) {
                        if (i >= fullScreenNetworks.size) {
                            i = 0
                            continue
                        }
                        currentFullScreenAd = fullScreenNetworks[i]
                        if (currentFullScreenAd != null && currentFullScreenAd?.hasLocation(loc) == true) {
                            break
                        }
                        i++
                    }
                }

                // Because ?: binds tighter than &&, a null result from the network's load call
                // counts as false.
                return currentFullScreenAd != null && currentFullScreenAd?.loadFullScreenAds(theContext, loc) ?: false
            }catch (e: Exception){
                // Failures are printed and fall through to the final false.
                e.printStackTrace()
            }
        } else {
            isWaitingFullScreen = true
            WMAdManager.startNetworkObserver(theContext)
        }

        return false
    }

    /**
     * Always loads from the first fallback network; the companion wrapper returns early when the
     * fallback list is empty, so index 0 exists on that path. The offline handling matches the
     * primary load.
     */
    private fun loadFallbackFullScreenNetwork(theContext: Context?, location: WMSuperAd.WMAdsLocation): Boolean {
        if (theContext == null) {
            return false
        }

        if (WMTestConnection.test(theContext)) {
            fallbackFullScreenAd = fallbackFullScreenNetworks[0]
            return fallbackFullScreenAd != null && fallbackFullScreenAd?.loadFullScreenAds(theContext, location) ?: false
        } else {
            isWaitingFullScreen = true
            WMAdManager.startNetworkObserver(theContext)
        }


        return false
    }

    companion object {

        /**
         * Key for the time of the last shown full-screen ad in milliseconds; a stored 0 means the
         * interval check passes at once.
         */
        private const val PREF_TIME_SINCE_LAST_LOAD = "com.synotor.ads.time_since_last_load"

        /**
         * The one instance holding all selection state for the process.
         */
        @SuppressLint("StaticFieldLeak")
        private val instance = WMAdManager()

        /**
         * Last Activity passed to onStart or onResume; loads that take no context argument use it,
         * so they return false until one of those has run.
         */
        @SuppressLint("StaticFieldLeak")
        var context: Context? = null
            private set

        /**
         * Kotlin would name this property's setter setPremium, which clashes on the JVM with the
         * setPremium function below, so the setter is given a different JVM name.
         */
        @set:JvmName("setIsPremium")
        var isPremium = false

        fun setPremium(premium: Boolean) {
            isPremium = premium
        }

        var isDebug = false

        /**
         * Automatic mode makes the connectivity receiver reload when the connection returns and
         * lets setMode load straight away.
         */
        private var isAutomaticMode = false

        /**
         * When on, a loaded fallback ad is shown in place of the primary one, and
         * loadFallbackFullScreenNetwork is allowed to run.
         */
        private var isFallbackMode = false

        /**
         * When true, the first network tried is picked at random rather than by the rotation
         * counter; the later steps of a search still use the counter.
         */
        var fullScreenRandomOrder = false

        var rewardVideosRandomOrder = false

        val debugDevices = mutableListOf<String>()

        /**
         * Networks in priority order; a network placed in several lists receives each lifecycle
         * call once per list.
         */
        var fullScreenNetworks: ArrayList<WMSuperAd> = ArrayList()
        var fallbackFullScreenNetworks: ArrayList<WMSuperAd> = ArrayList()

        var rewardVideosNetworks: ArrayList<WMSuperAd> = ArrayList()
        var rewardFallbackVideosNetworks: ArrayList<WMSuperAd> = ArrayList()

        /**
         * Ensures the connectivity receiver is registered at most once per process.
         */
        private var hasRegisteredReceiver = false

        /**
         * Delay in milliseconds before the automatic loop tries all networks again; replaced by
         * setMode.
         */
        private var TIME_BETWEEN_RETRIES = 3000L

        /**
         * Minimum gap between shows in milliseconds (120000 is two minutes), kept as an Int
         * because Calendar.add takes an int.
         */
        private var SHOW_ADS_EVERY_X_MILLISECONDS = 120000

        /**
         * Reacts to connectivity broadcasts: once connected while a reload is awaited, it clears
         * the wait and reloads for lastLocation, but only in automatic mode or after a load was
         * attempted offline.
         */
        private val mNetworkStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {

                // The stored Activity is used when the broadcast supplies no context.
                val theContext = context ?: WMAdManager.context

                if (theContext != null && WMTestConnection.test(theContext) && instance.awaitingNetworkChange) {
                    instance.awaitingNetworkChange = false
                    if (isAutomaticMode || instance.isWaitingFullScreen) {
                        loadFullScreenAds(context, instance.lastLocation ?: WMSuperAd.WMAdsLocation.FullScreenDefault)
                    }
                }
            }
        }

        /**
         * Returns a value from 0 to value minus 1; value must be positive, which the callers
         * ensure by checking list sizes first.
         */
        private fun randomNumberTo(value: Int): Int {
            return instance.random.nextInt(value)
        }

        fun isAutomaticMode(): Boolean {
            return isAutomaticMode
        }

        fun isFallbackMode(): Boolean {
            return isFallbackMode
        }

        fun setMode(context: Context, isAutomatic: Boolean) {
            setMode(context, isAutomatic,false, TIME_BETWEEN_RETRIES, SHOW_ADS_EVERY_X_MILLISECONDS,false)
        }

        fun setMode(context: Context, isAutomatic: Boolean, isFallback: Boolean) {
            setMode(context, isAutomatic, isFallback, TIME_BETWEEN_RETRIES, SHOW_ADS_EVERY_X_MILLISECONDS,false)
        }

        fun setMode(context: Context, isAutomatic: Boolean, isFallback: Boolean, timeBetweenAutomaticRetries: Long) {
            setMode(context, isAutomatic, isFallback, timeBetweenAutomaticRetries, SHOW_ADS_EVERY_X_MILLISECONDS,false)
        }

        fun setMode(context: Context, isAutomatic: Boolean, isFallback: Boolean, timeBetweenAutomaticRetries: Long, showAdsEveryXMilliSeconds: Int) {
            setMode(context, isAutomatic, isFallback, timeBetweenAutomaticRetries, showAdsEveryXMilliSeconds,false)
        }

        /**
         * Every shorter overload ends up here, using the current retry delay and show interval as
         * defaults, so a shorter overload keeps whatever values an earlier full call set.
         */
        @SuppressLint("ApplySharedPref")
        fun setMode(context: Context, isAutomatic: Boolean, isFallback: Boolean, timeBetweenAutomaticRetries: Long, showAdsEveryXMilliSeconds: Int, loadFirst: Boolean) {
            this.isAutomaticMode = isAutomatic
            this.isFallbackMode = isFallback
            TIME_BETWEEN_RETRIES = timeBetweenAutomaticRetries
            SHOW_ADS_EVERY_X_MILLISECONDS = showAdsEveryXMilliSeconds
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            // Resetting the stored show time to 0 lets the next shouldShowAd pass the interval
            // check at once; commit writes synchronously, hence the lint suppression.
            sharedPref.edit().putLong(PREF_TIME_SINCE_LAST_LOAD, 0L).commit()

            // The first load runs only when both automatic mode and loadFirst are set.
            if(isAutomaticMode && loadFirst){
                loadFullScreenAds(context, WMSuperAd.WMAdsLocation.FullScreenDefault)
            }

        }

        /**
         * Load a Full Screen Ad for the given location. Premium users always get true.
         */
        fun loadFullScreenAds(context: Context?, location: WMSuperAd.WMAdsLocation): Boolean {

            // With no networks nothing can load, so the result simply mirrors premium status.
            if (fullScreenNetworks.size == 0) {
                return isPremium
            }

            return if (isPremium) {
                true
            } else {
                // Starting index is either random or the counter modulo the size, e.g. a count of
                // 5 with 3 networks starts at index 2.
                val currentCount = if (fullScreenRandomOrder) randomNumberTo(this.fullScreenNetworks.size) else (instance.fullScreenCount % this.fullScreenNetworks.size)
                return instance.loadFullScreenAdsAtPosition(context, location, currentCount)
            }
        }

        /**
         * Marks that a reload is awaited and registers the CONNECTIVITY_ACTION receiver on the
         * first call; a call made while already waiting does nothing.
         */
        private fun startNetworkObserver(context: Context?) {

            if (!instance.awaitingNetworkChange && context != null) {
                instance.awaitingNetworkChange = true
                if (!hasRegisteredReceiver) {
                    val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                    context.registerReceiver(mNetworkStateReceiver, intentFilter)
                    hasRegisteredReceiver = true
                }
            }
        }

        /**
         * Check if ad is loaded and is time to be shown
         *
         * @param context App Context
         *
         * @return True if it can be shown
         */
        fun shouldShowAd(context: Context, location: WMSuperAd.WMAdsLocation): Boolean {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

            val timeSinceLastLoad = sharedPref.getLong(PREF_TIME_SINCE_LAST_LOAD, 0L)
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = timeSinceLastLoad
            calendar.add(Calendar.MILLISECOND, SHOW_ADS_EVERY_X_MILLISECONDS)

            // An ad may show once SHOW_ADS_EVERY_X_MILLISECONDS have passed since the stored show
            // time; e.g. stored 1,000,000 with the default 120000 allows showing from 1,120,000. A
            // stored 0 always passes the time check.
            return calendar.timeInMillis <= System.currentTimeMillis() && instance.currentFullScreenAd?.isLoaded(location) == true
        }

        /**
         * Check if ad is loaded and is ready to be shown.
         *
         * @return True if it can be shown
         */
        fun isAdLoaded(location: WMSuperAd.WMAdsLocation): Boolean {
            // Only the primary ad is checked, so a loaded fallback ad is not reported here.
            return instance.currentFullScreenAd?.isLoaded(location) == true
        }


        /**
         * Show Full Screen Ad
         *
         * @param delegate IWMFullScreenAdDelegate to callback interactions Events
         * @return if the ad was shown or not
         */
        @SuppressLint("ApplySharedPref")
        fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMSuperAd.WMAdsLocation): Boolean {
            // Premium users get a reported successful show without any ad being displayed.
            if (isPremium) {
                return true
            }

            // The method gives up only when there is neither a primary ad nor a usable fallback
            // ad.
            if (instance.currentFullScreenAd == null && !(WMAdManager.isFallbackMode && instance.fallbackFullScreenAd != null)) {
                return false
            }

            // Any pending offline wait is dropped because a show is now being attempted.
            instance.isWaitingFullScreen = false
            // The fallback branch shows the fallback ad, records the time only on success, and
            // discards the fallback ad either way.
            return if (WMAdManager.isFallbackMode && instance.fallbackFullScreenAd != null) {
                val fallbackShown = instance.fallbackFullScreenAd?.showFullScreenAdsWithDelegate(delegate, location) ?: false
                if (fallbackShown) {
                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(delegate.getActivityContext())
                    sharedPref.edit().putLong(PREF_TIME_SINCE_LAST_LOAD, System.currentTimeMillis()).commit()
                }
                instance.fallbackFullScreenAd = null
                fallbackShown
            } else {
                // Advancing the counter before showing makes the next load start at the following
                // network, and the failure list restarts for that rotation.
                instance.fullScreenCount++
                instance.fullScreenErrors = ArrayList()

                val shown = instance.currentFullScreenAd?.showFullScreenAdsWithDelegate(delegate, location) ?: false
                // Only a successful show resets the interval that shouldShowAd enforces.
                if (shown) {
                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(delegate.getActivityContext())
                    sharedPref.edit().putLong(PREF_TIME_SINCE_LAST_LOAD, System.currentTimeMillis()).commit()
                }
                shown
            }
        }


        /**
         * Load another Full Screen Ad based on priority using the next network.
         *
         * @param location Location for which to load the Ad
         */
        fun loadAnotherFullScreenNetwork(location: WMSuperAd.WMAdsLocation) {
            // Records the current network as failed, then steps the counter to the next network
            // not yet in the failure list and loads it. Example with networks A, B and C, counter
            // 0 and A failing: A is recorded, the counter becomes 1, and B is loaded. Once every
            // network is in the list, no load runs and an analytics event is sent.
            if (fullScreenNetworks.size == 0) {
                return
            }
            // A pending fallback ad is dropped so that the show path uses the primary network
            // again.
            instance.fallbackFullScreenAd = null
            if (instance.fullScreenErrors == null) {
                instance.fullScreenErrors = ArrayList()
            }

            if (instance.currentFullScreenAd != null && instance.fullScreenErrors != null) {
                instance.fullScreenErrors?.add(instance.currentFullScreenAd!!)
            }

            // At most one full pass is made; the break after the first untried network stops
            // further stepping.
            for (i in 0 until fullScreenNetworks.size) {
                instance.fullScreenCount++
                instance.currentFullScreenAd = fullScreenNetworks[instance.fullScreenCount % fullScreenNetworks.size]
                if (instance.fullScreenErrors != null && !instance.fullScreenErrors!!.contains(instance.currentFullScreenAd!!)) {
                    // This load may still move on to a later network if this one does not serve
                    // the location.
                    instance.loadFullScreenAdsAtPosition(context, location, instance.fullScreenCount % fullScreenNetworks.size)
                    break
                }

            }
            // The event fires when the failure list is as long as the network list, meaning this
            // rotation has recorded every network.
            if (instance.fullScreenErrors != null && instance.fullScreenErrors!!.size == fullScreenNetworks.size) {
                WMAnalyticsManager.sendEvent("ADS_Fullscreen", "All Network Fail", "-")
            }

        }

        /**
         * Load a Full Screen Ad based on priority flow for fallbackNetworks. Ignored when fallbackMode is disabled.
         *
         * @param location Location for which to load the Ad
         */
        fun loadFallbackFullScreenNetwork(location: WMSuperAd.WMAdsLocation) {
            // Does nothing unless fallback mode is on and at least one fallback network exists.
            if (!isFallbackMode || fallbackFullScreenNetworks.size == 0) {
                return
            }
            // Clearing the primary ad makes isAdLoaded and shouldShowAd report false and leaves
            // the fallback ad as the only candidate for the show path.
            instance.currentFullScreenAd = null
            instance.loadFallbackFullScreenNetwork(context, location)
        }

        /**
         * Tries every primary network once, starting at the counter, and stops at the first whose
         * load call succeeds; if all fail, it retries the whole pass after TIME_BETWEEN_RETRIES on
         * the IO dispatcher without advancing first. Example with 2 networks, counter 5 and
         * loadNewIndex true: the counter becomes 6 and index 0 is tried, then 7 and index 1; after
         * both fail it is 8, so the retry starts at index 0.
         */
        fun loadAnotherAutomaticFullScreenNetwork(location: WMSuperAd.WMAdsLocation, loadNewIndex: Boolean) {

            if (fullScreenNetworks.size == 0) {
                return
            }

            if (loadNewIndex) {
                instance.fullScreenCount++
            }

            for (i in 0 until fullScreenNetworks.size) {
                instance.currentFullScreenAd = fullScreenNetworks[instance.fullScreenCount % fullScreenNetworks.size]
                val adWasLoaded = instance.loadFullScreenAdsAtPosition(context, location, instance.fullScreenCount % fullScreenNetworks.size)
                if (adWasLoaded) {
                    return
                }
                instance.fullScreenCount++
            }

            // Each failed pass schedules another one, so retries continue until some load call
            // succeeds or the list is empty.
            GlobalScope.launch(Dispatchers.IO) {
                delay(TIME_BETWEEN_RETRIES)
                loadAnotherAutomaticFullScreenNetwork(location, false)
            }

        }

        /**
         * Checks the starting network, then scans every network once from the counter and stops at
         * the first with a video for the location; the network checked last stays in
         * currentRewardVideoAd. Example with 3 networks and counter 4: index 1 is checked, then 1,
         * 2 and 0; after three failures the counter is 7, whose index equals the starting 1, which
         * ends the loop.
         */
        fun checkRewardVideoForZone(location: WMSuperAd.WMAdsLocation, cacheOnly: Boolean = false): Boolean {

            var hasVideo = false

            if (rewardVideosNetworks.size == 0) {
                return false
            }

            hasVideo = checkRewardVideoAtPosition(location, if (rewardVideosRandomOrder) randomNumberTo(this.rewardVideosNetworks.size) else (instance.rewardVideoCount % this.rewardVideosNetworks.size), cacheOnly)

            if (!hasVideo) {

                val startCount = instance.rewardVideoCount

                do {
                    hasVideo = checkRewardVideoAtPosition(location, instance.rewardVideoCount % this.rewardVideosNetworks.size, cacheOnly)
                    if (hasVideo) {
                        break
                    }
                    instance.rewardVideoCount++
                } while (startCount % this.rewardVideosNetworks.size != instance.rewardVideoCount % this.rewardVideosNetworks.size)

            }
            // A failed search is reported to analytics as a user request with no videos available.
            if (!hasVideo) {
                WMAnalyticsManager.sendEvent("ADS_Reward", "User click, but no reward videos", "-")
            }

            return hasVideo
        }

        /**
         * Makes the network current before checking it, so a later show plays on it. Only
         * WMAdColony and WMAdMob networks are asked to cache first, with cacheOnly passed through.
         */
        private fun checkRewardVideoAtPosition(location: WMSuperAd.WMAdsLocation, position: Int, cacheOnly: Boolean = false): Boolean {
            if (rewardVideosNetworks.size == 0) {
                return false
            }
            instance.currentRewardVideoAd = rewardVideosNetworks[position]

            if (instance.currentRewardVideoAd is WMAdColony || instance.currentRewardVideoAd is WMAdMob) {
                instance.currentRewardVideoAd?.cacheRewardVideo(location, cacheOnly)
            }

            return instance.currentRewardVideoAd?.checkRewardVideo(location) ?: false
        }

        /**
         * Tries the network found by the last check; if it does not show, the method searches
         * again for a network with a video and tries once more. It returns false when no reward
         * network has been checked yet.
         */
        fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMSuperAd.WMAdsLocation): Boolean {
            if (instance.currentRewardVideoAd == null) {
                return false
            }
            if (instance.currentRewardVideoAd?.showRewardVideoWithDelegate(delegate, location) == true) {
                // Logs the simple class name of the network that showed, at error level.
                Log.e("WMAds", "C: ${instance.currentRewardVideoAd?.javaClass?.simpleName}")
                return true
            }
            // With no network holding a video there is nothing to show; otherwise the show below
            // runs on the network the check found.
            if (checkRewardVideoForZone(location) != true) {
                return false
            }

            val hasVideo = checkRewardVideoForZone(location)
            if (hasVideo) {
                if (instance.currentRewardVideoAd?.showRewardVideoWithDelegate(delegate, location) == true) {
                    Log.e("WMAds", "C: ${instance.currentRewardVideoAd?.javaClass?.simpleName}")
                    return true
                }
            }

            return false
        }


        /**
         * Called after a reward video could not be shown: it searches again and retries the show,
         * and if that also fails the delegate is told through onVideoError. A null delegate ends
         * the call before any search.
         */
        fun videoFailedToShow(location: WMSuperAd.WMAdsLocation, adDelegate: IWMRewardVideoDelegate?) {
            if (adDelegate == null) {
                return
            }
            var hasVideo = checkRewardVideoForZone(location)
            if (hasVideo) {
                hasVideo = showRewardVideoWithDelegate(adDelegate, location)
                if (hasVideo) {
                    return
                }
            }

            adDelegate.onVideoError()
        }

        /**
         * Same search as checkRewardVideoForZone, run over the fallback list with its own counter;
         * random order still follows rewardVideosRandomOrder.
         */
        fun checkRewardVideoFallbackForZone(location: WMSuperAd.WMAdsLocation, cacheOnly: Boolean = false): Boolean {

            var hasVideo = false

            if (rewardFallbackVideosNetworks.size == 0) {
                return false
            }

            hasVideo = checkRewardVideoFallbackAtPosition(location, if (rewardVideosRandomOrder) randomNumberTo(this.rewardFallbackVideosNetworks.size) else (instance.rewardVideoFallbackCount % this.rewardFallbackVideosNetworks.size), cacheOnly)

            if (!hasVideo) {

                val startCount = instance.rewardVideoFallbackCount

                do {
                    hasVideo = checkRewardVideoFallbackAtPosition(location, instance.rewardVideoFallbackCount % this.rewardFallbackVideosNetworks.size, cacheOnly)
                    if (hasVideo) {
                        break
                    }
                    instance.rewardVideoFallbackCount++
                } while (startCount % this.rewardFallbackVideosNetworks.size != instance.rewardVideoFallbackCount % this.rewardFallbackVideosNetworks.size)

            }
            if (!hasVideo) {
                WMAnalyticsManager.sendEvent("ADS_Reward", "User click, but no reward videos", "-")
            }

            return hasVideo
        }

        /**
         * Like checkRewardVideoAtPosition, it overwrites currentRewardVideoAd, so the primary and
         * fallback searches share one current network.
         */
        private fun checkRewardVideoFallbackAtPosition(location: WMSuperAd.WMAdsLocation, position: Int, cacheOnly: Boolean = false): Boolean {

            if (rewardFallbackVideosNetworks.size == 0) {
                return false
            }
            instance.currentRewardVideoAd = rewardFallbackVideosNetworks[position]

            if (instance.currentRewardVideoAd is WMAdColony || instance.currentRewardVideoAd is WMAdMob) {
                instance.currentRewardVideoAd?.cacheRewardVideo(location, cacheOnly)
            }

            return instance.currentRewardVideoAd?.checkRewardVideo(location) ?: false
        }

        /**
         * Mirror of showRewardVideoWithDelegate that searches the fallback list again when the
         * current network does not show.
         */
        fun showRewardVideoFallbackWithDelegate(delegate: IWMRewardVideoDelegate, location: WMSuperAd.WMAdsLocation): Boolean {
            if (instance.currentRewardVideoAd == null) {
                return false
            }
            if (instance.currentRewardVideoAd?.showRewardVideoWithDelegate(delegate, location) == true) {
                Log.e("WMAds", "C: ${instance.currentRewardVideoAd?.javaClass?.simpleName}")
                return true
            }
            if (checkRewardVideoFallbackForZone(location) != true) {
                return false
            }

            val hasVideo = checkRewardVideoFallbackForZone(location)
            if (hasVideo) {
                if (instance.currentRewardVideoAd?.showRewardVideoWithDelegate(delegate, location) == true) {
                    Log.e("WMAds", "C: ${instance.currentRewardVideoAd?.javaClass?.simpleName}")
                    return true
                }
            }

            return false
        }


        /**
         * Forwards Activity creation to every network in all four lists; the lifecycle methods
         * below follow the same loop pattern.
         */
        fun onCreate(activity: Activity) {
            if (fullScreenNetworks.size > 0) {
                for (network in fullScreenNetworks) {
                    network.onCreate(activity)
                }
            }
            if (rewardVideosNetworks.size > 0) {
                for (network in rewardVideosNetworks) {
                    network.onCreate(activity)
                }
            }
            if (fallbackFullScreenNetworks.size > 0) {
                for (network in fallbackFullScreenNetworks) {
                    network.onCreate(activity)
                }
            }
            if (rewardFallbackVideosNetworks.size > 0) {
                for (network in rewardFallbackVideosNetworks) {
                    network.onCreate(activity)
                }
            }

        }

        /**
         * Besides forwarding, stores the Activity as the context later loads use.
         */
        fun onResume(activity: Activity) {
            context = activity
            if (fullScreenNetworks.size > 0) {
                for (network in fullScreenNetworks) {
                    network.onResume(activity)
                }
            }
            if (rewardVideosNetworks.size > 0) {
                for (network in rewardVideosNetworks) {
                    network.onResume(activity)
                }
            }
            if (fallbackFullScreenNetworks.size > 0) {
                for (network in fallbackFullScreenNetworks) {
                    network.onResume(activity)
                }
            }
            if (rewardFallbackVideosNetworks.size > 0) {
                for (network in rewardFallbackVideosNetworks) {
                    network.onResume(activity)
                }
            }
        }

        /**
         * Forwards pausing to all networks; the stored context is left unchanged.
         */
        fun onPause(activity: Activity) {
            if (fullScreenNetworks.size > 0) {
                for (network in fullScreenNetworks) {
                    network.onPause(activity)
                }
            }
            if (rewardVideosNetworks.size > 0) {
                for (network in rewardVideosNetworks) {
                    network.onPause(activity)
                }
            }
            if (fallbackFullScreenNetworks.size > 0) {
                for (network in fallbackFullScreenNetworks) {
                    network.onPause(activity)
                }
            }
            if (rewardFallbackVideosNetworks.size > 0) {
                for (network in rewardFallbackVideosNetworks) {
                    network.onPause(activity)
                }
            }
        }

        /**
         * Also stores the Activity, so loads work from onStart even before onResume has run.
         */
        fun onStart(activity: Activity) {
            context = activity

            if (fullScreenNetworks.size > 0) {
                for (network in fullScreenNetworks) {
                    network.onStart(activity)
                }
            }
            if (rewardVideosNetworks.size > 0) {
                for (network in rewardVideosNetworks) {
                    network.onStart(activity)
                }
            }
            if (fallbackFullScreenNetworks.size > 0) {
                for (network in fallbackFullScreenNetworks) {
                    network.onStart(activity)
                }
            }
            if (rewardFallbackVideosNetworks.size > 0) {
                for (network in rewardFallbackVideosNetworks) {
                    network.onStart(activity)
                }
            }
        }

        fun onStop(activity: Activity) {
            if (fullScreenNetworks.size > 0) {
                for (network in fullScreenNetworks) {
                    network.onStop(activity)
                }
            }
            if (rewardVideosNetworks.size > 0) {
                for (network in rewardVideosNetworks) {
                    network.onStop(activity)
                }
            }
            if (fallbackFullScreenNetworks.size > 0) {
                for (network in fallbackFullScreenNetworks) {
                    network.onStop(activity)
                }
            }
            if (rewardFallbackVideosNetworks.size > 0) {
                for (network in rewardFallbackVideosNetworks) {
                    network.onStop(activity)
                }
            }
        }

        /**
         * Forwards Activity destruction to every network; the stored context is left as it is.
         */
        fun onDestroy(activity: Activity) {
            if (fullScreenNetworks.size > 0) {
                for (network in fullScreenNetworks) {
                    network.onDestroy(activity)
                }
            }
            if (rewardVideosNetworks.size > 0) {
                for (network in rewardVideosNetworks) {
                    network.onDestroy(activity)
                }
            }
            if (fallbackFullScreenNetworks.size > 0) {
                for (network in fallbackFullScreenNetworks) {
                    network.onDestroy(activity)
                }
            }
            if (rewardFallbackVideosNetworks.size > 0) {
                for (network in rewardFallbackVideosNetworks) {
                    network.onDestroy(activity)
                }
            }
        }

        /**
         * Returns true if any network handled back; the non-short-circuit or makes every network
         * receive the call even after one has returned true.
         */
        fun onBackPressed(): Boolean {
            var returnValue = false
            if (fullScreenNetworks.size > 0) {
                for (network in fullScreenNetworks) {
                    returnValue = returnValue or network.onBackPressed()
                }
            }
            if (rewardVideosNetworks.size > 0) {
                for (network in rewardVideosNetworks) {
                    returnValue = returnValue or network.onBackPressed()
                }
            }
            if (fallbackFullScreenNetworks.size > 0) {
                for (network in fallbackFullScreenNetworks) {
                    returnValue = returnValue or network.onBackPressed()
                }
            }
            if (rewardFallbackVideosNetworks.size > 0) {
                for (network in rewardFallbackVideosNetworks) {
                    returnValue = returnValue or network.onBackPressed()
                }
            }
            return returnValue
        }


        /**
         * Passes the consent flags to every network in all lists; a network placed in more than
         * one list receives them once per list.
         */
        fun updateUserConsent(needConsent: Boolean, userGaveConsent: Boolean) {

            if (fullScreenNetworks.size > 0) {
                for (network in fullScreenNetworks) {
                    network.updateUserConsent(needConsent, userGaveConsent)
                }
            }
            if (rewardVideosNetworks.size > 0) {
                for (network in rewardVideosNetworks) {
                    network.updateUserConsent(needConsent, userGaveConsent)
                }
            }
            if (fallbackFullScreenNetworks.size > 0) {
                for (network in fallbackFullScreenNetworks) {
                    network.updateUserConsent(needConsent, userGaveConsent)
                }
            }
            if (rewardFallbackVideosNetworks.size > 0) {
                for (network in rewardFallbackVideosNetworks) {
                    network.updateUserConsent(needConsent, userGaveConsent)
                }
            }
        }
    }
}
