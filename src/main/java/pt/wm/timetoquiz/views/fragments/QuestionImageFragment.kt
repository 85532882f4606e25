/*
 * Question screen with an image, built on SuperQuestionFragment: it loads the question's image
 * bytes into the image view and opens a full screen ImageViewer when that image is tapped. While
 * the viewer is open, the activity may rotate as the user chooses; dismissing the viewer locks it
 * back to portrait. closeAllPopUps dismisses the viewer, and before the game has started the image
 * is kept almost transparent.
 */
package pt.wm.timetoquiz.views.fragments

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import pt.synotor.walkmebase.utils.MediaUtils
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.GlideApp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.lifecycleActivity
import pt.wm.timetoquiz.views.extended.imageviewer.ImageViewer

class QuestionImageFragment : SuperQuestionFragment(), ImageViewer.OnImageChangeListener, ImageViewer.OnDismissListener {

    override val nameTag = "questionImageFragment"

    private var imageViewer: ImageViewer? = null

    /**
     * Runs the base changes first; if they report false, the image changes are skipped and false
     * is passed on.
     */
    override fun doInterfaceChanges(): Boolean {
        if (!super.doInterfaceChanges())
            return false

        requireView().findViewById<ImageView>(R.id.questionImageView).visibility = View.VISIBLE

        // Before the start, any running animation is cleared and alpha 0.001 leaves the image
        // nearly invisible while it stays in the layout.
        if (!hasStarted) {
            requireView().findViewById<ImageView>(R.id.questionImageView).clearAnimation()
            requireView().findViewById<ImageView>(R.id.questionImageView).alpha = 0.001f
        }

        return true
    }

    override fun doExtraInit() {
        // requireView throws when there is no view; this check only covers a layout without the
        // image view.
        if (requireView().findViewById<ImageView>(R.id.questionImageView) == null)
            return

        // question must already be set here, as it is unwrapped with !!.
        GlideApp.with(lifecycleActivity!!).load(question!!.imageBytes).into(requireView().findViewById<ImageView>(R.id.questionImageView))

        if (!hasStarted)
            requireView().findViewById<ImageView>(R.id.questionImageView).alpha = 0.001f

        // Taps on the image reach onClick below, which first passes them to the base class.
        requireView().findViewById<ImageView>(R.id.questionImageView).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // A null view returns without doing anything.
        when (view?.id ?: return) {
            R.id.questionImageView -> {
                (lifecycleActivity as? GameActivity)?.let { gameActivity ->
                    if (!gameActivity.isGameUserInteractionOn)
                        return

                    MediaUtils.play("click")

                    val images: MutableList<String> = mutableListOf()
                    // The viewer gets a one-image list holding the question's image string as a
                    // PNG data URI, and starts at position 0.
                    images.add("data:image/png;base64," + question!!.image)

                    imageViewer = ImageViewer.Builder(lifecycleActivity!!, images)
                            .setStartPosition(0)
                            .setSwipeToDismiss(true)
                            .setOverlayView(R.layout.pop_up_imageviewer_overlay)
                            .setImageChangeListener(this)
                            .setOnDismissListener(this)
                            .show()

                    // The overlay's close button plays the click sound and dismisses the viewer,
                    // which ends in onDismiss below.
                    imageViewer?.overlayView?.findViewById<View>(R.id.overlayCloseButton)?.setOnClickListener { view ->
                        if (imageViewer != null) {
                            MediaUtils.play("click")
                            imageViewer?.onDismiss()
                        }
                    }

                    lifecycleActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

                }

            }

        }

    }

    override fun onImageChange(position: Int) {

    }

    override fun closeAllPopUps() {
        try {
            imageViewer?.onDismiss()
        }
        catch (e : Exception) {
            // Failures while dismissing the viewer are ignored
        }
    }

    /**
     * Called when the viewer closes; the imageViewer field is kept.
     */
    override fun onDismiss() {
        lifecycleActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override val layoutId: Int
        get() = R.layout.fragment_question_with_image

    companion object {}

}
