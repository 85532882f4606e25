/*
 * Offers the remove-ads purchase in the shared special-offer layout. The button shows a store
 * price cached in preferences and falls back to a localized default. A tap checks connectivity,
 * then calls InAppManager.buy, whose result arrives in onPurchaseComplete. For the no-ads SKU, the
 * order is synced. Success sets removedAds and cancels the dialog. onDialogOutAnimationFinished
 * reads that flag to decide whether delegate.onAdsRemoved fires before onFinish.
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

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.inapp.InAppManager
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.db.models.Order
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.tasks.SyncPurchasesTask

class RemoveAdsDialog(
    private val delegate: RemoveAdsDelegate?,
    private val onFinish: (() -> Unit)? = null
) : BaseDialog(delegate!!.getActivityContext(), R.style.modalDialogStyleMatchParent),
    InAppManager.InAppDelegate {

    /**
     * Set only after the no-ads order has synced successfully. Read when the close animation ends.
     */
    private var removedAds = false

    interface RemoveAdsDelegate {
        fun getActivityContext(): Activity
        fun onAdsRemoved()
    }

    override fun getActivityContext(): Activity
        = delegate!!.getActivityContext()

    override fun getLayoutId(): Int {
        return R.layout.popup_special_offer
    }

    @SuppressLint("SetTextI18n")
    override fun onBuildLayout() {
        super.onBuildLayout()
        rootView?.setOnClickListener(this)

        // Set up dialog view
        findViewById<RelativeLayout>(R.id.specialOfferNoAdsContainer).visibility = View.VISIBLE
        findViewById<TableRow>(R.id.specialOfferPremiumContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.specialOfferGoldContainer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.specialOfferDiscountValueContainer).visibility = View.GONE
        findViewById<TextView>(R.id.previousPriceTextView).visibility = View.GONE
        // INVISIBLE hides the gold/video container but keeps its space in the layout, unlike the
        // GONE sections above.
        findViewById<LinearLayout>(R.id.userTotalGoldVideoContainer).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.popupTitleTextView).text = localize("removeAds")
        findViewById<TextView>(R.id.limitedOfferCounterTextView).text = localize("tiredOfAds")

        // Price lookup key is "prefs_in_app_price" followed by the no-ads SKU. If nothing is saved
        // under it, the localized default price is used.
        findViewById<Button>(R.id.popupButton1).text =
            localize("removeAds") + " (" +
                    PreferencesManager.getSavedValue(
                        "prefs_in_app_price" + localize(R.string.inAppNoAdsSku),
                        localize(R.string.inAppNoAdsPrice)
                    ) + ")"

        findViewById<AppCompatImageButton>(R.id.closeButton).contentDescription =
            localize(R.string.close)
        findViewById<Button>(R.id.popupButton1).setOnClickListener(this)
        findViewById<Button>(R.id.popupButton2).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.closeButton).setOnClickListener(this)
    }

    override fun onIsOpen() {}

    /**
     * onAdsRemoved runs only after a synced purchase and always before onFinish. onFinish runs on
     * every close that reaches this point.
     */
    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()
        try {
            if (removedAds) {
                delegate?.onAdsRemoved()
            }
            onFinish?.invoke()
            realCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.closeButton, R.id.touch -> cancel()
            R.id.popupButton1 -> doButtonRemoveAds()
        }
    }

    private fun doButtonRemoveAds() {
        // With no connection the method returns and no purchase starts.
        if (!TestConnection.checkConnection(getActivityContext())) {
            return
        }

        InAppManager.buy(this, localize(R.string.inAppNoAdsSku))
    }

    /**
     * A success with a null purchase, or with a purchase of another SKU, does nothing and shows no
     * error.
     */
    override fun onPurchaseComplete(success: Boolean, purchase: Purchase?, result: BillingResult?) {
        if (success) {
            if (purchase != null) {
                val p = Order.create(App.getUser().id, purchase)
                // Only the first SKU of the purchase is compared with the no-ads SKU.
                if (purchase.skus.first() == localize(R.string.inAppNoAdsSku)) {
                    SyncPurchasesTask.execute(p) { isSuccess ->
                        if (isSuccess) {
                            removedAds = true
                            cancel()
                        } else {
                            PopUp.showError(
                                this.getActivityContext(),
                                localize(R.string.generalError),
                                localize(R.string.error)
                            )
                        }
                    }
                }
            }
        } else if (result == null || result.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            // As in PremiumPackDialog, USER_CANCELED is silent, while a null result or any other
            // code shows the general error.
            PopUp.showError(
                this.getActivityContext(),
                localize(R.string.generalError),
                localize(R.string.error)
            )
        }
    }
}
