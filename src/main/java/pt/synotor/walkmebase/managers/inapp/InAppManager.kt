/*
 * A singleton that wraps the Play Billing client, so the app can sell subscriptions and one-off
 * items, report what the user owns and work out the current subscription period. Calling init
 * builds the client on the main thread and connects. When setup finishes, onBillingSetupFinished
 * asks for SKU details, and onSkuDetailsResponse caches them and saves the inventory. A call to
 * buy stores the delegate and SKU, waits for the connection, then launches the billing flow. The
 * result comes back through onPurchasesUpdated, which reports to that delegate once and then
 * clears it. Every ownership query goes through getPurchases, which falls back to the inventory
 * saved in PreferencesManager.
 */
package pt.synotor.walkmebase.managers.inapp

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.acknowledgePurchase
import com.synotor.wmads.WMAdManager

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.supers.BaseApp
import pt.synotor.walkmebase.utils.Utils

object InAppManager : PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, ConsumeResponseListener {
    /**
     * Supplied by the caller of buy. The activity is needed to launch the billing flow, and
     * onPurchaseComplete gets the outcome.
     */
    interface InAppDelegate {
        fun onPurchaseComplete(success: Boolean, purchase: Purchase?, result: BillingResult?)

        fun getActivityContext(): Activity
    }

    private var mBillingClient: BillingClient? = null
    /**
     * The JVM getter is renamed so it does not clash with the explicit isInited() function below,
     * which would compile to the same signature.
     */
    @get:JvmName("isInitedValue")
    var isInited = false
        private set
    @get:JvmName("isInitingValue")
    var isIniting = false
        private set
    /**
     * Set to true when setup finishes and to false on disconnect. buy checks it together with the
     * client's isReady.
     */
    private var isConnected = false
    @get:JvmName("isConnectingValue")
    var isConnecting = false
        private set

    fun isInited(): Boolean = isInited
    fun isIniting(): Boolean = isIniting
    fun isConnecting(): Boolean = isConnecting

    /**
     * Keyed by SKU and filled by onSkuDetailsResponse. Until that response arrives, buy reports
     * failure for every SKU.
     */
    private val skuDetailList = HashMap<String, SkuDetails>()
    private var delegate: InAppDelegate? = null
    /**
     * Kept so that an ITEM_ALREADY_OWNED result in onPurchasesUpdated can consume the owned copy
     * and retry the same SKU.
     */
    private var currentPurchaseSku = ""
    private val SKUs = ArrayList<String>()

    /**
     * Runs on first access to the object, so the client starts connecting without an explicit
     * call.
     */
    init {
        init()
    }

    fun init() {
        // Makes repeat calls do nothing while setup is pending or finished.
        if (isInited || isIniting) return
        isIniting = true

        Log.e("InAppManager", "Init")

        // The SKU list is filled from BaseApp only once, even if init runs again.
        if (SKUs.size == 0) {
            for (sku in BaseApp.initInApps()) {
                SKUs.add(sku)
            }
        }
        // The client is built and connected on the main looper, whatever thread called init.
        Handler(Looper.getMainLooper()).post {
            mBillingClient = BillingClient.newBuilder(BaseApp.context)
                    .setListener(this)
                    .enablePendingPurchases().build()
            connect()
        }
    }

    private fun connect() {
        // Stops a second startConnection while one is pending or already connected.
        if (isConnecting || isConnected) return
        isConnecting = true
        isConnected = false
        mBillingClient?.startConnection(this)
    }

