/*
 * Maps the generic tracker calls onto Firebase Analytics by turning each one into a single event
 * that carries at most "Action" and "Label" string parameters. Only one instance is ever created,
 * through init, which must run before any other method because tracker is lateinit and onStart
 * dereferences instance. Extra arguments such as params, price, score and item ID are dropped, and
 * sendPageView, setScreenName and onStop do nothing.
 */
package com.synotor.wmanalytics.trackers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class WMGAITracker : WMSuperTracker() {
    companion object {
        /**
         * After the first init, later calls return this same object and ignore their context,
         * optedOut and hasConsent arguments, so updateUserConsent is the only way to change
         * collection afterwards.
         */
        private var instance: WMGAITracker? = null
        @SuppressLint("MissingPermission")
        fun init(context: Context, optedOut: Boolean = false, hasConsent: Boolean = true): WMGAITracker {
            if (instance == null) {
                instance = WMGAITracker()
                instance!!.tracker = FirebaseAnalytics.getInstance(context)
                // Collection is on only when the user has not opted out and has consented.
                instance!!.tracker.setAnalyticsCollectionEnabled(!optedOut && hasConsent)
            }
            return instance!!
        }
    }
    internal lateinit var tracker: FirebaseAnalytics

    override fun sendPageView(screenName: String) {
    }

    override fun setScreenName(screenName: String) {
    }

    /**
     * The event name is the category with spaces turned into underscores, so "level end" becomes
     * "level_end"; a null category drops the event, and a null action or label is left out of the
     * bundle.
     */
    override fun sendEvent(category: String?, action: String?, label: String?) {
        if (category == null) {
            return
        }
        val bundle = Bundle()
        if (action != null) {
            bundle.putString("Action", action)
        }
        if (label != null) {
            bundle.putString("Label", label)
        }
        tracker.logEvent(category.replace(" ", "_"),bundle)
    }

    override fun logCustomEventWithName(name: String, params: Map<String,String>?) {
        // Only the name is sent, with "-" as action and label, and params are ignored.
        sendEvent(name, "-", "-")
    }

    override fun logError(error: String, exception: Any?) {
        // An IOException gives the label "IOException", and a null exception gives "-".
        sendEvent("error", error, if (exception == null) "-" else exception.javaClass.simpleName)
    }

    override fun logLevelEnd(level: String, score: Int, success: Boolean, quit: Boolean, params: Map<String,String>?) {
        // Level, score and success are not sent; only quit selects the action.
        sendEvent("level end", if (quit) "Quit Half Game" else "Finished Game", "-")
    }

    override fun logLevelStart(level: String, screen: String, params: Map<String,String>?) {
        // The screen becomes the action and the level becomes the label.
        sendEvent("level start", screen, level)
    }

    override fun logShareWithMethod(method: String, name: String, type: String, id: String, params: Map<String,String>?) {
        sendEvent("share", method, name)
    }

    override fun logInviteWithMethod(method: String, params: Map<String,String>?) {
        sendEvent("invite", method, "-")
    }

    override fun logLogOutWithMethod(method: String, success: Boolean, params: Map<String,String>?) {
        sendEvent("log out", method, if (success) "Success" else "Fail")
    }

    override fun logLogInWithMethod(method: String, success: Boolean, params: Map<String,String>?) {
        sendEvent("login", method, if (success) "Success" else "Fail")
    }

    override fun logPurchaseWithPrice(price: Float, currency: String, success: Boolean, itemName: String, type: String, itemID: String, params: Map<String,String>?) {
        // Only the success flag and item name are sent; price, currency, type, item ID and params
        // are not.
        sendEvent("purchase", if (success) "Success" else "Fail", itemName)
    }

    @SuppressLint("MissingPermission")
    override fun onStart(activity: Activity) {
        // Sets the singleton's handle from the activity rather than this object's, and throws
        // NullPointerException if init has not run.
        instance!!.tracker = FirebaseAnalytics.getInstance(activity)
    }
    override fun onStop(activity: Activity) {
    }

    override fun updateUserConsent(optedOut: Boolean, hasConsent: Boolean) {
        // Does nothing when init has never run, and otherwise uses the same rule as init.
        instance?.tracker?.setAnalyticsCollectionEnabled(!optedOut && hasConsent)
    }
}
