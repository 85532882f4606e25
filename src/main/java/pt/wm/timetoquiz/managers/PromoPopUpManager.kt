/*
 * Decides after games whether to show one promotional dialog: remove-ads, a daily gold special, or
 * a premium pack, checked in that order. Each promo has its own stored next-show time and, once
 * shown, is held back until the next local midnight. A count of games played in this process gates
 * the later two. At most one dialog opens per call, and the callbacks tell the caller whether one
 * was shown and when it is gone.
 */
package pt.wm.timetoquiz.managers

import android.app.Activity

import java.util.Calendar

import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.DailySpecialDialog
import pt.wm.timetoquiz.views.dialogs.InAppDialog
import pt.wm.timetoquiz.views.dialogs.PremiumPackDialog
import pt.wm.timetoquiz.views.dialogs.RemoveAdsDialog

object PromoPopUpManager {
    /**
     * Kept only in memory, so the count starts again at zero whenever the process restarts;
     * nothing here resets it.
     */
    private var numberOfGames = 0

    fun didPlayGame() {
        numberOfGames++
    }

    fun checkIfShouldShow(activity: Activity,
                          disabled: Boolean, resultCallback: (shown: Boolean) -> Unit,
                          dismissCallback: (() -> Unit)? = null) {
        // When disabled, both callbacks still run, so callers can chain on dismissCallback whether
        // or not a promo was eligible.
        if (disabled) {
            resultCallback.invoke(false)
            dismissCallback?.invoke()
            return
        }
        if (numberOfGames > 0) {
            val today = Calendar.getInstance()

            // A missing key defaults to 100 ms before now, so a promo that has never been shown
            // counts as due.
            var nextShowTime = PreferencesManager.getSavedValueLongNoEnc("prefs_promo_remove_ads_next_show", System.currentTimeMillis() - 100)
            var nextShowDate = Calendar.getInstance()
            nextShowDate.timeInMillis = nextShowTime

            if (!PreferencesManager.isPremium() && nextShowDate.before(today)) {
                nextShowDate.timeInMillis = Calendar.getInstance().timeInMillis
                nextShowDate[Calendar.HOUR_OF_DAY] = 0
                nextShowDate[Calendar.MINUTE] = 0
                nextShowDate[Calendar.SECOND] = 0
                nextShowDate[Calendar.MILLISECOND] = 0
                // Rolls the next show to the coming midnight: shown at 15:30 on one day, it can
                // return on the first call after 00:00 the next day.
                nextShowDate.add(Calendar.DATE, 1)
                PreferencesManager.saveValueLongNoEnc("prefs_promo_remove_ads_next_show", nextShowDate.timeInMillis)
                // resultCallback fires before the dialog is shown; the activity must implement the
                // dialog's delegate interface or the cast throws ClassCastException.
                resultCallback(true)
                RemoveAdsDialog(activity as RemoveAdsDialog.RemoveAdsDelegate, dismissCallback).showDialog(activity)
                return
            }

            nextShowTime = PreferencesManager.getSavedValueLongNoEnc("prefs_promo_promo_pack_next_show", System.currentTimeMillis() - 100)
            nextShowDate = Calendar.getInstance()
            nextShowDate.timeInMillis = nextShowTime

            if (numberOfGames >= 3 && nextShowDate.before(today)) {
                nextShowDate.timeInMillis = Calendar.getInstance().timeInMillis
                nextShowDate[Calendar.HOUR_OF_DAY] = 0
                nextShowDate[Calendar.MINUTE] = 0
                nextShowDate[Calendar.SECOND] = 0
                nextShowDate[Calendar.MILLISECOND] = 0
                nextShowDate.add(Calendar.DATE, 1)
                PreferencesManager.saveValueLongNoEnc("prefs_promo_promo_pack_next_show", nextShowDate.timeInMillis)
                resultCallback(true)
                showPromoPopUp(activity, dismissCallback)
                return
            }

            nextShowTime = PreferencesManager.getSavedValueLongNoEnc("prefs_promo_premium_pack_next_show", System.currentTimeMillis() - 100)
            nextShowDate = Calendar.getInstance()
            nextShowDate.timeInMillis = nextShowTime

            // Needs at least six games this process, a non-VIP user and a due time; premium status
            // is not checked here, unlike the remove-ads branch.
            if (numberOfGames >= 6 && !App.user.isVip() && nextShowDate.before(today)) {
                nextShowDate.timeInMillis = Calendar.getInstance().timeInMillis
                nextShowDate[Calendar.HOUR_OF_DAY] = 0
                nextShowDate[Calendar.MINUTE] = 0
                nextShowDate[Calendar.SECOND] = 0
                nextShowDate[Calendar.MILLISECOND] = 0
                nextShowDate.add(Calendar.DATE, 1)
                PreferencesManager.saveValueLongNoEnc("prefs_promo_premium_pack_next_show", nextShowDate.timeInMillis)
                resultCallback(true)
                PremiumPackDialog(activity as InAppDialog.InAppDelegate, dismissCallback).showDialog(activity)
                return
            }
        }
        // Reached when no games were played or no promo is due.
        resultCallback(false)
        dismissCallback?.invoke()
    }

    private fun showPromoPopUp(activity: Activity, dismissCallback: (() -> Unit)?) {
        val today = Calendar.getInstance()
        // Even days of the year offer GOLD_5 and odd ones GOLD_8; for example, day 45 picks
        // GOLD_8.
        val calendarDay = today[Calendar.DAY_OF_YEAR]
        DailySpecialDialog(activity as InAppDialog.InAppDelegate,
                if (calendarDay % 2L == 0L) {
                    GoldInApp.GOLD_5
                } else {
                    GoldInApp.GOLD_8
                }, dismissCallback).showDialog(activity)
    }
}
