/*
 * Checks the server's content version and, when it is newer than the stored one or the local
 * category table is empty, copies categories and themes into the local database, then applies the
 * quiz list limit from the server config. When offline it registers a connectivity observer
 * instead. The work runs in a coroutine on the IO dispatcher, and its result is handed to the main
 * thread, which clears the flags, saves the version only on full success and tells the delegate.
 * The companion flags are shared by all instances, so a check blocks any other from starting until
 * it ends or stop() is called.
 */
package pt.wm.timetoquiz.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.TestConnection
import pt.wm.timetoquiz.api.apis.QuestionAPI
import pt.wm.timetoquiz.managers.db.models.Category
import pt.wm.timetoquiz.managers.db.models.Theme
import pt.wm.timetoquiz.managers.network.WMConnectivityManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.utils.Constants

/**
 * The delegate is only set here and cleared by stop(), so a stopped instance can never start
 * another check.
 */
class Update(private var delegate: IUpdateTaskDelegate?) {
    private var currentTask: Job? = null
    var hasUpdate = false
    /**
     * Written from the IO coroutine and read on the main thread to save it; reset to 0 at each
     * start and on stop.
     */
    var onlineVersion = 0

    /**
     * Returns true only when a check was launched. It returns false when offline, with no
     * delegate, or while another check is running.
     */
    fun startUpdateCheck(): Boolean {
        if (!TestConnection.test()) {
            // Retry as soon as connectivity comes back
            WMConnectivityManager.addObserver(this) { startUpdateCheck() }
            return false
        }
        // The call is going ahead now, so the retry left by an earlier offline call is dropped.
        WMConnectivityManager.removeObserver(this)
        if (delegate != null && !isCheckingUpdate) {
            isCheckingUpdate = true
            isUpdating = false
            onlineVersion = 0
            try {
                // Cancels the job of an earlier run; if the earlier run already reached the
                // main-thread step, it still reports its result.
                currentTask?.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Keeps this coroutine's job so stop() and the next check can cancel it.
            currentTask = GlobalScope.launch(Dispatchers.IO) {
                val hasNewData = try {
                    // This is the version saved by the last fully successful sync.
                    val currentVersion = PreferencesManager.getOnlineVersion()
                    // If version() returns null, the block is skipped and the result is false.
                    QuestionAPI.api().version()?.run {
                        this@Update.onlineVersion = version ?: 0

                        var failed = false
                        // An empty category table forces a sync even at the same version. For
                        // example, stored 5, online 5, no categories: rows are written but the
                        // result stays false.
                        if (this@Update.onlineVersion > currentVersion || App.DB().categoryDao().getAll().isEmpty()) {
                            val insertCategories = ArrayList<Category>()
                            val updateCategories = ArrayList<Category>()
                            for (rmCategory in categories ?: emptyList()) {
                                // Existing rows are changed in place, keeping fields not set here.
                                // Unknown ids become new rows with that id, so each remote item
                                // lands in exactly one batch.
                                App.DB().categoryDao().get(rmCategory.id).let { category ->
                                    val isNew = category == null
                                    val newCategory = category ?: Category().apply { id = rmCategory.id }
                                    newCategory.name = rmCategory.name
                                    newCategory.renderProperties = rmCategory.renderProperties
                                    (if (isNew) insertCategories else updateCategories).add(newCategory)
                                }
                            }

                            val insertThemes = ArrayList<Theme>()
                            val updateThemes = ArrayList<Theme>()
                            for (rmTheme in themes ?: emptyList()) {
                                // Themes also take the remote list of categories they belong to.
                                App.DB().themeDao().get(rmTheme.id).let { theme ->
                                    val isNew = theme == null
                                    val newTheme = theme ?: Theme().apply { id = rmTheme.id }
                                    newTheme.name = rmTheme.name
                                    newTheme.categories = rmTheme.categories
                                    newTheme.renderProperties = rmTheme.renderProperties
                                    (if (isNew) insertThemes else updateThemes).add(newTheme)
                                }
                            }

                            // Each batch is written on its own, so one failed batch does not stop
                            // the others; any failure keeps the version unsaved for the next run.
                            if (!insertCategories.isNullOrEmpty()) {
                                try {
                                    App.DB().categoryDao().insertAll(insertCategories)
                                } catch (e: Exception) {
                                    failed = true
                                }
                            }
                            if (!updateCategories.isNullOrEmpty()) {
                                try {
                                    App.DB().categoryDao().updateAll(updateCategories)
                                } catch (e: Exception) {
                                    failed = true
                                }
                            }
                            if (!insertThemes.isNullOrEmpty()) {
                                try {
                                    App.DB().themeDao().insertAll(insertThemes)
                                } catch (e: Exception) {
                                    failed = true
                                }
                            }
                            if (!updateThemes.isNullOrEmpty()) {
                                try {
                                    App.DB().themeDao().updateAll(updateThemes)
                                } catch (e: Exception) {
                                    failed = true
                                }
                            }
                        }

                        (config?.get("quizListLimit")).let {
                            if (it is String) {
                                Constants.QUIZ_LIST_LIMIT = if (it.contains(".")) it.toDouble().toInt() else it.toInt()
                            } else if (it is Number) {
                                Constants.QUIZ_LIST_LIMIT = it.toInt()
                            }
                        }

                        // Reports new data only when the version really went up and every batch
                        // was written; a forced sync of an empty database at the same version
                        // still returns false.
                        this@Update.onlineVersion > currentVersion && !failed
                    } ?: false
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }

                // Flags are reset and the delegate is called on the main thread, after the IO work
                // has finished.
                withContext(Dispatchers.Main) {
                    hasUpdate = hasNewData
                    isCheckingUpdate = false
                    isUpdating = false
                    if (hasNewData) {
                        // A failed batch leaves the stored version unchanged, so the next check
                        // compares against the old version and writes again.
                        PreferencesManager.setOnlineVersion(onlineVersion)
                    }
                    delegate?.onUpdateFinished(hasNewData)
                }
            }
            return true
        }
        return false
    }

    /**
     * Clearing the delegate first means a result that still arrives is not delivered.
     */
    fun stop() {
        delegate = null
        try {
            currentTask?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        currentTask = null
        // These flags live in the companion, so this clears them for every instance.
        isCheckingUpdate = false
        isUpdating = false
        onlineVersion = 0
    }

    /**
     * Called on the main thread with true only when new data was fully stored.
     */
    interface IUpdateTaskDelegate {
        fun onUpdateFinished(updated: Boolean)
    }

    companion object {
        var isCheckingUpdate = false
        var isUpdating = false
    }
}
