/*
 * Shows a gold store dialog with the player's current gold, an optional row that trades a reward
 * video for free gold, and a grid of gold packs. Tapping a pack records that pack and the screen
 * position and size of its image, then starts a billing purchase. The result comes back in
 * onPurchaseComplete, which syncs the order, then either turns on premium or animates coins from
 * the tapped pack to the gold counter. For videos, didWatchVideo is reset before playback, set by
 * the reward callback and read in videoDidHide, which grants and animates the gold.
 */
package pt.wm.timetoquiz.views.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.synotor.wmads.WMAdManager
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate

import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.managers.inapp.InAppManager
import pt.synotor.walkmebase.managers.misc.VideoManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.synotor.walkmebase.views.dialogs.LoadingDialog
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.db.models.Order
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.managers.gold.GoldManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.SyncPurchasesTask

/**
 * The delegate is unwrapped with !! in the superclass call, so a null delegate throws a
 * NullPointerException at construction.
 */
class InAppDialog(delegate: InAppDelegate?, private val isSpecial:Boolean = false) : BaseDialog(delegate!!.getActivityContext(), R.style.modalDialogStyleMatchParent), InAppManager.InAppDelegate, LoadingDialog.LoadingDialogDelegate, IWMRewardVideoDelegate
{

	override fun getActivityContext(): Activity = _delegate!!.getActivityContext()
	// True only after rewardVideoGiveReward(true) for the current video; doButtonWatchVideo resets
	// it before each video.
	private var didWatchVideo: Boolean = false
	// Set on tap in doButtonBuyGold and read in the async purchase callback, together with the
	// position and size below, which become the start point of the coin animation.
	var selectedInAppToBuy: GoldInApp? = null
	private val _delegate: InAppDelegate? = delegate
	var selectedInAppViewPosition: PointF = PointF()
	var selectedInAppViewSize: PointF = PointF()

	// onPurchaseComplete here takes no arguments and is called from onDialogOutAnimationFinished,
	// whenever the dialog finishes closing, not only after a purchase.
	interface InAppDelegate {
		fun onPurchaseComplete()
		fun animationWindow(): Window
		fun goldView(): ImageView
		fun goldTextView(): TextView?
		fun getActivityContext(): Activity
	}

	override fun getLayoutId(): Int = R.layout.popup_gold_store

	@SuppressLint("SetTextI18n")
	override fun onBuildLayout()
	{
		super.onBuildLayout()

		// Root clicks go to onClick; ids other than the close button and the video row do nothing
		// there beyond super.onClick.
		rootView?.setOnClickListener(this)

		findViewById<TextView>(R.id.lookingForGoldTitleTextView).text = R.string.lookingForGold.localize()
		findViewById<TextView>(R.id.goldStoreSubtitleTextView).text = R.string.goldPacks.localize()
		this.checkFreeGoldStatus()


		findViewById<ImageView>(R.id.closeButton).contentDescription = R.string.close.localize()
		findViewById<TextView>(R.id.currentGoldValueTextView).text = App.user.goldBars.formatNumber()

		findViewById<ImageView>(R.id.closeButton).setOnClickListener(this)
		findViewById<TableRow>(R.id.useGoldButtonContainer).setOnClickListener(this)

		findViewById<GridView>(R.id.inappGridView).adapter = GoldAdapter(isSpecial)

	}
	override fun onIsOpen()
	{
	}

	// The delegate is told before realCancel, and any exception from either call is only printed,
	// so closing never crashes here.
	override fun onDialogOutAnimationFinished()
	{
		super.onDialogOutAnimationFinished()
		try
		{
			_delegate?.onPurchaseComplete()
			realCancel()
		}
		catch (e: Exception)
		{
			e.printStackTrace()
		}
	}

	// INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when free
	// gold runs out; this runs again after each video animation to refresh the count.
	fun checkFreeGoldStatus()
	{
		val goldForVideo = GoldManager.goldForVideo()
		if (goldForVideo > 0)
		{
			findViewById<TableRow>(R.id.useGoldButtonContainer).visibility = View.VISIBLE

			findViewById<TextView>(R.id.watchAVideoTextView).text = R.string.freeGold.localize()
			findViewById<TextView>(R.id.goldValueTextView).text = goldForVideo.formatNumber()
			findViewById<TextView>(R.id.videosAvalableLabelTextView).text = GoldManager.goldForVideoCount().formatNumber()
		}
		else
		{
			findViewById<TableRow>(R.id.useGoldButtonContainer).visibility = View.INVISIBLE
		}
	}

