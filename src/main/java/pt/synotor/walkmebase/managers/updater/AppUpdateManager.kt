/*
 * Checks Google Play for an app update and launches its in-app update flow. checkAppUpdate starts
 * an asynchronous info request and returns false while it is pending, so callers call it again
 * later; once the cached task has succeeded it reports whether a suitable update exists.
 * showUpdate starts the flow from that cached info and holds a completion callback, fired and
 * cleared by onActivityResult for request code 18, or at once when the flow cannot start. onResume
 * separately restarts an update already in progress.
 */
package pt.synotor.walkmebase.managers.updater

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import pt.synotor.walkmebase.R
import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.managers.strings.StringManager
import pt.synotor.walkmebase.supers.BaseApp
import pt.synotor.walkmebase.utils.TestConnection

object AppUpdateManager {

    private val appUpdateManager = AppUpdateManagerFactory.create(BaseApp.context)
    /**
     * Cached info request; null until the first connected check, and replaced only after a request
     * completed unsuccessfully.
     */
    private var appUpdateInfo: Task<AppUpdateInfo>? = null
    private var onFinish: (() -> Unit)? = null

    @Suppress("DEPRECATION")
    fun checkAppUpdate(activity: Activity): Boolean {
        // Request the update info only when there is none yet or the previous request failed
        if (this.appUpdateInfo == null || (this.appUpdateInfo!!.isComplete && !this.appUpdateInfo!!.isSuccessful)) {
            if (TestConnection.test()) {
                // A listener is registered on each new request; when a download finishes it shows
                // an indefinite snackbar whose action calls completeUpdate.
                this.appUpdateManager.registerListener { installState ->
                    if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                        val mainLayout = activity.window.decorView

                        Snackbar
                            .make(
                                mainLayout,
                                StringManager.stringForName("success"),
                                Snackbar.LENGTH_INDEFINITE
                            )
                            .setAction(
                                StringManager.stringForName("close")
                            ) {
                                this.appUpdateManager.completeUpdate()
                            }
                            .setActionTextColor(colorForId(R.color.reportSuccessTickColor))
                            .show()
                    }
                }

                this.appUpdateInfo = this.appUpdateManager.appUpdateInfo

                return false
            }
        }

        // Example: UPDATE_AVAILABLE with priority 3 and flexible allowed gives true; priority 5
        // with only immediate allowed gives true; priority 3 with only immediate allowed gives
        // false.
        return if (this.appUpdateInfo != null && this.appUpdateInfo!!.isComplete && this.appUpdateInfo!!.isSuccessful) {
            val info: AppUpdateInfo = this.appUpdateInfo!!.result
            ((info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) && ((info.updatePriority() >= 5 && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) || (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)))))
        } else {
            false
        }
    }

    @Suppress("DEPRECATION")
    fun onResume(activity: Activity) {

        // Queries fresh info instead of the cached task and picks the mode by priority alone; any
        // exception from starting the flow is ignored.
        this.appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->

            try {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    this.appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        if (appUpdateInfo.updatePriority() >= 5) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE,
                        activity,
                        18 // request code checked in onActivityResult
                    )
                }

            }catch (ex: Exception) { }
        }
    }

    @Suppress("DEPRECATION")
    fun showUpdate(activity: Activity, onFinish: (() -> Unit)?) {

        this.onFinish = onFinish

        try {
            // Needs a successful checkAppUpdate first; without a cached result the !! or result
            // access throws, the generic catch runs onFinish, and clearing it means it fires only
            // once.
            this.appUpdateManager.startUpdateFlowForResult(
                this.appUpdateInfo!!.result,
                if (this.appUpdateInfo!!.result.updatePriority() >= 5 && this.appUpdateInfo!!.result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE,
                activity,
                18 // request code checked in onActivityResult
            )
        }catch (ex: IntentSender.SendIntentException) {
            this.onFinish?.invoke()
            this.onFinish = null
        }catch (ex: Exception) {
            this.onFinish?.invoke()
            this.onFinish = null
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs for any result code, so onFinish fires whether the flow was accepted, cancelled or
        // failed.
        if (requestCode == 18) {
            this.onFinish?.invoke()
            this.onFinish = null
        }
    }
}
