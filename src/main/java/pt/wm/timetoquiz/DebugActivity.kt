/*
 * A screen that calls finish() as soon as it is created, but still carries the handlers for a set
 * of test controls. Clicks go through onClick's id switch to the doButton methods, which save or
 * reset checkbox options as JSON in preferences, start or stop simulating another user id, and
 * show test pop-ups and dialogs. Back press and the back button both go through doButtonBack,
 * which copies the checkbox and field values into Constants, WMAdManager and App.user before
 * finishing. doGoldAnimation2 is a separate effect: it shows a "+amount" label, flies coin images
 * along curves into a target view, then updates that view's count.
 */
package pt.wm.timetoquiz

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.synotor.wmads.WMAdManager
import java.util.Random
import org.json.JSONStringer
import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.drawable
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.isEmptyString
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.randomFloat
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.inapp.InAppManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.LoadingDialog
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.OutlineTextView
import pt.wm.timetoquiz.managers.gold.GoldInApp
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.utils.Constants
import pt.wm.timetoquiz.views.animation.PopAnimator
import pt.wm.timetoquiz.views.dialogs.DailySpecialDialog
import pt.wm.timetoquiz.views.dialogs.InAppDialog
import pt.wm.timetoquiz.views.dialogs.PodiumAwardDialog
import pt.wm.timetoquiz.views.dialogs.PremiumPackDialog
import pt.wm.timetoquiz.views.dialogs.RemoveAdsDialog
import pt.wm.timetoquiz.views.dialogs.TestDoublePointsDialog

/**
 * Implements the listener and delegate interfaces so the activity can pass itself to views and to
 * the loading, in-app, remove-ads and podium dialogs; most of those callbacks have empty bodies.
 */
