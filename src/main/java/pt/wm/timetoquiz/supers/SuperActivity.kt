/*
 * Base activity that locks screens to portrait, starts a content update when no categories are
 * stored, shows podium awards one dialog at a time and plays coin animations that credit gold to
 * the user. Podiums are loaded from the user database on login changes, merged with server results
 * by id in checkIfHasPodiums, and then popped from the head of the queue by checkPodiums. Each
 * dialog's close callback pops the next podium until the queue is empty, which clears
 * isCheckingPodiums. One Update task at a time is held in _update: startUpdateCheck replaces it,
 * and both onUpdateFinished and onDestroy stop it and set it to null.
 */
package pt.wm.timetoquiz.supers

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PointF
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Random
import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.drawable
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.randomFloat
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.supers.BaseSuperActivity
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.LoadingDialog
import pt.synotor.walkmebase.views.extended.OutlineTextView
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SettingsActivity
import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.managers.db.models.Podium
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.managers.network.WMConnectivityManager
import pt.wm.timetoquiz.tasks.SyncUserTask
import pt.wm.timetoquiz.tasks.Update
import pt.wm.timetoquiz.utils.LoadingIndicator
import pt.wm.timetoquiz.views.animation.EaseOutInterpolator
import pt.wm.timetoquiz.views.animation.PopAnimator
import pt.wm.timetoquiz.views.dialogs.PodiumAwardDialog

