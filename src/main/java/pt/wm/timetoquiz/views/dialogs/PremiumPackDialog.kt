/*
 * Presents a single premium-pack offer in the shared special-offer layout, starts the store
 * purchase and records a successful one with the backend before closing. A tap on the buy button
 * goes through onClick and doButtonBuyGold to InAppManager.buy, whose outcome returns through
 * onPurchaseComplete. There, a loading dialog covers SyncPurchasesTask, and the user's premium
 * flags are updated if the sync succeeds. The two pack fields pass state between these steps. The
 * pending pack moves into selectedInApp only after the sync succeeds, so
 * onDialogOutAnimationFinished can tell a finished purchase from a plain close.
 */
package pt.wm.timetoquiz.views.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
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

class PremiumPackDialog(
    private val delegate: InAppDialog.InAppDelegate,
    private val onClosed: (() -> Unit)? = null
) : BaseDialog(delegate.getActivityContext(), R.style.modalDialogStyleMatchParent),
    InAppManager.InAppDelegate, LoadingDialog.LoadingDialogDelegate {

    /**
     * Non-null only after a purchase has been synced. When the dialog closes, a non-null value
     * selects the gold-animation path and a null value selects the immediate-callback path.
     */
    private var selectedInApp: GoldInApp? = null
    /**
     * Pack of the purchase in progress. It is copied into selectedInApp and cleared once the order
     * sync succeeds.
     */
    private var selectedInAppToBuy: GoldInApp? = null

    override fun getActivityContext(): Activity
        = delegate.getActivityContext()

    override fun getLayoutId(): Int {
        return R.layout.popup_special_offer
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onBuildLayout() {
        super.onBuildLayout()
        rootView?.setOnClickListener(this)

        // Show only the premium pack offer
        findViewById<RelativeLayout>(R.id.specialOfferNoAdsContainer).visibility = View.GONE
        // The layout is shared with RemoveAdsDialog, so these visibility toggles are what make it
        // show the premium section only.
        findViewById<TableRow>(R.id.specialOfferPremiumContainer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.specialOfferGoldContainer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.specialOfferDiscountValueContainer).visibility =
            View.VISIBLE
        findViewById<TextView>(R.id.previousPriceTextView).visibility = View.GONE

        findViewById<TextView>(R.id.popupTitleTextView).text = localize("becomePremium")
        findViewById<TextView>(R.id.limitedOfferCounterTextView).text = localize("uniqueBadge")
        findViewById<TextView>(R.id.previousPriceTextView).text = localize("premiumBadge")

        val inApp = GoldInApp.PREMIUM_PACK

        findViewById<TextView>(R.id.premiumPackGoldValueTextView).text =
            formatNumber(inApp.amount)

        // Label reads the localized "buy" text followed by the pack price in parentheses.
        findViewById<Button>(R.id.popupButton1).text =
            localize("buy") + " (" + inApp.price + ")"

        findViewById<AppCompatImageButton>(R.id.closeButton).contentDescription =
            localize(R.string.close)
        findViewById<AppCompatImageButton>(R.id.closeButton).setOnClickListener(this)
        findViewById<Button>(R.id.popupButton1).setOnClickListener(this)
        // onClick has no branch for popupButton2, so its taps reach only super.onClick.
        findViewById<Button>(R.id.popupButton2).setOnClickListener(this)
    }

    override fun onIsOpen() {}

    override fun onLoadingClose(result: Boolean) {}

    /**
     * There are three branches. A synced purchase on a SuperActivity runs the gold animation, and
     * its completion callback notifies the delegate and onClosed. If the animation throws, both
     * are notified directly. With no purchase, both are notified at once. realCancel follows in
     * every branch.
     */
    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()
        try {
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
                                MediaUtils.play("winGold")
                            },
                            delegate.animationWindow()
                        )
                    }
                } catch (e: Exception) {
                    // Keeps the delegate and onClosed informed even when the animation cannot run.
                    delegate.onPurchaseComplete()
                    onClosed?.invoke()
                }
            } else {
                // Closed without a synced purchase, so there is no animation and the callbacks
                // fire immediately.
                delegate.onPurchaseComplete()
                onClosed?.invoke()
            }

            realCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Closing here leaves selectedInApp null unless a sync already succeeded, so the close
            // path skips the animation.
            R.id.closeButton, R.id.touch -> cancel()
            R.id.popupButton1 -> doButtonBuyGold()
        }
    }

    private fun doButtonBuyGold() {
        val inAppToBuy = GoldInApp.PREMIUM_PACK
        selectedInAppToBuy = inAppToBuy
        // Reset so that only a sync finishing after this purchase can mark the pack as bought.
        selectedInApp = null
        InAppManager.buy(this, inAppToBuy.sku)
    }

    /**
     * A success with a purchase is synced. A success without a purchase shows an error. A failure
     * shows an error unless the result reports USER_CANCELED.
     */
    override fun onPurchaseComplete(success: Boolean, purchase: Purchase?, result: BillingResult?) {
        if (success) {
            if (purchase != null) {
                // The loading dialog covers the sync and is hidden in its callback whatever the
                // outcome.
                val loading = LoadingDialog(this)
                loading.showDialog(delegate.getActivityContext())

                val p = Order.create(App.getUser().id, purchase)
                SyncPurchasesTask.execute(p) { isSuccess ->
                    loading.hide(false)
                    if (isSuccess) {
                        // Premium flags are set and persisted only after the backend accepts the
                        // order.
                        App.getUser().boughtVipPack = "yes"
                        App.getUser().premium = "yes"
                        App.getUser().update()
                        // Set before cancel so the close path sees the purchase and plays the
                        // animation.
                        selectedInApp = selectedInAppToBuy
                        selectedInAppToBuy = null
                        cancel()
                    } else {
                        PopUp.showError(
                            this.getActivityContext(),
                            localize(R.string.generalError),
                            localize(R.string.error)
                        )
                    }
                }
            } else {
                PopUp.showError(
                    this.getActivityContext(),
                    localize(R.string.generalError),
                    localize(R.string.error)
                )
            }
        } else if (result == null || result.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            PopUp.showError(
                this.getActivityContext(),
                localize(R.string.generalError),
                localize(R.string.error)
            )
        }
    }
}
