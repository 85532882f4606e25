/*
 * Forwards every analytics call to each tracker in one list kept in the companion object, so the
 * list is shared by the whole process and no instance of the class holds any state. Each call
 * walks the list in the order the trackers were added and passes its arguments through unchanged,
 * leaving each tracker to decide which fields it keeps. A tracker receives only the calls made
 * while it is in the list, so trackers should be added before the first event, consent update or
 * lifecycle call they need.
 */
package com.synotor.wmanalytics

import android.app.Activity
import com.synotor.wmanalytics.trackers.WMSuperTracker

class WMAnalyticsManager() {
    companion object {
        /**
         * Duplicates are allowed, so a tracker added twice receives every call twice.
         */
        private val _trackers: ArrayList<WMSuperTracker> = arrayListOf()

        fun addTracker(tracker: WMSuperTracker) {
            _trackers.add(tracker)
        }
        /**
         * removeAt throws IndexOutOfBoundsException for an index outside the list, and later
         * trackers shift down by one after each removal.
         */
        fun removeTracker(index: Int) {
            _trackers.removeAt(index)
        }
        /**
         * Removes only the first matching entry and does nothing when the tracker is not in the
         * list.
         */
        fun removeTracker(tracker: WMSuperTracker) {
            _trackers.remove(tracker)
        }

        /**
         * With the defaults, sendEvent("menu") reaches each tracker as ("menu", "-", null).
         */
        fun sendEvent(category: String, action: String = "-", label: String? = null) {
            for (tracker in _trackers) {
                tracker.sendEvent(category, action, label)
            }
        }

        /**
         * Price, currency, type, item ID and params are all passed on, even though a tracker may
         * drop some of them.
         */
        fun logPurchaseWithPrice(price: Float, currency: String, success: Boolean, itemName: String, type: String, itemID: String, params: Map<String, String>?) {
            for (tracker in _trackers) {
                tracker.logPurchaseWithPrice(price, currency, success, itemName, type, itemID, params)
            }
        }
        fun logLogInWithMethod(method: String, success: Boolean, params : Map<String, String>?) {
            for (tracker in _trackers) {
                tracker.logLogInWithMethod(method, success, params)
            }
        }
        fun logLogOutWithMethod(method: String, success: Boolean, params : Map<String, String>?) {
            for (tracker in _trackers) {
                tracker.logLogOutWithMethod(method, success, params)
            }
        }
        fun logInviteWithMethod(method: String, params : Map<String, String>?) {
            for (tracker in _trackers) {
                tracker.logInviteWithMethod(method, params)
            }
        }
        fun logShareWithMethod(method: String, name: String, type: String, id: String, params : Map<String, String>?) {
            for (tracker in _trackers) {
                tracker.logShareWithMethod(method, name, type, id, params)
            }
        }
        fun logLevelStart(level: String, screen: String, params : Map<String, String>?) {
            for (tracker in _trackers) {
                tracker.logLevelStart(level, screen, params)
            }
        }
        fun logLevelEnd(level: String, score: Int, success: Boolean, quit: Boolean, params : Map<String, String>?) {
            for (tracker in _trackers) {
                tracker.logLevelEnd(level, score, success, quit, params)
            }
        }
        fun logError(error: String, exception: Any?) {
            for (tracker in _trackers) {
                tracker.logError(error, exception)
            }
        }
        fun logCustomEventWithName(name: String, params: Map<String, String>?) {
            for (tracker in _trackers) {
                tracker.logCustomEventWithName(name, params)
            }
        }

        fun setScreenName(screenName: String) {
            for (tracker in _trackers) {
                tracker.setScreenName(screenName)
            }
        }

        /**
         * Screen logging goes to sendPageView, which is separate from setScreenName above.
         */
        fun logScreen(screenName: String) {
            for (tracker in _trackers) {
                tracker.sendPageView(screenName)
            }
        }

        /**
         * Meant to be called from the activity lifecycle, and WMGAITracker uses it to replace its
         * FirebaseAnalytics handle.
         */
        fun onStart(activity: Activity) {
            for (tracker in _trackers) {
                tracker.onStart(activity)
            }
        }

        fun onStop(activity: Activity) {
            for (tracker in _trackers) {
                tracker.onStop(activity)
            }
        }



        /**
         * Only trackers already in the list receive the new consent, so a tracker added later
         * keeps whatever consent it was given when it was set up.
         */
        fun updateUserConsent(optedOut: Boolean, hasConsent: Boolean) {
            for (tracker in _trackers) {
                tracker.updateUserConsent(optedOut, hasConsent)
            }
        }
    }

}
