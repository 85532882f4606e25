/*
 * Runs the store screen, where the user buys gold packs, a starter pack, a premium pack or ad
 * removal, or watches a reward video for free gold. refreshView fills every row from localized
 * strings and saved prices, and dims and disables the offers the user already owns. Taps go
 * through onClick to handlers that check connectivity, lock userInteractionOn, record the chosen
 * pack and where its coin image sits on screen, and then start the billing flow.
 * onPurchaseComplete syncs the order, stores the user's ownership flags and animates gold from the
 * saved position into the gold counter; the video flow uses didWatchVideo between the reward and
 * hide callbacks.
 */
package pt.wm.timetoquiz

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate

import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.inapp.InAppManager
import pt.synotor.walkmebase.managers.misc.VideoManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.LoadingDialog
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.managers.db.models.Order
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.managers.gold.GoldManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.SyncPurchasesTask
import pt.wm.timetoquiz.views.extended.FullHeightGridView

/**
 * Receives its own view clicks, in-app billing results and reward video events, so every flow in
 * this screen ends in one of its own callbacks.
 */
class StoreActivity : SuperActivity(), View.OnClickListener, InAppManager.InAppDelegate, IWMRewardVideoDelegate {

    /**
     * Set by the pack and grid handlers just before buying, and read after a successful sync for
     * the gold amount and animation steps; a null value gives an amount of 0 and no animation.
     */
    private var selectedInAppToBuy : GoldInApp? = null
    /**
     * Reset before each video, set by rewardVideoGiveReward and checked in videoDidHide, so gold
     * is granted only when the reward callback reported a full watch.
     */
    private var didWatchVideo = false

    /**
     * Screen position of the tapped item's coin image, captured before the purchase so the gold
     * animation can start from it once the asynchronous sync finishes.
     */
    private var selectedInAppViewPosition = PointF()
    /**
     * Holds width in x and height in y of that same coin image, not a point.
     */
    private var selectedInAppViewSize = PointF()

