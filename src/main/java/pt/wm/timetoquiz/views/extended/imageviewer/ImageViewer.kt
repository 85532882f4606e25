package pt.wm.timetoquiz.views.extended.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes

/**
 * Full-screen dialog showing one image of a list at a time, with an optional overlay layout on
 * top. A horizontal fling moves to the next or previous image; a vertical fling closes it when
 * swipe to dismiss is on. Images are URIs, "data:...;base64," ones included.
 */
class ImageViewer private constructor(private val builder: Builder) : GestureDetector.SimpleOnGestureListener() {

    interface OnImageChangeListener {
        fun onImageChange(position: Int)
    }

    interface OnDismissListener {
        fun onDismiss()
    }

    private val dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    private val imageView = ImageView(builder.context)
    private var position = builder.startPosition

    /**
     * The inflated overlay, or null when the builder was given none.
     */
    var overlayView: View? = null
        private set

    init {
        val container = object : FrameLayout(builder.context) {
            private val gestureDetector = GestureDetector(builder.context, this@ImageViewer)

            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                // The overlay's own buttons keep their clicks; flings are still seen here.
                gestureDetector.onTouchEvent(ev)
                // Returning false never takes the gesture away from the overlay's children.
                return false
            }

            override fun onTouchEvent(event: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(event)
                // Returning true keeps the move and up events coming, so the detector can complete
                // a fling.
                return true
            }
        }
        container.setBackgroundColor(Color.BLACK)

        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // The image is added first, so the overlay added below is drawn on top of it.
        container.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        if (builder.overlayLayoutId != 0) {
            // Inflated with the container as parent so the XML layout params apply, but attached
            // by the next line.
            overlayView = LayoutInflater.from(builder.context).inflate(builder.overlayLayoutId, container, false)
            container.addView(overlayView)
        }

        dialog.setContentView(container)
        // Closing by the back key or by onDismiss both end up here, once per showing.
        dialog.setOnDismissListener { builder.dismissListener?.onDismiss() }
    }

    private fun show(): ImageViewer {
        // With an empty list the dialog shows blank, and flings do nothing because no index is
        // below size 0.
        if (builder.images.isNotEmpty()) {
            // An out-of-range start is clamped. For example, 5 with 3 images shows index 2, and -1
            // shows index 0.
            position = position.coerceIn(0, builder.images.size - 1)
            showImage()
        }
        dialog.show()
        return this
    }

    private fun showImage() {
        val image = builder.images[position]
        if (image.startsWith("data:") && image.contains(";base64,")) {
            // 8 is the length of ";base64,", so only the payload after the marker is decoded.
            // Invalid base64 makes Base64.decode throw. Undecodable bytes give a null bitmap,
            // which clears the image.
            val bytes = Base64.decode(image.substring(image.indexOf(";base64,") + 8), Base64.DEFAULT)
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        } else {
            imageView.setImageURI(Uri.parse(image))
        }
        // Called for every image shown, including the first one.
        builder.imageChangeListener?.onImageChange(position)
    }

    /**
     * Closes the viewer; the dismiss listener is told if it was showing.
     */
    fun onDismiss() {
        dialog.dismiss()
    }

    override fun onDown(e: MotionEvent): Boolean {
        // GestureDetector reports a fling only if the down event was accepted.
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // The larger velocity picks the axis. A tie counts as horizontal.
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            if (builder.swipeToDismiss) {
                onDismiss()
                return true
            }
        } else {
            // A fling to the left shows the next image, to the right the previous one.
            val next = if (velocityX < 0) position + 1 else position - 1
            // At either end the fling is ignored, with no wrap-around.
            if (next >= 0 && next < builder.images.size) {
                position = next
                showImage()
                return true
            }
        }
        // Also reached for a vertical fling when swipe to dismiss is off.
        return false
    }

    class Builder(val context: Context, val images: List<String>) {
        internal var startPosition = 0
        internal var swipeToDismiss = false
        @LayoutRes
        internal var overlayLayoutId = 0
        internal var imageChangeListener: OnImageChangeListener? = null
        internal var dismissListener: OnDismissListener? = null

        fun setStartPosition(position: Int): Builder {
            startPosition = position
            return this
        }

        fun setSwipeToDismiss(swipeToDismiss: Boolean): Builder {
            this.swipeToDismiss = swipeToDismiss
            return this
        }

        fun setOverlayView(@LayoutRes layoutId: Int): Builder {
            overlayLayoutId = layoutId
            return this
        }

        fun setImageChangeListener(listener: OnImageChangeListener): Builder {
            imageChangeListener = listener
            return this
        }

        fun setOnDismissListener(listener: OnDismissListener): Builder {
            dismissListener = listener
            return this
        }

        fun show(): ImageViewer {
            return ImageViewer(this).show()
        }
    }
}