    /**
     * Merges owned subscriptions and in-app items into one list. Any exception is printed and
     * whatever was collected is kept.
     */
    fun getPurchases(): List<Purchase>? {
        val purchases = ArrayList<Purchase>()
        try {

            val purchasesSubs = mBillingClient?.queryPurchases(BillingClient.SkuType.SUBS)
            val purchasesInapp = mBillingClient?.queryPurchases(BillingClient.SkuType.INAPP)

            purchasesSubs?.purchasesList?.forEach { purchase ->
                purchases.add(purchase)
            }

            purchasesInapp?.purchasesList?.forEach { purchase ->
                purchases.add(purchase)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Fall back to the locally saved inventory when the store returns nothing
        return if (purchases.isEmpty()) PreferencesManager.inventory else purchases
    }

    fun getSkuDetails(sku: String): SkuDetails? {
        return skuDetailList[sku]
    }

    fun buy(delegate: InAppDelegate, sku: String) {
        this.delegate = delegate
        this.currentPurchaseSku = sku

        // If the client is not ready, this call schedules itself again after 100 ms and returns.
        // It starts a connection only if none is pending, and there is no limit on retries.
        if (!isConnected || mBillingClient?.isReady != true) {
            Utils.runAfterDelay(100) {
                buy(delegate, sku)
            }
            if (!isConnecting) {
                connect()
            }
            return
        }

        val flowParamsBuilder = BillingFlowParams.newBuilder()

        // When changing to another subscription, the old purchase's token is passed so the store
        // replaces the existing subscription.
        if (BaseApp.isSubscription(sku) && BaseApp.currentSubscription != null) {
            val oldSku = BaseApp.currentSubscription ?: ""
            getPurchases()?.first { it.skus.first() == oldSku }?.let { purchase ->
                flowParamsBuilder
                        .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(purchase.purchaseToken)
                                .build())
            }
        }

        val skuDetails: SkuDetails? = getSkuDetails(sku)
        // With no cached details the purchase fails at once, with a null purchase and result.
        if (skuDetails == null) {
            delegate.onPurchaseComplete(false, null, null)
            return
        }
        flowParamsBuilder.setSkuDetails(skuDetails)
        mBillingClient?.launchBillingFlow(delegate.getActivityContext(), flowParamsBuilder.build())

    }

    /**
     * Consumable SKUs are consumed so they can be bought again, and the consume result is ignored.
     * Other purchases are acknowledged only when PURCHASED and not yet acknowledged, using the
     * suspending acknowledgePurchase on the IO dispatcher.
     */
    private fun acknowledgePurchases(purchase: Purchase) {
        if (BaseApp.purchaseIsConsumable(purchase.skus.first())) {
            mBillingClient?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            ) { _, _ -> }
        } else {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)

                    GlobalScope.launch {
                        withContext(Dispatchers.IO) {
                            mBillingClient?.acknowledgePurchase(acknowledgePurchaseParams.build())
                        }
                    }
                }
            }

        }
    }

    /**
     * On OK, the list is saved as the inventory, each purchase is acknowledged or consumed, and
     * the last purchase is reported. The delegate is cleared after one report, so later updates
     * not started by buy reach nobody.
     */
    override fun onPurchasesUpdated(responseCode: BillingResult, list: MutableList<Purchase>?) {
        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            PreferencesManager.saveInventory(list)

            for (i in 0 until list.size) {
                acknowledgePurchases(list[i])
            }
            if (delegate != null && !list.isEmpty()) {
                delegate!!.onPurchaseComplete(true, list[list.size - 1], responseCode)
                delegate = null
            }
        } else {
            if (responseCode.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (delegate != null) {
                    delegate!!.onPurchaseComplete(false, null, responseCode)
                    delegate = null
                }
            } else if (responseCode.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                    && BaseApp.purchaseIsConsumable(currentPurchaseSku)) {
                consumeAndTryAgain(delegate!!, currentPurchaseSku)
            } else {
                if (delegate != null) {
                    delegate!!.onPurchaseComplete(false, null, responseCode)
                    delegate = null
                }
            }
        }
    }

    /**
     * Two queries are sent, one per SKU type. Both answers arrive separately at
     * onSkuDetailsResponse.
     */
    override fun onBillingSetupFinished(responseCode: BillingResult) {
        isConnecting = false
        isConnected = true
        isIniting = false
        isInited = false

        val SubsSkusToQuery = ArrayList<String>()
        for (sku in SKUs) {
            if (BaseApp.isSubscription(sku)) {
                SubsSkusToQuery.add(sku)
            }
        }
        val subsParamsBuilder = SkuDetailsParams.newBuilder()
        subsParamsBuilder.setSkusList(SubsSkusToQuery).setType(BillingClient.SkuType.SUBS)
        mBillingClient?.querySkuDetailsAsync(subsParamsBuilder.build(), this)


        val inappToQuery = ArrayList<String>()
        for (sku in SKUs) {
            if (!BaseApp.isSubscription(sku)) {
                inappToQuery.add(sku)
            }
        }
        val inappParamsBuilder = SkuDetailsParams.newBuilder()
        inappParamsBuilder.setSkusList(inappToQuery).setType(BillingClient.SkuType.INAPP)
        mBillingClient?.querySkuDetailsAsync(inappParamsBuilder.build(), this)

    }

    override fun onBillingServiceDisconnected() {
        isConnecting = false
        isConnected = false
    }

    /**
     * Runs once per query, so it merges the results into the map. Each price is saved under
     * "prefs_in_app_price" followed by the SKU, and the inventory is saved again from
     * getPurchases.
     */
    override fun onSkuDetailsResponse(responseCode: BillingResult, list: MutableList<SkuDetails>?) {
        isInited = true
        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && list != null) {

            for (skuDetail in list) {
                val sku = skuDetail.sku
                PreferencesManager.saveValue("prefs_in_app_price$sku", skuDetail.price)
                Log.e("InAppManager", "SKU: $skuDetail")
                skuDetailList[skuDetail.sku] = skuDetail
            }

            val purchases = getPurchases()
            if (purchases != null) {
                for (p in purchases) {
                    Log.e("InAppManager", "P: ${p.originalJson}")
                }
                PreferencesManager.saveInventory(purchases)
            }
        }
    }

    /**
     * Only a PURCHASED state counts, so a pending purchase of the SKU returns false.
     */
    fun hasInApp(sku: String): Boolean {
        getPurchases()?.forEach { purchase ->
            if (purchase.skus.first() == sku && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                return true
            }
        }
        return false
    }

    /**
     * Picks the subscription purchase with the latest purchaseTime, then builds the period around
     * now.
     */
    fun getSubscription(): Subscription? {
        var maxPurchase: Purchase? = null
        getPurchases()?.forEach { purchase ->
            val id = purchase.skus.first()
            if (BaseApp.isSubscription(id))
                if (maxPurchase == null || purchase.purchaseTime > maxPurchase!!.purchaseTime) {
                    maxPurchase = purchase
                }
        }

        if (maxPurchase == null) return null

        val subTimeId = BaseApp.subscriptionPeriod(maxPurchase!!.skus.first())

        // Move the purchase date into the current period to find the current period's end and start
        val c = Calendar.getInstance()
        val t = maxPurchase!!.purchaseTime
        // Only the period field is copied from now. For example, with the month field, a purchase
        // on day 15 of month 3, and today day 20 of month 6 in the same year, this gives day 15 of
        // month 6. That is before now, so the end becomes day 15 of month 7.
        val auxCal2 = Calendar.getInstance().also {
            it.timeInMillis = t
            it.set(subTimeId, c.get(subTimeId))
        }

        if (auxCal2.timeInMillis < c.timeInMillis) {
            auxCal2.add(subTimeId, +1)
        }

        val end = auxCal2.timeInMillis / 1000

        // In the same example, day 15 of month 6 is not after now, so it stays as the start. Had
        // today been day 10, the start would move back to day 15 of month 5.
        val auxCal = Calendar.getInstance().also {
            it.timeInMillis = t
            it.set(subTimeId, c.get(subTimeId))
        }

        if (auxCal.timeInMillis > c.timeInMillis) {
            auxCal.add(subTimeId, -1)
        }

        val start = auxCal.timeInMillis / 1000

        // Start and end are in seconds since the epoch.
        return Subscription(maxPurchase!!.orderId, BaseApp.subscriptionType(maxPurchase!!.skus.first()), start, end, maxPurchase!!.skus.first())
    }


    /**
     * Does nothing outside debug builds. The inventory is cleared and the callback runs when the
     * consume for the last index answers, and that answer need not be the last one to arrive.
     */
    fun consumeAll(callback: () -> Unit) {
        if (!BaseApp.isDebug) {
            return
        }
        BaseApp.getUser().consumeInApps()
        WMAdManager.isPremium = false

        getPurchases().let { purchases ->
            if (!purchases.isNullOrEmpty()) {
                val size = purchases.size
                for ((i, purchase) in purchases.withIndex()) {
                    mBillingClient?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    ) { _, _ ->
                        if (i == size - 1) {
                            PreferencesManager.saveInventory(listOf())
                            callback()
                        }
                    }
                }
            } else {
                callback()
            }
        }
    }

    /**
     * Consumes the first owned purchase of the SKU. Then buy runs again, which stores the delegate
     * and SKU once more.
     */
    private fun consumeAndTryAgain(delegate: InAppDelegate, sku: String) {
        var purchases = getPurchases()?.filter { it.skus.first() == sku }
        if (purchases.isNullOrEmpty()) {
            delegate.onPurchaseComplete(false, null, null)
            return
        }

        mBillingClient?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchases.first().purchaseToken).build()
        ) { billingResult: BillingResult, _: String ->
            buy(delegate, sku)
        }
    }

    /**
     * Left empty, because every consumeAsync call here passes its own listener.
     */
    override fun onConsumeResponse(responseCode: BillingResult, purchaseToken: String) {
    }
}