    /**
     * The content view must be set before setListeners, because findViewById returns nothing until
     * the layout is inflated.
     */
    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)
        setContentView(getLayoutId())
        setListeners()
    }

    /**
     * All five targets share this activity's onClick, which dispatches on the view id.
     */
    private fun setListeners() {
        findViewById<AlphaImageButton>(R.id.backButton).setOnClickListener(this)

        findViewById<TableRow>(R.id.removeAdsContainer).setOnClickListener(this)
        findViewById<TableRow>(R.id.freeGoldButtonContainer).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.starterPackContainer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.becomePremiumContainer).setOnClickListener(this)
    }

    /**
     * Runs again as the completion action of every gold animation, so balances, prices and enabled
     * states reflect the new purchase.
     */
    override fun refreshView() {
        super.refreshView()

        // Row - Back
        findViewById<AlphaImageButton>(R.id.backButton).contentDescription = localize(R.string.back)
        findViewById<TextView>(R.id.screenTitleTextView).text = localize(R.string.store)

        // Row - Pass
        findViewById<TextView>(R.id.removeAdsTitleTexView).text = localize(R.string.removeBannerAds)
        findViewById<TextView>(R.id.removeAdsDescription).text = localize(R.string.videoAdsStillAvailable)
        // The price is looked up under "prefs_in_app_price" followed by the SKU string, and falls
        // back to the localized default price when nothing is saved for that key.
        findViewById<Button>(R.id.removeAdsButton).text = PreferencesManager.getSavedValue("prefs_in_app_price" + localize(R.string.inAppNoAdsSku), localize(R.string.inAppNoAdsPrice))
        // The starter pack, premium status and VIP each already include ad removal, because
        // onPurchaseComplete sets premium for all three SKUs, so the row is dimmed and disabled.
        if (App.user.hasStarterPack || PreferencesManager.isPremium || App.user.isVip()) {
            findViewById<TableRow>(R.id.removeAdsContainer).alpha = 0.5f
            findViewById<TableRow>(R.id.removeAdsContainer).isEnabled = false
        } else {
            findViewById<TableRow>(R.id.removeAdsContainer).alpha = 1f
            findViewById<TableRow>(R.id.removeAdsContainer).isEnabled = true
        }

        // Row - Gold
        findViewById<TextView>(R.id.goldValueTextView).text = formatNumber(App.user.goldBars)
        // A result of 0 means no video reward is available: the value label is left blank and the
        // row is disabled.
        val goldForVideo = GoldManager.goldForVideo()
        findViewById<TextView>(R.id.useGoldTextView).text = localize(R.string.freeGold)
        findViewById<TextView>(R.id.freeGoldValueTextView).text = if (goldForVideo > 0L) formatNumber(goldForVideo) else ""
        findViewById<TextView>(R.id.videosAvalableLabelTextView).text = formatNumber(GoldManager.goldForVideoCount())
        if (goldForVideo > 0L) {
            findViewById<TableRow>(R.id.freeGoldButtonContainer).isEnabled = true
            findViewById<TableRow>(R.id.freeGoldButtonContainer).alpha = 1f
            // INVISIBLE rather than GONE keeps the row's layout from shifting when the count label
            // hides.
            findViewById<TextView>(R.id.videosAvalableLabelTextView).visibility = View.VISIBLE
        } else {
            findViewById<TableRow>(R.id.freeGoldButtonContainer).isEnabled = false
            findViewById<TableRow>(R.id.freeGoldButtonContainer).alpha = 0.5f
            findViewById<TextView>(R.id.videosAvalableLabelTextView).visibility = View.INVISIBLE
        }

        // Row - Starter pack
        findViewById<TextView>(R.id.starterPackTextView).text = localize(R.string.starterPack)
        // The gold amount shown here is a fixed number in this method, not read from GoldInApp.
        findViewById<TextView>(R.id.starterPackGoldValueTextView).text = formatNumber(300L)
        findViewById<Button>(R.id.starterPackPriceButton).text = PreferencesManager.getSavedValue("prefs_in_app_price" + localize(R.string.inAppStarterPackSku), localize(R.string.inAppStarterPackPrice))
        // Uses the same three ownership checks as the remove-ads row.
        if (App.user.isVip() || App.user.hasStarterPack || PreferencesManager.isPremium) {
            findViewById<LinearLayout>(R.id.starterPackContainer).alpha = 0.5f
            findViewById<LinearLayout>(R.id.starterPackContainer).isEnabled = false
        } else {
            findViewById<LinearLayout>(R.id.starterPackContainer).alpha = 1f
            findViewById<LinearLayout>(R.id.starterPackContainer).isEnabled = true
        }

        // Row - Premium pack
        findViewById<TextView>(R.id.premiumPackTextView).text = localize(R.string.premiumPack)
        findViewById<TextView>(R.id.premiumPackGoldValueTextView).text = formatNumber(600L)
        findViewById<Button>(R.id.premiumPackPriceButton).text = PreferencesManager.getSavedValue("prefs_in_app_price" + localize(R.string.inAppPremiumPackSku), localize(R.string.inAppPremiumPackPrice))
        // Only VIP blocks the premium pack, so a user with the starter pack can still buy it.
        if (App.user.isVip()) {
            findViewById<LinearLayout>(R.id.becomePremiumContainer).alpha = 0.5f
            findViewById<LinearLayout>(R.id.becomePremiumContainer).isEnabled = false
        } else {
            findViewById<LinearLayout>(R.id.becomePremiumContainer).alpha = 1f
            findViewById<LinearLayout>(R.id.becomePremiumContainer).isEnabled = true
        }

        // In app grid
        findViewById<FullHeightGridView>(R.id.inappGridView).adapter = GoldAdapter(false)
    }

    /**
     * Taps are ignored while userInteractionOn is false, which covers the time from starting a
     * purchase or reward animation until its callback re-enables it.
     */
    override fun onClick(view: View?) {
        view?.let {
            if (userInteractionOn) {
                if (userInteractionOn) {
                    MediaUtils.play("click")
                }
                when (it.id) {
                    R.id.backButton -> doButtonBack()
                    R.id.removeAdsContainer -> doButtonRemoveAds()
                    R.id.freeGoldButtonContainer -> doButtonWatchVideo()
                    R.id.starterPackContainer -> doButtonStarterPack()
                    R.id.becomePremiumContainer -> doButtonPremiumPack()
                }
            }
        }
    }

    /**
     * Records no pack or position, so after a successful purchase the no-ads branch of
     * onPurchaseComplete only re-enables interaction, with no animation.
     */
    private fun doButtonRemoveAds() {
        if (!TestConnection.test()) {
            PopUp.apply {
                show(this@StoreActivity)
                setTitle(localize(R.string.error))
                setMessage(localize(R.string.errorNoInternet))
                setButtonTextAndListener(localize(R.string.ok), { PopUp.hide() }, 1)
            }
        } else {
            // Repeats the ownership test from refreshView and returns before locking interaction,
            // so an early return leaves the screen usable.
            if (App.user.hasStarterPack || PreferencesManager.isPremium || App.user.isVip()) return
            // Locked until onPurchaseComplete runs; it is unlocked there on failure, on cancel, or
            // when the gold animation finishes.
            userInteractionOn = false
            InAppManager.buy(this, localize(R.string.inAppNoAdsSku))
        }
    }

    private fun doButtonWatchVideo() {
        if (!TestConnection.test()) {
            PopUp.apply {
                show(this@StoreActivity)
                setTitle(localize(R.string.error))
                setMessage(localize(R.string.errorNoInternet))
                setButtonTextAndListener(localize(R.string.ok), { PopUp.hide() }, 1)
            }
        } else {
            // Cleared first so a reward flag left over from an earlier video cannot grant gold for
            // this one.
            didWatchVideo = false
            VideoManager.watchVideo(this, "Store")
        }
    }

    /**
     * Same shape as the premium and grid handlers: guard, lock, record the pack, capture the coin
     * image geometry, then buy.
     */
    private fun doButtonStarterPack() {
        if (!TestConnection.test()) {
            PopUp.apply {
                show(this@StoreActivity)
                setTitle(localize(R.string.error))
                setMessage(localize(R.string.errorNoInternet))
                setButtonTextAndListener(localize(R.string.ok), { PopUp.hide() }, 1)
            }
        } else {
            if (App.user.isVip() || App.user.hasStarterPack || PreferencesManager.isPremium) return
            userInteractionOn = false
            selectedInAppToBuy = GoldInApp.STARTER_PACK
            // Save coins image view location and dimens
            val coinsImageView = findViewById<ImageView>(R.id.starterPackCoinsImageView)
            // getLocationOnScreen fills the array with [x, y] in screen pixels; for example {40,
            // 820} becomes position (40f, 820f).
            val coinsPosition = IntArray(2)
            coinsImageView.getLocationOnScreen(coinsPosition)
            selectedInAppViewPosition.x = coinsPosition[0].toFloat()
            selectedInAppViewPosition.y = coinsPosition[1].toFloat()
            selectedInAppViewSize.x = coinsImageView.width.toFloat()
            selectedInAppViewSize.y = coinsImageView.height.toFloat()
            // Buy
            InAppManager.buy(this, localize(R.string.inAppStarterPackSku))
        }
    }

    private fun doButtonPremiumPack() {
        if (!TestConnection.test()) {
            PopUp.apply {
                show(this@StoreActivity)
                setTitle(localize(R.string.error))
                setMessage(localize(R.string.errorNoInternet))
                setButtonTextAndListener(localize(R.string.ok), { PopUp.hide() }, 1)
            }
        } else {
            // Only VIP returns early here, matching the premium row's enabled state in
            // refreshView.
            if (App.user.isVip()) return
            userInteractionOn = false
            selectedInAppToBuy = GoldInApp.PREMIUM_PACK
            // Save coins image view location and dimens
            val coinsImageView = findViewById<ImageView>(R.id.premiumPackCoinsImageView)
            val coinsPosition = IntArray(2)
            coinsImageView.getLocationOnScreen(coinsPosition)
            selectedInAppViewPosition.x = coinsPosition[0].toFloat()
            selectedInAppViewPosition.y = coinsPosition[1].toFloat()
            selectedInAppViewSize.x = coinsImageView.width.toFloat()
            selectedInAppViewSize.y = coinsImageView.height.toFloat()
            // Buy
            InAppManager.buy(this, localize(R.string.inAppPremiumPackSku))
        }
    }

    /**
     * Called from a grid row with that row's gold image as the animation origin; unlike the packs,
     * there is no ownership check, so gold can be bought repeatedly.
     */
    private fun doButtonBuyGold(inApp: GoldInApp, view: View) {
        if (!TestConnection.test()) {
            PopUp.apply {
                show(this@StoreActivity)
                setTitle(localize(R.string.error))
                setMessage(localize(R.string.errorNoInternet))
                setButtonTextAndListener(localize(R.string.ok), { PopUp.hide() }, 1)
            }
        } else {
            userInteractionOn = false
            selectedInAppToBuy = inApp
            // Save coins image view location and dimens
            val coinsPosition = IntArray(2)
            view.getLocationOnScreen(coinsPosition)
            selectedInAppViewPosition.x = coinsPosition[0].toFloat()
            selectedInAppViewPosition.y = coinsPosition[1].toFloat()
            selectedInAppViewSize.x = view.width.toFloat()
            selectedInAppViewSize.y = view.height.toFloat()
            // Buy
            InAppManager.buy(this, inApp.sku)
        }
    }

    /**
     * Three outcomes: billing success with a purchase syncs it, success without a purchase shows
     * an error, and failure shows an error unless the user cancelled.
     */
    override fun onPurchaseComplete(success: Boolean, purchase: Purchase?, error: BillingResult?) {
        if (success) {
            if (purchase != null) {
                // The loading dialog stays up until the sync callback hides it, which covers the
                // network round trip.
                val loading = LoadingDialog(this)
                loading.showDialog(this)
                val order = Order.create(App.user.id, purchase)
                // The callback's success parameter shadows the outer one and reports the server
                // sync, not billing.
                SyncPurchasesTask.execute(order) { success ->
                    loading.hide(false)
                    if (success) {
                        // If we bought no ads, premium or starter pack, set premium, and save vip/starter pack
                        if (purchase.skus.first() == localize(R.string.inAppNoAdsSku) || purchase.skus.first() == localize(R.string.inAppStarterPackSku) || purchase.skus.first() == localize(R.string.inAppPremiumPackSku)) {
                            App.user.premium = "yes"
                            if (purchase.skus.first() == localize(R.string.inAppStarterPackSku)) App.user.boughtStarterPack = "yes"
                            if (purchase.skus.first() == localize(R.string.inAppPremiumPackSku)) App.user.boughtVipPack = "yes"
                            App.user.update()
                        }
                        // If we bought gold, show animation
                        if (purchase.skus.first() != localize(R.string.inAppNoAdsSku)) {
                            val value = selectedInAppToBuy?.amount ?: 0L
                            val incrementCount = selectedInAppToBuy?.animationIncrements ?: 1L
                            // Cleared before animating so a later purchase cannot reuse this
                            // pack's amount.
                            selectedInAppToBuy = null
                            if (value > 0L) {
                                // Animates from the saved coin image geometry to goldValueTextView
                                // in incrementCount steps; the completion action refreshes the
                                // view and unlocks interaction.
                                doGoldAnimation2(
                                    window,
                                    findViewById(R.id.coinsImageView),
                                    selectedInAppViewPosition.x,
                                    selectedInAppViewPosition.y,
                                    selectedInAppViewSize.x,
                                    selectedInAppViewSize.y,
                                    findViewById(R.id.goldValueTextView),
                                    value,
                                    incrementCount,
                                    { refreshView(); userInteractionOn = true },
                                    { MediaUtils.play("winGold") },
                                    animate = true,
                                    wobbleText = true,
                                    comment = "StorePurchase: " + purchase.skus.first())
                            }
                        } else {
                            userInteractionOn = true
                        }
                    } else {
                        userInteractionOn = true
                        PopUp.show(this@StoreActivity).apply {
                            setTitle(localize(R.string.error))
                            setMessage(localize(R.string.generalError))
                            setButtonTextAndListener(localize(R.string.ok), { hide() }, 1)
                        }
                    }
                }
            } else {
                // Billing reported success but gave no purchase object, so nothing can be synced.
                userInteractionOn = true
                PopUp.show(this@StoreActivity).apply {
                    setTitle(localize(R.string.error))
                    setMessage(localize(R.string.generalError))
                    setButtonTextAndListener(localize(R.string.ok), { hide() }, 1)
                }
            }
        } else {
            userInteractionOn = true
            // A user cancel closes silently, while a missing BillingResult or any other code shows
            // the generic error.
            if (error == null || error.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                PopUp.show(this@StoreActivity).apply {
                    setTitle(localize(R.string.error))
                    setMessage(localize(R.string.generalError))
                    setButtonTextAndListener(localize(R.string.ok), { hide() }, 1)
                }
            }
        }
    }

    /**
     * Interaction is not touched here because the video handler never locked it.
     */
    override fun onVideoError() {
        PopUp.apply {
            show(this@StoreActivity)
            setTitle(localize(R.string.error))
            setMessage(localize(R.string.generalError))
            setButtonTextAndListener(localize(R.string.ok), { PopUp.hide() }, 1)
        }
    }

    /**
     * Background music is stopped both when the video is about to show and when it starts.
     */
    override fun onWillDisplayRewardVideo() {
        MediaUtils.stopBg()
    }

    override fun onWillStartRewardVideo() {
        MediaUtils.stopBg()
    }

    /**
     * Only records the result; the gold is granted after the video closes, in videoDidHide.
     */
    override fun rewardVideoGiveReward(didWatch: Boolean) {
        didWatchVideo = didWatch
    }

    /**
     * Acts only when the reward callback reported a full watch; interaction stays locked until the
     * animation's completion action runs.
     */
    override fun videoDidHide() {
        if (didWatchVideo) {
            userInteractionOn = false
            // The value is read before the watch is recorded, so the reward is the amount the row
            // showed before tapping.
            val value = GoldManager.goldForVideo()
            GoldManager.didWatchVideoForGold()
            // Give gold animation
            //      Get button image location and dimens
            val coinsImageView = findViewById<ImageView>(R.id.freeGoldCoinsImageView)
            // Builds a position relative to the decor view by adding each ancestor's x and y; for
            // example, an image at x 10 in a row at x 20 inside a list at x 5 starts at x 35.
            val beforeAnimPos = PointF(coinsImageView.x, coinsImageView.y)
            val decorView = window.decorView as ViewGroup
            // The walk expects every ancestor up to the decor view to be a ViewGroup; an ancestor
            // outside it would fail the cast.
            var currentParent = coinsImageView.parent as ViewGroup
            while (currentParent != decorView) {
                beforeAnimPos.x += currentParent.x
                beforeAnimPos.y += currentParent.y
                currentParent = currentParent.parent as ViewGroup
            }
            // Posted with a 100 ms delay so the animation starts after the video window has gone.
            findViewById<ImageView>(R.id.coinsImageView).postDelayed({
                doGoldAnimation2(
                    window,
                    findViewById(R.id.coinsImageView),
                    beforeAnimPos.x,
                    beforeAnimPos.y,
                    coinsImageView.width.toFloat(),
                    coinsImageView.height.toFloat(),
                    findViewById(R.id.goldValueTextView),
                    value,
                    value / 10,
                    { refreshView(); userInteractionOn = true },
                    { MediaUtils.play("winGold") },
                    animate = true,
                    comment = "StoreVideo")
            }, 100)
        }
    }

    override fun onLoadingClose(closing: Boolean) {
    }

    fun getLayoutId(): Int {
        return R.layout.activity_store
    }

    /**
     * When isSpecial is true, position 1 shows GoldInApp entry 4 instead of entry 1; every other
     * position indexes the values directly.
     */
    inner class GoldAdapter(private val isSpecial: Boolean) : BaseAdapter() {
        override fun getItem(position: Int): GoldInApp {
            // For example, with isSpecial true, position 1 returns values()[4], while position 2
            // returns values()[2] in either mode.
            return if (isSpecial && position == 1) GoldInApp.values()[4]
            else GoldInApp.values()[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_gold_store, parent, false)
                // The holder is kept in the row's tag, so recycled rows skip the findViewById
                // lookups and the inflation.
                view.tag = ViewHolder(view)
            }
            val holder = view!!.tag as ViewHolder
            val currentItem = getItem(position)
            holder.updateView(currentItem)
            return view
        }

        /**
         * The whole row is the click target; the price button is made non-clickable so taps on it
         * fall through to the row.
         */
        inner class ViewHolder(view: View) : View.OnClickListener {
            private val goldAmountTextView = view.findViewById<TextView>(R.id.goldAmountTextView)
            private val goldPriceButton = view.findViewById<Button>(R.id.goldPriceButton)
            private val goldAmountImageView = view.findViewById<ImageView>(R.id.goldAmountImageView)
            private val popularImageView = view.findViewById<ImageView>(R.id.popularImageView)

            init {
                goldPriceButton.isClickable = false
                view.setOnClickListener(this)
            }

            fun updateView(inApp: GoldInApp) {
                // tag is the "InApp" and is never null
                goldPriceButton.tag = inApp
                // Gold amount text view
                goldAmountTextView.text = formatNumber(inApp.amount)
                // Gold price button
                goldPriceButton.text = inApp.price
                // Gold image
                goldAmountImageView.setImageResource(inApp.goldImage)
                // Popular image
                popularImageView.visibility = if (inApp.id == 2L) View.VISIBLE else View.INVISIBLE
            }

            /**
             * The click sound depends on userInteractionOn, and the item is read back from the tag
             * set in updateView.
             */
            override fun onClick(view: View?) {
                if (userInteractionOn) {
                    MediaUtils.play("click")
                }
                val inApp = goldPriceButton.tag as GoldInApp
                doButtonBuyGold(inApp, goldAmountImageView)
            }
        }

        /**
         * Mirrors getItem's mapping so ids match the displayed items, including the isSpecial swap
         * at position 1.
         */
        override fun getItemId(position: Int): Long {
            return if (isSpecial && position == 1) GoldInApp.values()[4].id
            else GoldInApp.values()[position].id
        }

        /**
         * The last four entries are never shown in the grid; for example, nine GoldInApp values
         * give five rows.
         */
        override fun getCount(): Int {
            return GoldInApp.values().size - 4
        }
    }
}