open class SuperActivity : BaseSuperActivity(), Update.IUpdateTaskDelegate, PodiumAwardDialog.PodiumAwardDelegate,
  LoadingDialog.LoadingDialogDelegate {

  /**
   * The running update check, if any, which receives this activity as its delegate.
   */
  private var _update: Update? = null

  /**
   * True while a podium dialog chain is open. checkPodiums sets it, and only an empty queue clears
   * it, so a second chain cannot start over the first.
   */
  private var isCheckingPodiums = false
  /**
   * Queue of podiums still to show, in order. The head is removed when its dialog opens, and the
   * list is filled under a lock on itself.
   */
  private val _podiums = arrayListOf<Podium>()

  override fun doPostCreateInit(savedInstanceState: Bundle?)
  {
    super.doPostCreateInit(savedInstanceState)

    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    // Runs at creation and again from the connectivity observer registered in onResume.
    checkThemesCategories()
  }

  override fun onResume()
  {
    super.onResume()

    // Registered on every resume with this activity as the key and removed in onDestroy. The
    // isRunning check keeps a network change from starting an update while the screen is not
    // running.
    WMConnectivityManager.addObserver(this) {
      if(isRunning()) {
        checkThemesCategories()
      }
    }

    // Only the main screen asks the server for new podiums when it resumes.
    if(this is MainActivity) {
      checkIfHasPodiums()
    }
  }

  override fun onDestroy()
  {
    _update?.stop()
    _update = null

    WMConnectivityManager.removeObserver(this)

    // Only the task's root activity stops the shared network observer. Other activities only
    // remove their own observer.
    if(isTaskRoot) {

      WMConnectivityManager.stopNetworkObserver()
    }

    super.onDestroy()
  }

  protected fun doButtonSettings()
  {
    startActivity(SettingsActivity::class.java)
  }

  override fun updateLoginStatus() {
    super.updateLoginStatus()

    // The queue is rebuilt from the user database under the same lock that the server merge uses.
    // When logged out, it stays empty.
    synchronized(_podiums) {
      _podiums.clear()

      if(PreferencesManager.hasLogin()) {
        // Load the podiums
        _podiums.addAll(App.UserDB().podiumDao().getAll(App.user.id))
      }
    }
  }

  private fun checkThemesCategories()
  {
    // The conditions are checked in order: no check or update already running, then an empty
    // category table, and last a connection test. The network test therefore runs only when the
    // table is empty.
    if(isTaskRoot) {
      if(!Update.isCheckingUpdate && !Update.isUpdating && App.DB().categoryDao().getAll().isEmpty()
        && TestConnection.test()) {
        // The indicator is hidden again in onUpdateFinished.
        LoadingIndicator.show(this)
        startUpdateCheck(false)
      }
    }
  }

  protected open fun startUpdateCheck(force: Boolean) {
    // Any failure while stopping the previous task is printed and ignored, so the new check still
    // starts.
    try { _update?.stop() } catch (e: Exception) { e.printStackTrace() }

    _update = null
    _update = Update(this)
    _update?.startUpdateCheck()
  }

  private fun checkIfHasPodiums() {

    // While a chain is showing dialogs, no server fetch is made; the queued podiums are shown by
    // that chain.
    if(isCheckingPodiums) return

    // On success, only podiums whose id is not already queued are added. For example, queue ids
    // [1,2] and server ids [2,3] give a queue of [1,2,3].
    SyncUserTask.checkPodiums { podiums, errorCode ->

      if (errorCode == ErrorCode.SUCCESS.value &&
        podiums.isNotEmpty()) {

        synchronized(_podiums) {

          val filteredPodiums = arrayListOf<Podium>()

          for(podium in podiums) {
            if(!_podiums.any { it.id == podium.id }) {
              filteredPodiums.add(podium)
            }
          }

          if(filteredPodiums.isNotEmpty()) {
            _podiums.addAll(filteredPodiums)
          }
        }
      }

      // Runs even when the fetch failed, so podiums loaded locally are still shown.
      if(_podiums.isNotEmpty()) {
        checkPodiums()
      }
    }
  }

  /**
   * forceCheck bypasses the guard so that a closing dialog can continue its own chain. Any other
   * caller returns while a chain is open.
   */
  private fun checkPodiums(forceCheck: Boolean = false) {
    if(isCheckingPodiums && !forceCheck) {
      return
    }

    isCheckingPodiums = true

    if(_podiums.count() > 0) {
      val podium = _podiums[0]
      _podiums.removeAt(0)

      // The activity is passed as both context and delegate, so closing the dialog leads to
      // onPodiumAwardDelegateDialogClosed.
      PodiumAwardDialog(this, podium).showDialog(this)
    } else {
      isCheckingPodiums = false
    }
  }

  override fun onUpdateFinished(success: Boolean)
  {
    // Results that arrive after the screen stops running are ignored.
    if(!isRunning()) return

    checkIfHasPodiums()

    LoadingIndicator.hide()

    try { _update?.stop() } catch (e: Exception) { e.printStackTrace() }

    _update = null

    // Also shows podiums already queued. The guard flag stops this from opening a second chain if
    // the fetch callback above also calls checkPodiums.
    checkPodiums()
  }

  /**
   * Forced, because the flag is still set from the dialog that just closed.
   */
  override fun onPodiumAwardDelegateDialogClosed() {
    checkPodiums(true)
  }

  /**
   * Credits inApp.amount to the user at once, then flies amount / animationIncrements coins from
   * random points in the lower half of the screen to the centre of target. Each landing adds
   * animationIncrements to the shown counter. For example, an amount of 100 with increments of 10
   * gives 10 coins, and the counter climbs by 10 per coin.
   */
  fun doGoldAnimation(target: ImageView, targetTextView: TextView?,
      inApp: GoldInApp, onAnimEnd: (() -> Unit)? = null,
      onAnimStart: (() -> Unit)? = null,
      onAnimUpdate: ((Long) -> Unit)? = null, window: Window? = null)
  {
    // Touches stay off until the last coin lands.
    setUserInteractionOn(false)
    val win = window ?: this.window
    val rootView = win.decorView as ViewGroup

    // Get the absolute coordinates of the starting position
    val pConvertedStartingPoint = PointF(target.x, target.y)
    // Adds each ancestor's offset to reach decor-view coordinates. target must lie inside the
    // decor view of the window that is used.
    var ptmpViewsStarting = target.parent as ViewGroup
    while(ptmpViewsStarting !== rootView) {
      pConvertedStartingPoint.x += ptmpViewsStarting.x
      pConvertedStartingPoint.y += ptmpViewsStarting.y
      ptmpViewsStarting = ptmpViewsStarting.parent as ViewGroup
    }

    // Number of coins to animate
    val goldIncrement = inApp.amount / inApp.animationIncrements

    val screenDimensions = Point()
    windowManager.defaultDisplay.getSize(screenDimensions)
    // Screen centre minus half a coin. Only its y is used below, as the upper limit of the random
    // start area.
    val positionStartAnim = PointF(screenDimensions)

    val startAnimSize = resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller)
    val endAnimSize = resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller)

    // Both sizes come from the same dimension, so the ratio is 1 and coins keep their size.
    val sizeEndReduce = endAnimSize / startAnimSize.toFloat()

    positionStartAnim.x = (positionStartAnim.x - startAnimSize) / 2.0f
    positionStartAnim.y = (positionStartAnim.y - startAnimSize) / 2.0f

    // Shifts the landing point so the coin is centred on target.
    pConvertedStartingPoint.x += (target.width - startAnimSize) / 2.0f
    pConvertedStartingPoint.y += (target.height - startAnimSize) / 2.0f

    val coinDrawable = drawable(R.drawable.icn_coins)!!

    // Read before crediting, so the counter starts from the old total and catches up coin by coin.
    var goldTotal = App.user.goldBars

    App.user.goldBars += inApp.amount
    App.user.update()

    val random = Random()

    for (i in 0 until goldIncrement) {
      val coinImage = ImageView(this)
      val startAnimationParameters = FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller), resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller))

      val pCurrentAnimVector = PointF(positionStartAnim.x, positionStartAnim.y)

      // Random start: y between the screen's vertical middle and the bottom, and x from one coin
      // width left of the screen to the right edge.
      pCurrentAnimVector.y = random.randomFloat(positionStartAnim.y, screenDimensions.y.toFloat())
      pCurrentAnimVector.x = random.randomFloat(-startAnimSize.toFloat(), screenDimensions.x.toFloat())

      coinImage.layoutParams = startAnimationParameters
      coinImage.x = pCurrentAnimVector.x
      coinImage.y = pCurrentAnimVector.y
      // Flags the last coin. Its landing turns touches back on and fires onAnimEnd.
      coinImage.tag =  i == goldIncrement - 1
      coinImage.setImageDrawable(coinDrawable.mutate())

      // Fires once, before any coin is added.
      if(i == 0L) {
        onAnimStart?.invoke()
      }

      // Coin i starts i * 50 ms later. With 10 coins, the last one starts at 450 ms and lands at
      // about 950 ms.
      rootView.postDelayed({
        rootView.addView(coinImage)

        // Posting waits until the coin is attached before it starts to animate.
        coinImage.post {
          coinImage
            .animate()
            .x(pConvertedStartingPoint.x)
            .y(pConvertedStartingPoint.y)
            .scaleX(sizeEndReduce)
            .scaleY(sizeEndReduce)
            .setDuration(500)
            .setInterpolator(EaseOutInterpolator())
            .setListener(object : Animator.AnimatorListener {
              override fun onAnimationStart(animation: Animator) {
                // The 150 ms fade starts 350 ms into the 500 ms flight, so it ends as the coin
                // lands.
                coinImage.postDelayed({
                  YoYo.with(Techniques.FadeOut).duration(150).playOn(coinImage)
                }, 350)
              }

              override fun onAnimationEnd(animation: Animator) {
                rootView.removeView(coinImage)

                goldTotal += inApp.animationIncrements

                onAnimUpdate?.invoke(goldTotal)

                targetTextView?.text = formatNumber(goldTotal)

                if (targetTextView != null) YoYo.with(PopAnimator(500, 1.5f)).duration(500)
                  .playOn(targetTextView)

                // Earlier coins set touches off again; only the flagged last coin turns them on.
                setUserInteractionOn(coinImage.tag as Boolean)

                if(userInteractionOn) {
                  onAnimEnd?.let {
                    // The 500 ms delay matches the length of the counter's pop animation.
                    target.postDelayed({
                      runOnUiThread {
                        onAnimEnd()
                      }
                    }, 500)
                  }
                }
              }

              override fun onAnimationCancel(animation: Animator) {}
              override fun onAnimationRepeat(animation: Animator) {}
            })
            .start()
        }
      }, i * 50)
    }
  }

  /**
   * If animate is true, credits goldEarned first, then shows a "+N" outlined label that zooms in.
   * When the zoom ends, amountToDisplay coins fly along curved paths from the start rectangle to
   * target while the label optionally wobbles, then floats up and is removed. Only the last coin's
   * landing updates the counter and fires onAnimUpdate and onAnimEnd.
   */
  @SuppressLint("SetTextI18n")
  fun doGoldAnimation2(window: Window, target: View,
      startX: Float, startY: Float, width: Float, height: Float,
      targetTextView: TextView,
      goldEarned: Long, amountToDisplay: Long,
      onAnimEnd: (() -> Unit)? = null,
      onAnimUpdate: ((updatedValue: Long) -> Unit)? = null,
      onAnimStart: (() -> Unit)? = null,
      offsetOnY: Boolean = false,
      addOffsetByIcon: Boolean = false,
      textDisplayAmountLate: Long = -1,
      wobbleText: Boolean = false,
      animate: Boolean = true,
      autoUpdate: Boolean = true,
      comment: String = "",
      onGoldMove: (() -> Unit)? = null)
  {
    setUserInteractionOn(false)

    // The balance is read before addGold and used as the counter's base value.
    val tempGold = App.user.goldBars

    if(animate) {
      App.user.addGold(goldEarned, comment = comment)
    }

    val rootView = window.decorView as ViewGroup

    // Get the absolute coordinates of the starting position
    val pConvertedStartingPoint = PointF(target.x, target.y)
    var ptmpViewsStarting = target.parent as ViewGroup
    while(ptmpViewsStarting !== rootView) {
      pConvertedStartingPoint.x += ptmpViewsStarting.x
      pConvertedStartingPoint.y += ptmpViewsStarting.y
      ptmpViewsStarting = ptmpViewsStarting.parent as ViewGroup
    }

    val startAnimationPoint = PointF(startX, startY)

    val startAnimSize = resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller)
    val endAnimSize = resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller)

    // Scales the coin to target's width. For example, a 120 px target and a 60 px coin give 2.0.
    val sizeEndReduce = target.width.toFloat() / endAnimSize

    // Centres the coin in the rectangle given by startX, startY, width and height. addOffsetByIcon
    // moves it down by one coin height.
    startAnimationPoint.x += (width - endAnimSize) / 2.0f
    startAnimationPoint.y += (height - endAnimSize) / 2.0f + (if(addOffsetByIcon) endAnimSize else 0)

    pConvertedStartingPoint.x += (target.width - endAnimSize) / 2.0f
    pConvertedStartingPoint.y += (target.height - endAnimSize) / 2.0f

    val coinDrawable = drawable(R.drawable.icn_coins)!!

    // Animate text
    val layout = RelativeLayout(this@SuperActivity)
    layout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    val txtAmount = OutlineTextView(this@SuperActivity)
    val txtLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    txtAmount.typeface = ResourcesCompat.getFont(this@SuperActivity,
      R.font.avenir_next_heavy
    )
    txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@SuperActivity.resources.getDimensionPixelSize(R.dimen.textSizeExtraLarge).toFloat())
    txtAmount.setTextColor(colorForId(R.color.whiteColor))
    // Shows textDisplayAmountLate when it is set (not -1), otherwise goldEarned.
    txtAmount.text = "+" + if(textDisplayAmountLate == -1L) goldEarned else textDisplayAmountLate
    // Almost invisible and tiny until ZoomIn plays.
    txtAmount.alpha = 0.00001F
    txtAmount.scaleX = 0.001f
    txtAmount.scaleY = 0.001f
    txtAmount.gravity = Gravity.CENTER
    txtAmount.setStrokeWidth(txtAmount.textSize * 0.1f) // 10%
    txtAmount.setStrokeColor(colorForId(R.color.strokeFlagColor))

    txtAmount.layoutParams = txtLayoutParams
    txtAmount.setSingleLine()
    txtAmount.maxLines = 1

    // Measures the label so it can be centred over the start rectangle, a little above its middle.
    // With a height of 200 and a label 40 px tall, the top margin is startY + 70 instead of startY
    // + 80.
    if(offsetOnY) {
      // Get text display width and height
      txtAmount.measure(
        View.MeasureSpec.makeMeasureSpec(
          rootView.getWidth(),
          View.MeasureSpec.AT_MOST
        ),
        View.MeasureSpec.makeMeasureSpec(
          rootView.getHeight(),
          View.MeasureSpec.AT_MOST
        )
      )

      txtLayoutParams.leftMargin = (startX + (width - txtAmount.measuredWidth) / 2F).toInt()
      txtLayoutParams.topMargin = ((height - txtAmount.measuredHeight * 1.5F) / 2F + startY).toInt()
    } else {
      // Otherwise the label is centred in the full-window layout.
      txtLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    txtAmount.layoutParams = txtLayoutParams

    layout.addView(txtAmount)
    rootView.addView(layout)

    // Waits for layout so the label is attached before zooming.
    txtAmount.post {
      if(onAnimStart != null) onAnimStart()

      YoYo.with(Techniques.ZoomIn)
        .onEnd {
          // A late amount with wobble swaps the label to goldEarned shortly after the wobble
          // starts. The label then floats up, and its layout is removed.
          if(textDisplayAmountLate != -1L && wobbleText) {
            val wobbleAnimation: YoYo.AnimationComposer = YoYo.with(Techniques.Wobble)
              .duration(500)
              .delay(250)

            wobbleAnimation
              .onStart {
                txtAmount.postDelayed({ txtAmount.text = "+$goldEarned" }, it.startDelay + 100)
              }
              .onEnd {
                YoYo.with(Techniques.FadeOutUp).duration(500).onEnd {
                  rootView.removeView(layout)
                }.playOn(txtAmount)
              }.playOn(txtAmount)
          } else if(wobbleText)  {
            val wobbleAnimation: YoYo.AnimationComposer = YoYo.with(Techniques.Wobble)
              .duration(500)
              .delay(250)

            wobbleAnimation
              .onEnd {

                YoYo.with(Techniques.FadeOutUp).duration(500).onEnd {
                  rootView.removeView(layout)
                }.playOn(txtAmount)
              }.playOn(txtAmount)

          } else  {

            // With no wobble, the label floats up at once and its layout is removed.
            YoYo.with(Techniques.FadeOutUp).duration(750).onEnd {
              rootView.removeView(layout)
            }.playOn(txtAmount)
          }

          // Coins start at once in the plain case, otherwise after 300 ms. Each next coin starts
          // 50 ms later.
          var delay = if(textDisplayAmountLate == -1L && !wobbleText) 0L else 300L
          val random = Random()

          // Update counters
          var goldTotal = tempGold

          for (i in 0 until amountToDisplay) {
            val coinImage = ImageView(this)
            val startAnimationParameters = FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller), resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller))

            // Each coin's start x is moved by a random amount of up to 5 px when addOffsetByIcon
            // is set.
            var pCurrentAnimVector = if(addOffsetByIcon) {
              PointF(startAnimationPoint.x + random.randomFloat(-5f, 5f), startAnimationPoint.y)
            } else {
              PointF(startAnimationPoint.x, startAnimationPoint.y)
            }

            val mid1 = PointF(startAnimationPoint.x, startAnimationPoint.y)

            // The curve's control point has a random x across the window and a y between a quarter
            // and three quarters of the way from the start to the target.
            mid1.x = random.randomFloat(0f, window.decorView.width.toFloat() - startAnimSize)
            mid1.y = random.randomFloat(mid1.y + (pConvertedStartingPoint.y - mid1.y) / 4f,
              mid1.y + ((pConvertedStartingPoint.y - mid1.y) * 3) / 4f
            )

            coinImage.layoutParams = startAnimationParameters
            coinImage.x = pCurrentAnimVector.x
            coinImage.y = pCurrentAnimVector.y
            coinImage.tag =  i == amountToDisplay - 1
            coinImage.setImageDrawable(coinDrawable.mutate())

            rootView.postDelayed({
              rootView.addView(coinImage)

              coinImage.post {
                val coinPath = Path()
                coinPath.moveTo(pCurrentAnimVector.x, pCurrentAnimVector.y)

                coinPath.quadTo(mid1.x, mid1.y, pConvertedStartingPoint.x, pConvertedStartingPoint.y)

                // The animator only scales the coin. Its position is set each frame from the path
                // at animatedFraction times the path length, and with the linear interpolator the
                // coin moves at constant speed.
                var pathmeasure = PathMeasure(coinPath, false)

                coinImage
                  .animate()
                  .scaleX(sizeEndReduce)
                  .scaleY(sizeEndReduce)
                  .setDuration(1000)
                  .setInterpolator(LinearInterpolator())
                  .setUpdateListener {
                    val currentPosition = pathmeasure.length * it.animatedFraction

                    val coords = FloatArray(2)
                    pathmeasure.getPosTan(currentPosition, coords, null)
                    coinImage.x = coords[0]
                    coinImage.y = coords[1]
                  }
                  .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                      if(onGoldMove != null) onGoldMove()

                      // Fades out over the last 100 ms of the 1000 ms flight.
                      coinImage.postDelayed({
                        YoYo.with(Techniques.FadeOut).duration(150).playOn(coinImage)
                      }, 900)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                      rootView.removeView(coinImage)

                      // Only the last coin turns touches back on, so the counter and callbacks run
                      // once.
                      setUserInteractionOn(coinImage.tag as Boolean)

                      if (userInteractionOn) {
                        // Adds the whole goldEarned once, giving tempGold + goldEarned.
                        goldTotal += goldEarned

                        if (animate) {
                          targetTextView.text = formatNumber(goldTotal)
                          // Call on update
                          if (onAnimUpdate != null) onAnimUpdate(goldTotal)

                          YoYo.with(PopAnimator(500, 1.5f)).duration(500).onEnd {
                            runOnUiThread {
                              if (onAnimEnd != null) onAnimEnd()
                            }
                          }
                            .playOn(targetTextView)
                        } else if (autoUpdate) {
                          // When animate is false, nothing was credited here, so the label shows
                          // the stored balance.
                          targetTextView.text = formatNumber(App.user.goldBars)
                          // Call on update
                          if (onAnimUpdate != null) onAnimUpdate(goldTotal)

                          YoYo.with(PopAnimator(500, 1.5f)).duration(500).onEnd {
                            runOnUiThread {
                              if (onAnimEnd != null) onAnimEnd()
                            }
                          }
                            .playOn(targetTextView)
                        } else {
                          // Call on update
                          if (onAnimUpdate != null) onAnimUpdate(goldTotal)
                          if (onAnimEnd != null) onAnimEnd()
                        }
                      }
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                  }).start()
              }
            }, delay)

            delay += 50
          }
        }
        .duration(750)
        .playOn(txtAmount)
    }
  }

  /**
   * Gives the base class this activity as its context.
   */
  override fun getActivityContext(): Activity {
    return this
  }

  override fun onLoadingClose(cancelled: Boolean) {}
}
