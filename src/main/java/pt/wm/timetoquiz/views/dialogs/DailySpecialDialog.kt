/*
 * Takes a discounted gold pack from the buy button, through a store purchase and a server sync, to
 * the closing gold animation. The buy button hands the pack's sku to InAppManager, which answers
 * through onPurchaseComplete. Only when SyncPurchasesTask accepts the order is the pack moved from
 * selectedInAppToBuy to selectedInApp, and only then is the dialog cancelled. When the out
 * animation ends, onDialogOutAnimationFinished reads selectedInApp to choose between the gold
 * animation and a plain close. The two selection fields are what carry a purchase from one of
 * these steps to the next.
 */
package pt.wm.timetoquiz.views.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.managers.inapp.InAppManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.synotor.walkmebase.views.dialogs.LoadingDialog
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.db.models.Order
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.SyncPurchasesTask

/**
 * The daily gold offer: a promo pack (GOLD_5 or GOLD_8) shown against the regular pack it stands
 * in for. Buys it through InAppManager, records the order, then plays the gold animation once the
 * dialog has animated out.
 */
class DailySpecialDialog(
    private val delegate: InAppDialog.InAppDelegate,
    private val inApp: GoldInApp,
    private val onClosed: (() -> Unit)? = null
) : BaseDialog(delegate.getActivityContext(), R.style.modalDialogStyleMatchParent),
    InAppManager.InAppDelegate, LoadingDialog.LoadingDialogDelegate {

    /**
     * The pack whose gold animation plays when the dialog closes; it stays null until the server
     * has accepted its order, so any other closing takes the plain path.
     */
    private var selectedInApp: GoldInApp? = null
    /**
     * The pack of the purchase in flight: set by the buy button and cleared once its order has
     * synced.
     */
    private var selectedInAppToBuy: GoldInApp? = null

    override fun getActivityContext(): Activity {
        return delegate.getActivityContext()
    }

    override fun getLayoutId(): Int {
        return R.layout.popup_daily_special
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onBuildLayout() {
        super.onBuildLayout()
        rootView?.setOnClickListener(this)

        findViewById<TextView>(R.id.popupTitleTextView).text = localize("dailySpecial")

        // The promo packs share their id with the regular pack they replace in the store, whose
        // amount is shown crossed out beside the promo amount.
        val regularInApp = GoldInApp.values().first { it.id == inApp.id }

        findViewById<ImageView>(R.id.storeItemImageView).setImageResource(inApp.goldImage)
        findViewById<TextView>(R.id.storeItemTextView).text = formatNumber(inApp.amount)
        findViewById<TextView>(R.id.storeItemOldValueTextView).let {
            it.text = formatNumber(regularInApp.amount)
            // The OR keeps the view's other paint flags and only adds the strike-through.
            it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // The extra gold over the regular pack, e.g. 1100 against 550 gives +100%.
        findViewById<TextView>(R.id.specialPromoTextView).text =
            "+" + ((inApp.amount - regularInApp.amount) * 100 / regularInApp.amount) + "%"

        findViewById<Button>(R.id.popupButton1).text =
            localize("buy") + " (" + inApp.price + ")"

        findViewById<AppCompatImageButton>(R.id.closeButton).contentDescription =
            localize(R.string.close)
        findViewById<AppCompatImageButton>(R.id.closeButton).setOnClickListener(this)
        findViewById<View>(R.id.touch).setOnClickListener(this)
        findViewById<Button>(R.id.popupButton1).setOnClickListener(this)
    }

    override fun onIsOpen() {}

    override fun onLoadingClose(result: Boolean) {}

    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()
        try {
            // With a synced pack and a SuperActivity, delegate.onPurchaseComplete and onClosed run
            // from the gold animation's completion callback. When no pack was bought, or starting
            // the animation throws, they run at once.
            if (selectedInApp != null) {
                try {
                    if (delegate.getActivityContext() is SuperActivity) {
                        val activity = delegate.getActivityContext() as SuperActivity
                        activity.doGoldAnimation(
                            delegate.goldView(),
                            delegate.goldTextView(),
                            selectedInApp!!,
                            {
                                delegate.onPurchaseComplete()
                                onClosed?.invoke()
                            },
                            null,
                            {
                                // The winGold sound is handed over as a separate callback, so when
                                // it plays is up to doGoldAnimation.
                                MediaUtils.play("winGold")
                            },
                            delegate.animationWindow()
                        )
                    }
                } catch (e: Exception) {
                    delegate.onPurchaseComplete()
                    onClosed?.invoke()
                }
            } else {
                delegate.onPurchaseComplete()
                onClosed?.invoke()
            }

            // Reached after whichever branch ran; any exception in this method is only printed and
            // does not reach the caller.
            realCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Closing without buying leaves selectedInApp null, so the out animation only reports
            // the close.
            R.id.closeButton, R.id.touch -> cancel()
            R.id.popupButton1 -> doButtonBuyGold()
        }
    }

    private fun doButtonBuyGold() {
        selectedInAppToBuy = inApp
        // Each attempt starts with no confirmed pack; only a synced order sets one again.
        selectedInApp = null
        InAppManager.buy(this, inApp.sku)
    }

    /**
     * InAppManager's answer to buy. A successful purchase shows a loading dialog while its order
     * is sent to the server. A success that carries no Purchase shows the general error popup.
     */
    override fun onPurchaseComplete(success: Boolean, purchase: Purchase?, result: BillingResult?) {
        if (success) {
            if (purchase != null) {
                val loading = LoadingDialog(this)
                loading.showDialog(delegate.getActivityContext())

                // The gold is granted by the animation only once the server has accepted the
                // order.
                val p = Order.create(App.user.id, purchase)
                SyncPurchasesTask.execute(p) { isSuccess ->
                    loading.hide(false)
                    // If the sync fails, the dialog stays open with selectedInAppToBuy kept, so
                    // the buy button can be pressed again.
                    if (isSuccess) {
                        selectedInApp = selectedInAppToBuy
                        selectedInAppToBuy = null
                        cancel()
                    } else {
                        PopUp.showError(
                            getActivityContext(),
                            localize(R.string.generalError),
                            localize(R.string.error)
                        )
                    }
                }
            } else {
                PopUp.showError(
                    getActivityContext(),
                    localize(R.string.generalError),
                    localize(R.string.error)
                )
            }
        } else if (result == null || result.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            // A null result counts as a failure; only a result of USER_CANCELED closes the store
            // flow silently and leaves the dialog as it was.
            PopUp.showError(
                getActivityContext(),
                localize(R.string.generalError),
                localize(R.string.error)
            )
        }
    }
}
