/*
 * Waits for a given accessibility event to bubble up to a root view, then runs the subclass's
 * run() exactly once and detaches itself. Creating an instance installs it as the root's delegate,
 * and a delegate only ever triggers once. The companion object chooses which event type to wait
 * for. It also sends a fixed burst of events to move accessibility focus onto a view.
 */
package pt.synotor.walkmebase.utils

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

abstract class AccessibilityEventChecker(private val rootView: View) :
    View.AccessibilityDelegate(), Runnable {

    /**
     * Set before run() is called, so a matching event raised during run() cannot trigger it a
     * second time.
     */
    private var hasAlreadyRun = false

    init {
        rootView.accessibilityDelegate = this
    }

    override fun onRequestSendAccessibilityEvent(host: ViewGroup, child: View, event: AccessibilityEvent): Boolean {

        event?.let { eventNotNull ->
            if (hasAlreadyRun.not() && eventNotNull.eventType == eventToCheckFor) {
                hasAlreadyRun = true
                // Detaching here makes later events go straight to default handling; the current
                // event still propagates through the super call below.
                rootView.accessibilityDelegate = null
                run()
            }
        }

        // Returning the super result means the event is never swallowed, whether or not it
        // triggered run().
        return super.onRequestSendAccessibilityEvent(host, child, event)
    }

    companion object {

        /**
         * Recomputed on each read. Samsung devices (name matched ignoring case) on API 28+ wait
         * for a content-changed event; all other devices wait for accessibility-focused.
         */
        val eventToCheckFor: Int
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
            } else {
                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
            }

        fun focusOnView(view: View) {

            // On API 28+ the focus event is bracketed by hover enter/exit and content-changed
            // events. Older versions call requestFocus() first, then send click, select, focus,
            // text-change and accessibility-focus events in that order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT)
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
            } else {
                view.requestFocus()
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED)
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
            }

        }
    }
}