class DebugActivity : AppCompatActivity(),
    View.OnClickListener,
    LoadingDialog.LoadingDialogDelegate,
    CompoundButton.OnCheckedChangeListener,
    TextWatcher,
    InAppDialog.InAppDelegate,
    RemoveAdsDialog.RemoveAdsDelegate,
    PodiumAwardDialog.PodiumAwardDelegate {

    companion object {
        /**
         * The view id is a plain literal rather than a generated id resource, so onClick compares
         * v.id against it directly; the suppression covers lint's check on using a raw int as an
         * id.
         */
        @SuppressLint("ResourceType")
        @IdRes
        private const val ID_BACK_BUTTON = 1

        //region Load default values
        fun loadDefaultValues() {

        }
        //endregion
    }

    //region Variables
    private val debugOptions: ArrayList<Int> = arrayListOf()
    //endregion

    //region Inner classes
    inner class PopUpObject(val message: String, val button: String, val listener: (View) -> Unit)
    //endregion

    //region Override methods
    override fun goldView(): ImageView {
        // Returns a new ImageView that is not attached to any layout of this screen.
        return ImageView(this)
    }

    override fun goldTextView(): TextView {
        return TextView(this)
    }

    override fun animationWindow(): Window {
        return window
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //This screen does nothing, it is closed right away
        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies the immersive flags each time the window regains focus, such as after a dialog
        // closes.
        if (hasFocus) makeActivityImmersive()
    }

    override fun onBackPressed() {
        // Routes the back key through doButtonBack instead of super, so the field values are
        // applied before the activity finishes.
        doButtonBack()
    }

    /**
     * The click sound plays for every click, including views whose id matches none of the branches
     * below.
     */
    override fun onClick(v: View?) {
        //region Play click sound
        MediaUtils.play("click")
        //endregion

        when (v?.id) {
            ID_BACK_BUTTON -> doButtonBack()
            R.id.buttonStartSimulation -> doButtonStartSimulation()
            // The logout test passes two objects; doButtonPopUp shows only the first object's
            // message, and the second object supplies the text and listener of button 2. Both
            // buttons just hide the pop-up.
            R.id.buttonShowLogoutPopUp -> doButtonPopUp(PopUpObject(
                    localize(R.string.confirmLogout),
                    localize(R.string.yes)) {
                PopUp.hide()
            }, PopUpObject(
                    localize(R.string.confirmLogout),
                    localize(R.string.no)) {
                PopUp.hide()
            })
            // Each of these single-button pop-ups shows its message with an OK button that only
            // hides the pop-up.
            R.id.buttonShowGeneralErrorPopUp -> doButtonPopUp(PopUpObject(
                    localize(R.string.generalError),
                    localize(R.string.ok)) {
                PopUp.hide()
            })
            R.id.buttonShowVideoNotAvailablePopUp -> doButtonPopUp(PopUpObject(
                    localize(R.string.videoNotAvailable),
                    localize(R.string.ok)) {
                PopUp.hide()
            })
            R.id.buttonShowNoInternetPopUp -> doButtonPopUp(PopUpObject(
                    localize(R.string.errorNoInternet),
                    localize(R.string.ok)) {
                PopUp.hide()
            })
            R.id.buttonShowMaintenancePopUp -> doButtonPopUp(PopUpObject(
                    localize(R.string.underMaintainance),
                    localize(R.string.ok)) {
                PopUp.hide()
            })
            R.id.buttonShowEmailAlreadyExistsPopUp -> doButtonPopUp(PopUpObject(
                    localize(R.string.emailAlreadyExists),
                    localize(R.string.ok)) {
                PopUp.hide()
            })
            R.id.buttonShowLoginInvalidPopUp -> doButtonPopUp(PopUpObject(
                    localize(R.string.loginInvalid),
                    localize(R.string.ok)) {
                PopUp.hide()
            })
            R.id.buttonShowQuestionsSuccessUploadPopUp -> doButtonPopUp(PopUpObject(
                    localize(R.string.questionsSuccess),
                    localize(R.string.ok)) {
                PopUp.hide()
            })
            R.id.buttonSaveValues -> doButtonSaveValues()
            R.id.buttonResetValues -> doButtonResetValues()
            R.id.buttonResetInApps -> doButtonResetInApps()
            // Each test dialog is created with this activity and shown on it.
            R.id.buttonShowTestDoubleDialog -> TestDoublePointsDialog(this).showDialog(this)
            R.id.buttonShowDailySpecialGift5Days -> DailySpecialDialog(this, GoldInApp.GOLD_5).showDialog(this)
            R.id.buttonShowDailySpecialGift8Days -> DailySpecialDialog(this, GoldInApp.GOLD_8).showDialog(this)
            R.id.buttonShowPremiumPackDialog -> PremiumPackDialog(this).showDialog(this)
            R.id.buttonShowRemoveAdsDialog -> RemoveAdsDialog(this).showDialog(this)
            // The buttons suffixed 0, 1 and 2 pass the values 1, 2 and 3 as the third argument.
            R.id.buttonShowPodiumAwardDialog0 -> PodiumAwardDialog(this, null, 1).showDialog(this)
            R.id.buttonShowPodiumAwardDialog1 -> PodiumAwardDialog(this, null, 2).showDialog(this)
            R.id.buttonShowPodiumAwardDialog2 -> PodiumAwardDialog(this, null, 3).showDialog(this)
            R.id.textViewAlwaysPremium -> doOpenRules()
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    @SuppressLint("SetTextI18n")
    override fun afterTextChanged(s: Editable?) {
        try {
            // The label is taken as child 0 of the points field's parent, so the layout must keep
            // the label first in that group for the cast to work.
            val textView = (findViewById<EditText>(R.id.editTextUserPoints).parent as ViewGroup).getChildAt(0) as TextView

            val text = Utils.removeWhiteSpaces(findViewById<EditText>(R.id.editTextUserPoints).text.toString())
            // Spaces are removed first; text that is still not a number makes toLong throw, and
            // the catch below swallows it, so the label keeps its old text.
            val score = if (!isEmptyString(text)) {
                text.toLong()
            } else {
                0
            }

            textView.text = "Points (Level: 1):"
        } catch (e: Exception) {
            //Do nothing
        }
    }

    override fun onLoadingClose(success: Boolean) {

    }

    override fun onAdsRemoved() {

    }

    override fun onPurchaseComplete() {

    }

    override fun onPodiumAwardDelegateDialogClosed() {

    }

    /**
     * Gives the delegate interfaces this activity as their context.
     */
    override fun getActivityContext(): Activity {
        return this
    }
    //endregion

    //region Util functions
    private fun makeActivityImmersive() {
        // The LAYOUT flags let content draw behind the system bars, the HIDE and FULLSCREEN flags
        // hide them, and IMMERSIVE_STICKY makes bars swiped into view hide again on their own.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                .or(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .or(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                .or(View.SYSTEM_UI_FLAG_FULLSCREEN)
                .or(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Floats a "+amount" label over the window, then flies quantity coin images from the centre of
     * the source rectangle (inViewX, inViewY, inViewWidth, inViewHeight) along random curves onto
     * target. When the last coin lands it updates targetTextView and calls onUpdate and onFinish.
     * The label and coins are added straight to the decor view and remove themselves when their
     * animations end. target must already be laid out inside the window's decor view.
     */
    @SuppressLint("SetTextI18n")
    fun doGoldAnimation2(window: Window,
                         target: View,
                         inViewX: Float,
                         inViewY: Float,
                         inViewWidth: Float,
                         inViewHeight: Float,
                         targetTextView: TextView,
                         goldAmount: Long,
                         quantity: Long,
                         onFinish: (() -> Unit)? = null,
                         onUpdate: ((goldBars: Long) -> Unit)? = null,
                         onStart: (() -> Unit)? = null,
                         useOutPosition: Boolean = false,
                         offsetOutByImage: Boolean = false,
                         outputTextOverride: Long = -1L,
                         randomizeAmountChange: Boolean = false,
                         shouldAddToDB: Boolean = true,
                         updateTextView: Boolean = true,
                         comment: String = "",
                         onGoldMove: (() -> Unit)? = null) {

        // Read before addGold so the final count can be shown as the old value plus goldAmount
        // when the last coin lands.
        var oldGold: Long = App.user.goldBars
        // With shouldAddToDB the gold is stored at once, before any animation runs; the animation
        // itself only updates what is displayed.
        if (shouldAddToDB) App.user.addGold(goldAmount, comment = comment)
        val decor = window.decorView as ViewGroup

        val outPoint = PointF(target.x, target.y) //original

        //Get gold image position relative to decor view
        var ancestorView = target.parent as ViewGroup
        // Adds each ancestor's x and y until the decor view is reached, turning target's local
        // position into decor coordinates. Example: target at (10, 20) inside a layout at (0, 100)
        // gives (10, 120).
        while (ancestorView != decor) {
            outPoint.x += ancestorView.x
            outPoint.y += ancestorView.y
            ancestorView = ancestorView.parent as ViewGroup
        }

        val inPoint = PointF(inViewX, inViewY)
        val smallSize = resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller)
        // Scale that makes a coin grow to the target's width. Example: a 96 px target with 48 px
        // coins gives 2.0.
        val targetScale = target.width / smallSize.toFloat()
        // Centres the coin's start box in the source rectangle. Example: x 100, width 200, coin 48
        // gives 176. offsetOutByImage moves the start one coin height lower.
        inPoint.x += (inViewWidth - smallSize) / 2
        inPoint.y += (inViewHeight - smallSize) / 2 + if (offsetOutByImage) smallSize else 0

        // Scaling pivots on the view centre, so a coin box centred on the target ends up covering
        // the target once it is fully scaled.
        outPoint.x += (target.width - smallSize) / 2.0f
        outPoint.y += (target.height - smallSize) / 2.0f

        val goldIcon = drawable(R.drawable.icn_coins)!!

        //Set popup view with layout params
        val popupView = RelativeLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }

        val textView = OutlineTextView(this).apply {
            val layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            typeface = ResourcesCompat.getFont(context, R.font.avenir_next_heavy)
            setTextSize(0, resources.getDimensionPixelSize(R.dimen.textSizeExtraLarge).toFloat())
            setTextColor(colorForId(R.color.whiteColor))
            // -1 means no override, so the label shows goldAmount; any other value is shown first
            // and can be swapped for goldAmount later.
            text  = if (outputTextOverride == -1L) "+$goldAmount" else "+$outputTextOverride"
            // Near-zero alpha and scale keep the label invisible until the ZoomIn animation grows
            // it.
            alpha = 1E-5f
            scaleX = 0.001f
            scaleY = 0.001f
            gravity = Gravity.CENTER
            // The outline is 10% of the text size.
            setStrokeWidth(textSize * 0.1f)
            setStrokeColor(colorForId(R.color.strokeFlagColor))
            setLayoutParams(layoutParams)
            setSingleLine()
            maxLines = 1
            if (useOutPosition) {
                // Measures the text within the decor size so the margins can use its size before
                // layout. Example: inViewY 300, height 100, text 40 high gives a top margin of
                // (100 - 60) / 2 + 300 = 320, which is 10 px above the centred position.
                measure(View.MeasureSpec.makeMeasureSpec(decor.width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(decor.height, View.MeasureSpec.AT_MOST))
                layoutParams.leftMargin = (inViewX + (inViewWidth - measuredWidth) / 2.0f).toInt()
                layoutParams.topMargin = ((inViewHeight - measuredHeight * 1.5f) / 2.0f + inViewY).toInt()
            } else {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            setLayoutParams(layoutParams)
        }
        popupView.addView(textView)
        decor.addView(popupView)

        // Posted so the label is attached and laid out before the zoom starts.
        textView.post {

            onStart?.invoke()

            YoYo.with(Techniques.ZoomIn).onEnd {
                // Override with randomizeAmountChange: the label wobbles and switches to the real
                // amount during the wobble, then fades upward and removes the overlay.
                if (outputTextOverride  != -1L && randomizeAmountChange) {
                    // The switch is posted from the wobble's start callback, with a delay of the
                    // animator's start delay plus 100 ms.
                    YoYo.with(Techniques.Wobble).duration(500).delay(250).onStart {
                        textView.postDelayed({
                            textView.text = "+${goldAmount}"
                        }, it.startDelay + 100)

                    }.onEnd {
                        YoYo.with(Techniques.FadeOutUp).duration(500).onEnd {
                            decor.removeView(popupView)
                        }.playOn(textView)
                    }.playOn(textView)

                } else if (randomizeAmountChange) {
                    YoYo.with(Techniques.Wobble).duration(500).delay(250).onEnd {
                        YoYo.with(Techniques.FadeOutUp).duration(500).onEnd {
                            decor.removeView(popupView)
                        }.playOn(textView)
                    }.playOn(textView)
                } else {
                    // Plain case: a single 750 ms fade upward, after which the overlay is removed.
                    YoYo.with(Techniques.FadeOutUp).duration(750).onEnd {
                        decor.removeView(popupView)
                    }.playOn(textView)
                }

                // The coins start only after the ZoomIn ends, because this loop runs inside its
                // end callback. They are staggered 50 ms apart. Example: 4 coins give delays of 0,
                // 50, 100 and 150 ms in the plain case, and 300 to 450 ms otherwise.
                var coinDelay = if (outputTextOverride  == -1L && !randomizeAmountChange) 0L else 300L
                val random = Random()

                // With quantity 0 no coin is made, so neither the text update nor the end
                // callbacks run.
                for (i in 0 until quantity) {
                    val image = ImageView(this)
                    val imageParams = FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller), resources.getDimensionPixelSize(R.dimen.noAdsImageSmaller))
                    // offsetOutByImage jitters each coin's start by up to 5 px horizontally.
                    val randOutPoint = if (offsetOutByImage) {
                        (PointF(inPoint.x + random.randomFloat(-5.0f, 5.0f), inPoint.y))
                    } else {
                        (PointF(inPoint.x, inPoint.y))
                    }
                    // The curve's control point has a random x across the window and a y between
                    // one quarter and three quarters of the way from start to target. Example:
                    // start y 200 and target y 1000 give a control y between 400 and 800.
                    val randMidPoint = PointF(random.randomFloat(0.0f, (window.decorView.width.toFloat() - smallSize)),
                            random.randomFloat(inPoint.y + (outPoint.y - inPoint.y) / 4, inPoint.y + ((outPoint.y - inPoint.y) * 3) / 4))
                    image.let {
                        it.layoutParams = imageParams
                        it.x = randOutPoint.x
                        it.y = randOutPoint.y
                        // Marks only the last coin, whose end triggers the count update.
                        it.tag = i == quantity - 1
                        it.setImageDrawable(goldIcon.mutate())
                    }
                    // Added after its stagger delay; image.post waits until the coin is attached
                    // before the path is built.
                    decor.postDelayed({
                        decor.addView(image)

                        image.post {
                            val path = Path()
                            path.moveTo(randOutPoint.x, randOutPoint.y)
                            // Quadratic curve from the start point through the control point to
                            // the target. PathMeasure turns an animation fraction into a point on
                            // that curve.
                            path.quadTo(randMidPoint.x, randMidPoint.y, outPoint.x, outPoint.y)
                            val pathMeasure = PathMeasure(path, false)

                            image.apply {
                                // Scales the coin up over 1000 ms at linear speed while the update
                                // listener places it along the curve. Example: with a curve 800 px
                                // long, fraction 0.25 puts the coin 200 px along it.
                                animate().scaleX(targetScale).scaleY(targetScale).setDuration(1000).setInterpolator(LinearInterpolator()).setUpdateListener {
                                    val value = it.animatedFraction
                                    val coordinates = FloatArray(2)
                                    pathMeasure.getPosTan(pathMeasure.length * value, coordinates, null)
                                    setX(coordinates[0])
                                    setY(coordinates[1])
                                }.setListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator?) {
                                        // onGoldMove runs once for every coin, when that coin
                                        // starts moving.
                                        onGoldMove?.invoke()

                                        // A 150 ms fade starts at 900 ms, so the coin is fading
                                        // out as its 1000 ms flight ends.
                                        image.postDelayed({
                                            YoYo.with(Techniques.FadeOut).duration(150).playOn(image)
                                        }, 900)
                                    }

                                    override fun onAnimationEnd(animation: Animator?) {
                                        decor.removeView(image)
                                        // Only the last coin updates the count. With shouldAddToDB
                                        // the text shows oldGold plus goldAmount. With only
                                        // updateTextView it shows the stored goldBars, while
                                        // onUpdate still gets oldGold plus goldAmount. Both of
                                        // these paths pop the text to 1.5x over 500 ms before
                                        // calling onFinish on the UI thread.
                                        if (image.tag as Boolean) {
                                            oldGold += goldAmount

                                            if (shouldAddToDB) {
                                                targetTextView.text = formatNumber(oldGold)
                                                onUpdate?.invoke(oldGold)
                                                YoYo.with(PopAnimator(500, 1.5f)).duration(500).onEnd {
                                                    runOnUiThread { onFinish?.invoke() }
                                                }.playOn(targetTextView)
                                            } else if (updateTextView) {
                                                targetTextView.text = formatNumber(App.user.goldBars)
                                                onUpdate?.invoke(oldGold)
                                                YoYo.with(PopAnimator(500, 1.5f)).duration(500).onEnd {
                                                    runOnUiThread { onFinish?.invoke() }
                                                }.playOn(targetTextView)
                                            } else {
                                                // No text change and no pop; the callbacks run at
                                                // once.
                                                onUpdate?.invoke(oldGold)
                                                onFinish?.invoke()
                                            }
                                        }
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {
                                    }

                                    override fun onAnimationRepeat(animation: Animator?) {
                                    }
                                }).start()
                            }
                        }

                    }, coinDelay)
                    coinDelay += 50L
                }
            }.duration(750).playOn(textView)
        }
    }
    //endregion

    //region Buttons Pressed
    /**
     * Save the state of the debug options checkboxes as JSON.
     */
    private fun doButtonSaveValues() {
        // Builds a JSON object of five booleans keyed by string resource ids written as decimal
        // text. Each checkbox is found with that same int used as its view id.
        PreferencesManager.saveValue("prefs_debug_options", JSONStringer().`object`()
                .key("${R.string.debug_options_disable_ads}")
                .value(findViewById<CheckBox>(R.string.debug_options_disable_ads).isChecked)
                .key("${R.string.debug_options_enable_debug_mode}")
                .value(findViewById<CheckBox>(R.string.debug_options_enable_debug_mode).isChecked)
                .key("${R.string.debug_options_enable_cheats}")
                .value(findViewById<CheckBox>(R.string.debug_options_enable_cheats).isChecked)
                .key("${R.string.debug_options_always_show_correct_answer}")
                .value(findViewById<CheckBox>(R.string.debug_options_always_show_correct_answer).isChecked)
                .key("${R.string.debug_options_always_right_answer}")
                .value(findViewById<CheckBox>(R.string.debug_options_always_right_answer).isChecked)
                .endObject().toString())
    }

    private fun doOpenRules() {
    }

    private fun doButtonResetInApps() {
        LoadingDialog(this).let {
            it.showDialog(this)

            // The premium flag and checkbox change only when consumeAll invokes this block, not
            // when the button is pressed.
            InAppManager.consumeAll {
                it.hide(true)
                WMAdManager.isPremium = false
                findViewById<CheckBox>(R.string.user_premium).isChecked = false
            }
        }


    }

    /**
     * Reset the values inserted
     */
    private fun doButtonResetValues() {
        // Storing an empty object clears the saved options. loadDefaultValues has an empty body,
        // so the boxes are refilled from the current values of the flags.
        PreferencesManager.saveValue("prefs_debug_options", "{}")
        loadDefaultValues()
        // The box is ticked when the user is not premium, the inverse of what doButtonBack writes
        // back.
        findViewById<CheckBox>(R.string.debug_options_disable_ads).isChecked = !WMAdManager.isPremium
        findViewById<CheckBox>(R.string.debug_options_enable_debug_mode).isChecked = WMAdManager.isDebug
        findViewById<CheckBox>(R.string.debug_options_enable_cheats).isChecked = Constants.CHEATS_ACTIVATED
        findViewById<CheckBox>(R.string.debug_options_always_show_correct_answer).isChecked = Constants.CHEATS_SHOW_CORRECT_ANSWER
        findViewById<CheckBox>(R.string.debug_options_always_right_answer).isChecked = Constants.CHEATS_ALWAYS_CORRECT
    }

    /**
     * Show pop up with message and the buttons set (1 or more).
     */
    private fun doButtonPopUp(vararg popUpObject: PopUpObject) {
        // The pop-up is shown before its fields are set. At least one object is required, and the
        // title is always the error string; the second object's message is not used.
        PopUp.show(this)
        PopUp.title = localize(R.string.error)
        PopUp.message = popUpObject[0].message
        PopUp.setButtonTextAndListener(popUpObject[0].button, popUpObject[0].listener, 1)

        //If there is a second button
        if (popUpObject.size > 1) PopUp.setButtonTextAndListener(popUpObject[1].button, popUpObject[1].listener, 2)
    }

    /**
     * Start simulating the user with the typed id, or stop the simulation and refill the fields.
     */
    private fun doButtonStartSimulation() {
        // Toggles simulation. Stopping logs out, then refills the id, premium box, points and gold
        // fields from App.user as it is after logout.
        if (isSimulating(PreferencesManager)) {
            PreferencesManager.logout()
            findViewById<EditText>(R.id.editTextUserId).setText(App.user.id.toString())
            findViewById<TextView>(R.id.buttonStartSimulation).text = "Start simulation"
            findViewById<CheckBox>(R.string.user_premium).isChecked = PreferencesManager.isPremium()
            findViewById<EditText>(R.id.editTextUserPoints).setText(App.user.getStats().score.toString())
            findViewById<EditText>(R.id.goldBars).setText(App.user.goldBars.toString())
            setSimulating(PreferencesManager, false)
        } else {
            try {
                // A typed id equal to the current one changes nothing; text that is not a number
                // clears the simulation flag instead.
                val userId = findViewById<EditText>(R.id.editTextUserId).text.toString().toLong()
                if (userId != App.user.id) {
                    setSimulating(PreferencesManager, true)
                    App.user.id = userId
                    App.user.update()
                }
            } catch (e: Exception) {
                setSimulating(PreferencesManager, false)
            }
        }
    }

    /**
     * Apply the debug values and close this screen.
     */
    private fun doButtonBack() {
        // Copies the cheat and debug boxes into the global flags, then saves the premium choice as
        // "yes" or "no" on the user.
        Constants.CHEATS_ACTIVATED = findViewById<CheckBox>(R.string.debug_options_enable_cheats).isChecked
        Constants.CHEATS_SHOW_CORRECT_ANSWER = findViewById<CheckBox>(R.string.debug_options_always_show_correct_answer).isChecked
        Constants.CHEATS_ALWAYS_CORRECT = findViewById<CheckBox>(R.string.debug_options_always_right_answer).isChecked
        WMAdManager.isDebug = findViewById<CheckBox>(R.string.debug_options_enable_debug_mode).isChecked
        App.user.premium = if (findViewById<CheckBox>(R.string.user_premium).isChecked) "yes" else "no"
        App.user.update()
        // The disable-ads box is stored inverted: ticked means isPremium is false.
        WMAdManager.isPremium = findViewById<CheckBox>(R.string.debug_options_disable_ads).isChecked.not()
        val oldPoints = App.user.getStats().score
        // The points field must hold digits once spaces are removed, otherwise toLong throws.
        App.user.getStats().score = Utils.removeWhiteSpaces(findViewById<EditText>(R.id.editTextUserPoints).text.toString()).toLong()
        App.user.getStats().update()

        val oldGold = App.user.goldBars
        val newGold = Utils.removeWhiteSpaces(findViewById<EditText>(R.id.goldBars).text.toString()).toLong()

        // Applies the difference, so the change is recorded with the comment "Debug". Example: old
        // 120 and typed 200 give addGold(80); a lower value gives a negative amount.
        App.user.addGold(newGold - oldGold, comment = "Debug")
        App.user.update()

        // Only increases count toward the weekly total. Example: 500 to 650 adds 150; a decrease
        // adds nothing.
        val pointGains = App.user.getStats().score - oldPoints
        if (pointGains > 0) {
            PreferencesManager.addTotalPointsWeek(pointGains)
        }

        finish()
    }
    //endregion
}
