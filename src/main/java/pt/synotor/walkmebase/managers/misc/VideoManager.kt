/*
 * Shows a rewarded video ad through WMAdManager, first at once and then, after a three-second
 * loading dialog, from the primary zone and then its fallback. Each video that is shown is logged
 * to WMAnalyticsManager with the caller's analytics string. When nothing can be shown, the shared
 * PopUp says why and failCallback receives false. Both the ads and the popup use the delegate's
 * activity context.
 */
package pt.synotor.walkmebase.managers.misc

import android.app.Activity
import com.synotor.wmads.WMAdManager
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.networks.WMSuperAd
import com.synotor.wmanalytics.WMAnalyticsManager
import pt.synotor.walkmebase.managers.strings.StringManager
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.LoadingDialog
import pt.synotor.walkmebase.views.dialogs.PopUp

object VideoManager {
    /**
     * failCallback runs only on failure, always with false in this code; it is not called when a
     * video starts.
     */
    fun watchVideo(activity: IWMRewardVideoDelegate, analyticsString: String, failCallback: ((Boolean) -> Unit)? = null) {

        if (WMAdManager.checkRewardVideoForZone(WMSuperAd.WMAdsLocation.VideoDefault, true)
                && WMAdManager.showRewardVideoWithDelegate(activity, WMSuperAd.WMAdsLocation.VideoDefault)) {
            WMAnalyticsManager.sendEvent("Reward video screen", analyticsString)
            return
        } else if (!TestConnection.test()) {
            PopUp.show(activity.getActivityContext()).setMessage(StringManager.stringForName("errorNoInternet")).setButtonTextAndListener(
                    StringManager.stringForName("close"), HidePopUpOnClick, 1
            )
            failCallback?.invoke(false)
            return
        }

        // Both results are ignored here; the fallback check with true runs only when its plain
        // check returns false.
        WMAdManager.checkRewardVideoForZone(WMSuperAd.WMAdsLocation.VideoDefault, true)
        if (!WMAdManager.checkRewardVideoFallbackForZone(WMSuperAd.WMAdsLocation.VideoDefault)) {
            WMAdManager.checkRewardVideoFallbackForZone(WMSuperAd.WMAdsLocation.VideoDefault, true)
        }

        val dialog = LoadingDialog(object : LoadingDialog.LoadingDialogDelegate {
            // Closing the dialog has no effect on the flow; the delayed block below drives
            // everything.
            override fun onLoadingClose(completed: Boolean) {}
            override fun getActivityContext(): Activity {
                return activity.getActivityContext()
            }
        })

        dialog.showDialog(activity.getActivityContext())

        // After 3000 ms the dialog is hidden and the primary zone is tried before the fallback; a
        // fallback video is logged with " - Fallback" appended.
        Utils.runAfterDelay(3000) {
            // Any exception ends in failCallback(false), and an exception thrown by the callback
            // itself is swallowed.
            try {
                dialog.hide(false)

                if (WMAdManager.checkRewardVideoForZone(WMSuperAd.WMAdsLocation.VideoDefault)
                        && WMAdManager.showRewardVideoWithDelegate(activity, WMSuperAd.WMAdsLocation.VideoDefault)) {
                    WMAnalyticsManager.sendEvent("Reward video screen", analyticsString)
                    return@runAfterDelay
                } else if (WMAdManager.checkRewardVideoFallbackForZone(WMSuperAd.WMAdsLocation.VideoDefault)
                        && WMAdManager.showRewardVideoFallbackWithDelegate(activity, WMSuperAd.WMAdsLocation.VideoDefault)) {
                    WMAnalyticsManager.sendEvent("Reward video screen", analyticsString + " - Fallback")
                    return@runAfterDelay
                }

                // Neither ad could be shown: connected users get a title and try-again text,
                // others only the no-internet message.
                PopUp.show(activity.getActivityContext())

                if (TestConnection.test())
                    PopUp.setTitle(StringManager.stringForName("videoNotAvailable"))

                PopUp.setMessage(StringManager.stringForName(if (TestConnection.test()) "tryAgainLater" else "errorNoInternet"))
                PopUp.setButtonTextAndListener(StringManager.stringForName("ok"), HidePopUpOnOk, 1)

                failCallback?.invoke(false)
            } catch (ignored: Exception) { try { failCallback?.invoke(false) } catch (ignored: Exception) { }}
        }
    }
}