	override fun onClick(view: View)
	{
		super.onClick(view)
		when(view.id)
		{
			R.id.closeButton -> cancel()
			R.id.useGoldButtonContainer -> doButtonWatchVideo()
		}
	}

	private fun doButtonWatchVideo()
	{
		if (!TestConnection.checkConnection(getActivityContext())) return
		// Cleared here so a reward from an earlier video cannot count for this one.
		didWatchVideo = false
		VideoManager.watchVideo(this, "Store")
	}

	private fun doButtonBuyGold(inApp: GoldInApp, view: View)
	{
		if (!TestConnection.checkConnection(getActivityContext())) return
		// Screen coordinates of the pack's image view, filled by getLocationOnScreen as x at index
		// 0 and y at index 1.
		val location = IntArray(2)

		view.getLocationOnScreen(location)

		selectedInAppViewPosition.x = location[0].toFloat()
		selectedInAppViewPosition.y = location[1].toFloat()

		selectedInAppViewSize.x = view.width.toFloat()
		selectedInAppViewSize.y = view.height.toFloat()

		selectedInAppToBuy = inApp
		// InAppManager reports the outcome through onPurchaseComplete on this dialog.
		InAppManager.buy(this, inApp.sku)
	}

	// Three outcomes: success with a purchase is synced, success without one shows an error, and a
	// failure shows an error unless the user cancelled.
	override fun onPurchaseComplete(success: Boolean, purchase: Purchase?, result: BillingResult?)
	{
		if (success)
		{
			if (purchase != null)
			{
				// The loading dialog stays up while the order syncs and is hidden in the callback
				// whether the sync succeeds or not.
				val loadingDialog = LoadingDialog(this)
				loadingDialog.showDialog(_delegate!!.getActivityContext())
				val order = Order.create(App.user.id, purchase)
				SyncPurchasesTask.execute(order, {
					isOk ->
					loadingDialog.hide(false)
					if (isOk)
					{
						// Only the first SKU is checked; it is compared with the localized no-ads
						// SKU string to choose between the premium path and the gold path.
						val sku = purchase.skus.first()
						if (sku == R.string.inAppNoAdsSku.localize())
						{
							App.user.premium = "yes"
							App.user.update()
							WMAdManager.setPremium(true)
						}
						else
						{
							// If no pack is selected the amount is 0, and no animation runs.
							val goldAmount = selectedInAppToBuy?.amount ?: 0L
							if (goldAmount > 0)
							{
								// Number of coins drawn in the animation, defaulting to 1 when the
								// pack gives none.
								val coinCount = selectedInAppToBuy?.animationIncrements ?: 1L

								(getActivityContext() as SuperActivity).doGoldAnimation2(
										window = window!!,
										target = findViewById<ImageView>(R.id.currentCoinsImageView),
										startX = selectedInAppViewPosition.x,
										startY = selectedInAppViewPosition.y,
										width = selectedInAppViewSize.x,
										height = selectedInAppViewSize.y,
										targetTextView = findViewById<TextView>(R.id.currentGoldValueTextView),
										goldEarned = goldAmount,
										amountToDisplay = coinCount,
										onAnimEnd = { findViewById<TextView>(R.id.currentGoldValueTextView).text = App.user.goldBars.formatNumber() },
										onAnimUpdate = { MediaUtils.play("winGold") },
										offsetOnY =true,
										wobbleText = true,
										comment = "PopUpStorePurchase: " + purchase.skus.first())

								// Cleared only on this path, after the animation has started.
								selectedInAppToBuy = null
							}
						}
					}
					else
					{
						PopUp.showError(getActivityContext(), R.string.generalError.localize())
					}
				})
			}
			else
			{
				PopUp.showError(getActivityContext(), R.string.generalError.localize())
			}
		}
		else
		{
			// A user cancel ends silently; any other failure shows the general error.
			if (result?.responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
			{

			}
			else
			{
				PopUp.showError(getActivityContext(), R.string.generalError.localize())
			}
		}
	}

	override fun onLoadingClose(isOk: Boolean)
	{
	}

	override fun onVideoError()
	{
		PopUp.showError(getActivityContext(), R.string.generalError.localize())
	}

	override fun onWillDisplayRewardVideo()
	{
		MediaUtils.stopBg()
	}

	override fun onWillStartRewardVideo()
	{
		MediaUtils.stopBg()
	}

	override fun rewardVideoGiveReward(success: Boolean)
	{
		didWatchVideo = success
	}

	override fun videoDidHide()
	{

		if (didWatchVideo)
		{
			// Captured before GoldManager.didWatchVideoForGold is called, and the animation uses
			// this captured value.
			val goldForVideo = GoldManager.goldForVideo()
			GoldManager.didWatchVideoForGold()
			val infoWindow = window!!

			val startView = findViewById<ImageView>(R.id.coinsImageView)
			// startView.x and y are relative to its direct parent. For example, x 10 in a row at x
			// 20 inside a container at x 30 gives 60. Every ancestor up to the decor view must be
			// a ViewGroup or the cast throws.
			val startLocation = PointF(startView.x, startView.y)
			val decor = infoWindow.decorView as ViewGroup
			// sum parent offsets up to the decor view to get the position in window coordinates
			var currentView: ViewGroup = startView.parent as ViewGroup
			while (currentView != decor)
			{
				startLocation.run {
					x += currentView.x
					y += currentView.y
				}
				currentView = currentView.parent as ViewGroup
			}

			// Posted 500 ms later through the text view's handler. Coins shown are goldForVideo /
			// 10 with integer division, so 50 gold gives 5 coins and anything under 10 gives 0.
			findViewById<TextView>(R.id.currentGoldValueTextView).postDelayed( {
					(getActivityContext() as SuperActivity).doGoldAnimation2(
					window = infoWindow,
					target = findViewById<TextView>(R.id.currentGoldValueTextView),
					startX = startLocation.x,
					startY = startLocation.y,
					width = startView.width.toFloat(),
					height = startView.height.toFloat(),
					targetTextView = findViewById<TextView>(R.id.currentGoldValueTextView),
					goldEarned = goldForVideo,
					amountToDisplay = goldForVideo / 10,
					onAnimEnd = { this.checkFreeGoldStatus() },
					onAnimUpdate = { MediaUtils.play("winGold") },
					offsetOnY = true,
					comment = "PopUpStoreVideo")

			}, 500)
		}
	}

	// Shows values().size - 4 packs in enum order. In special mode position 1 is replaced by entry
	// 4; with eight entries the grid shows entries 0, 4, 2 and 3.
	inner class GoldAdapter(private val isSpecial: Boolean) : BaseAdapter()
	{
		override fun getItem(position: Int): GoldInApp
		{
			if (isSpecial) {
				if (position == 1) return GoldInApp.values()[4]
			}
			return GoldInApp.values()[position]
		}

		override fun getItemId(position: Int): Long
		{
			if (isSpecial) {
				// Mirrors getItem so the item id always matches the pack shown at that position.
				if (position == 1) return GoldInApp.values()[4].id
			}
			return GoldInApp.values()[position].id
		}

		override fun getCount(): Int = GoldInApp.values().size-4

		override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
		{
			// Recycles the row view; its ViewHolder lives in the view's tag and is created only on
			// first inflation.
			var view = convertView
			if (view == null)
			{
				view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_gold_store, parent, false)
				view.tag = ViewHolder(view)
			}
			val holder = view!!.tag as ViewHolder
			holder.updateView(getItem(position))
			return view
		}

		inner class ViewHolder(view: View) : View.OnClickListener
		{
			private val goldAmountTextView = view.findViewById<TextView>(R.id.storeItemTextView)
			private val goldPriceButton = view.findViewById<Button>(R.id.goldPackPriceButton)
			private val goldAmountImageView = view.findViewById<ImageView>(R.id.storeItemImageView)
			private val popularImageView = view.findViewById<ImageView>(R.id.popularImageView)

			init
			{
				// The price button is made non-clickable so taps reach the row's listener and a
				// tap anywhere on the row buys the pack.
				goldPriceButton.isClickable = false
				view.setOnClickListener(this)
			}

			fun updateView(inApp: GoldInApp)
			{
				// The button tag holds the pack currently bound, so a recycled row buys the pack
				// it shows, not the one it was created for.
				goldPriceButton.tag = inApp
				goldAmountTextView.text = inApp.amount.formatNumber()
				goldPriceButton.text = inApp.price
				goldAmountImageView.setImageResource(inApp.goldImage)
				// The popular badge appears only for the pack with id 2.
				popularImageView.visibility = if (inApp.id == 2L) View.VISIBLE else View.INVISIBLE
			}

			override fun onClick(view: View)
			{
				MediaUtils.play("click")
				// The image view is passed so the coin animation starts from the pack's picture.
				doButtonBuyGold(goldPriceButton.tag as GoldInApp, goldAmountImageView)
			}
		}

	}
}
