/*
 * Defines the set of calls that every tracker implements and that WMAnalyticsManager forwards to
 * each registered tracker. Apart from one sendEvent overload that supplies defaults, every member
 * is abstract, so each tracker decides how to map, reduce or ignore each call.
 */
package com.synotor.wmanalytics.trackers

import android.app.Activity

abstract class WMSuperTracker() {

    @JvmOverloads
    fun sendEvent(category: String, action: String = "-") {
        sendEvent(category, action, null)
    }

    /**
     * All three arguments are nullable, so implementations must handle null; WMGAITracker drops
     * the whole event when the category is null.
     */
    abstract fun sendEvent(category: String?, action: String?, label: String?)
    abstract fun sendPageView(screenName: String)
    abstract fun onStart(activity: Activity)
    abstract fun onStop(activity: Activity)

    abstract fun setScreenName(screenName: String)


    /**
     * params may be null here and in every log method below.
     */
    abstract fun logPurchaseWithPrice(price: Float, currency: String, success: Boolean, itemName: String, type: String, itemID: String, params: Map<String, String>?)

    abstract fun logLogInWithMethod(method: String, success: Boolean, params: Map<String, String>?)
    abstract fun logLogOutWithMethod(method: String, success: Boolean, params: Map<String, String>?)

    abstract fun logInviteWithMethod(method: String, params: Map<String, String>?)

    abstract fun logShareWithMethod(method: String, name: String, type: String, id: String, params: Map<String,String>?)

    abstract fun logLevelStart(level: String, screen: String, params: Map<String, String>?)
    abstract fun logLevelEnd(level: String, score: Int, success: Boolean, quit: Boolean, params: Map<String, String>?)

    abstract fun logError(error: String, exception: Any?)

    abstract fun logCustomEventWithName(name: String, params: Map<String, String>?)

    /**
     * The two flags are kept separate; WMGAITracker enables collection only when optedOut is false
     * and hasConsent is true.
     */
    abstract fun updateUserConsent(optedOut: Boolean, hasConsent: Boolean)

}
