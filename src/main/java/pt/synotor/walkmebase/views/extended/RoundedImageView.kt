package pt.synotor.walkmebase.views.extended

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An image view that can show its image cut to an oval (a circle when the view is square).
 */
open class RoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ImageView(context, attrs, defStyle) {

    private var ovalShape = false
    /**
     * One Path is reused for every oval draw, so onDraw allocates nothing per frame. It is reset
     * before each use.
     */
    private val clipPath = Path()

    /**
     * Invalidates so that the new shape shows on the next draw.
     */
    open fun setOval(oval: Boolean) {
        ovalShape = oval
        invalidate()
    }

    open fun isOval(): Boolean {
        return ovalShape
    }

    override fun onDraw(canvas: Canvas) {
        if (!isOval()) {
            super.onDraw(canvas)
            return
        }
        // The oval fills the area inside the padding.
        clipPath.reset()
        clipPath.addOval(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat(), Path.Direction.CW)
        // Restoring to this count removes the oval clip, so nothing drawn after super.onDraw is
        // cut to the oval.
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
