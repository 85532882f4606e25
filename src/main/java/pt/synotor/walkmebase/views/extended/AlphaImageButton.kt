/*
 * Dims an image button to half opacity while it is pressed and restores it on release, for
 * clickable buttons only; without a drawable the whole view's alpha is changed instead.
 */
package pt.synotor.walkmebase.views.extended

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageButton

/**
 * An ImageButton that changes alpha of the displayed image when it is pressed.
 */
class AlphaImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageButton(context, attrs, defStyleAttr) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (isClickable) {
            if (drawable == null) {
                alpha = if (pressed) 0.5f else 1.0f
            } else {
                // mutate() gives this drawable its own state, so the alpha of 127 (about half of
                // 255) does not spread to other drawables loaded from the same resource.
                drawable.mutate().alpha = if (pressed) 127 else 255
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(me: MotionEvent): Boolean {
        return super.onTouchEvent(me)
    }

}
