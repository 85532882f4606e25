/*
 * Base full-screen dialog that fades its content in and out and keeps the system bars hidden in
 * sticky immersive mode. Construction removes the title, makes the window non-focusable and loads
 * both animations. onCreate applies immersive flags, inflates getLayoutId(), records the content
 * view and listens for the bars reappearing. showDialog() shows the dialog, copies the activity's
 * system UI flags and only then makes the window focusable. cancel() only plays the fade-out; the
 * dialog actually closes only through realCancel(). Subclasses hook into layout building,
 * accessibility readiness and the ends of both animations.
 */
package pt.synotor.walkmebase.views.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import androidx.annotation.StyleRes
import pt.synotor.walkmebase.R
import pt.synotor.walkmebase.utils.AccessibilityEventChecker
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.OptAnimationLoader
import pt.synotor.walkmebase.utils.Utils

@Suppress("LeakingThis")
abstract class BaseDialog(private val innerContext: Activity, @StyleRes themeResId: Int) :
    Dialog(innerContext, themeResId), SuperDialog, View.OnClickListener {

    /**
     * Null until buildLayout() runs in onCreate; until then, the onStart animation and cancel() do
     * nothing.
     */
    protected var rootView: View? = null
        private set
    /**
     * Keeps the accessibility checker from being attached more than once, even if onCreate runs
     * again.
     */
    private var firstAccessibilityRun = true

    private var modalInAnim: AnimationSet? = null
    private var modalOutAnim: AnimationSet? = null


    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // Listeners read rootView only when an animation ends, so loading the animations here,
        // before rootView exists, is fine.
        initAnimations(this.innerContext)

        //NO touch BUTTONS
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onStart() {
        super.onStart()

        //-- Auto start in animation
        rootView?.startAnimation(this.modalInAnim)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //-- inits and other stuff
        makeActivityImmersive()

        //-- Build View
        buildLayout()

        attachImmersiveListener()
    }


    //---------------------------------------------------------------------------------------------- Methods
    open fun showDialog(activity: Activity) {
        try {
            // Nothing is shown for a finishing or destroyed activity. Any exception from showing
            // is printed and swallowed.
            if (!activity.isFinishing && !activity.isDestroyed) {

                // onIsOpen() runs before the window is shown.
                onIsOpen()
                Utils.closeKeyboard(activity)
                super.show()

                //-- Show as Immersive
                //------ Passing the parents flags
                window?.decorView?.systemUiVisibility =
                    activity.window.decorView.systemUiVisibility
                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected abstract fun onIsOpen()

    private fun initAnimations(context: Context) {
        //Set animation for modal in
        modalInAnim = OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_in) as AnimationSet
        modalInAnim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Posted to the view's queue so it runs after this callback returns. Accessibility
                // focus moves to viewToFocus() first, if there is one, and then the subclass hook
                // runs; any exception is printed.
                rootView?.post {
                    try {
                        val focusView = viewToFocus()
                        if (focusView != null) {
                            AccessibilityEventChecker.focusOnView(focusView)
                        }
                        onDialogInAnimationFinished()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        //Set animation for modal out
        modalOutAnim = OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_out) as AnimationSet
        modalOutAnim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                rootView?.post {
                    try {
                        onDialogOutAnimationFinished()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }


    @SuppressLint("SetTextI18n")
    private fun buildLayout() {
        //Set view to inflate
        setContentView(getLayoutId())

        //Make the dialog fill the screen
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // android.R.id.content holds the inflated layout, so the animations move the layout rather
        // than the whole window.
        rootView = window?.decorView?.findViewById(android.R.id.content)

        // The checker is attached only if Utils.isVoiceOverActive() is true at build time. It
        // calls onAccessibilityReady() once, when the first event of type eventToCheckFor reaches
        // rootView. The object is never stored: constructing it installs it as the delegate.
        if (this.firstAccessibilityRun && Utils.isVoiceOverActive()) {
            this.firstAccessibilityRun = false
            rootView?.let { root ->
                object : AccessibilityEventChecker(root) {
                    override fun run() {
                        this@BaseDialog.onAccessibilityReady()
                    }
                }
            }
        }

        // Called after rootView is set, so subclasses can look up views inside it.
        onBuildLayout()
    }

    protected open fun viewToFocus(): View? {
        return null
    }

    override fun cancel() {
        // Replaces the normal dismissal: only the fade-out plays, and the dialog stays open until
        // realCancel() is called.
        rootView?.startAnimation(this.modalOutAnim)
    }

    protected open fun realCancel() {
        super.cancel()
    }

    override fun onClick(view: View) {
        MediaUtils.play("click")
    }


    open fun onStatusBarChanged(isVisible: Boolean) {}


    //---------------------------------------------------------------------------------------------- Layout
    protected open fun onBuildLayout() {
        // NOT USED but can be overriden
    }






    protected open fun onAccessibilityReady() {
        // NOT USED but can be overriden
    }


    /**
     * On gaining focus, immersive flags are applied at once and again after 300 ms. On losing
     * focus, any pending re-apply is dropped.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            makeActivityImmersive()
            delayedHide(300)
        } else {
            hideHandler.removeMessages(0)
        }
    }

    @SuppressLint("InlinedApi")
    private fun attachImmersiveListener() {
        window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            val isVisible = visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0
            if (isVisible) {
                makeActivityImmersive()
                hideHandler.removeMessages(0)
                delayedHide(300)
            }
            onStatusBarChanged(isVisible)
        }
    }

    private fun makeActivityImmersive() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }


    @SuppressLint("HandlerLeak")
    inner class HideHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            makeActivityImmersive()
        }
    }

    /**
     * Initialized after the init block above has run, so that block must not call delayedHide() or
     * touch this handler.
     */
    private val hideHandler = HideHandler()

    private fun delayedHide(delayMillis: Long) {
        // Clearing the pending message first postpones the re-apply instead of stacking it. For
        // example, calls at 0 ms and 200 ms with 300 ms give one re-apply at 500 ms.
        hideHandler.removeMessages(0)
        hideHandler.sendEmptyMessageDelayed(0, delayMillis)
    }


    protected open fun onDialogInAnimationFinished() {}
    protected open fun onDialogOutAnimationFinished() {}

}
