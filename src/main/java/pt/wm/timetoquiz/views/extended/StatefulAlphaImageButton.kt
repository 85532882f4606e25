/*
 * An image button with a checked state shown by opacity: unchecked draws at 40% and checked at
 * full. Clicks toggle the state and notify the delegate. setChecked(Boolean) changes the state
 * silently.
 */
package pt.wm.timetoquiz.views.extended

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageButton

class StatefulAlphaImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    interface OnButtonStateChanged {
        fun onButtonStateChanged(button: StatefulAlphaImageButton, isChecked: Boolean)
    }

    /**
     * No alpha is applied until setChecked first runs, so a new button draws at full opacity.
     */
    private var _isChecked = false
    private var _delegate: OnButtonStateChanged? = null

    override fun performClick(): Boolean {
        // Every click toggles the checked state and notifies the delegate; a press that is
        // dragged off or cancelled changes nothing.
        setChecked(!_isChecked, true)
        return super.performClick()
    }
    
    
    fun setDelegate(delegate: OnButtonStateChanged?) {
        _delegate = delegate
    }

    fun setChecked(isChecked: Boolean) {
        setChecked(isChecked, false)
    }

    fun setChecked(isChecked: Boolean, shouldNotify: Boolean) {
        _isChecked = isChecked
        // With a drawable, only a mutated copy of the image is faded, and 102 of 255 equals the
        // 0.4 view alpha. Without a drawable, the whole view fades.
        if (drawable == null) alpha = if (!_isChecked) 0.4f else 1.0f
        else drawable.mutate().alpha = if (!_isChecked) 102 else 255
        if (_delegate != null && shouldNotify) _delegate?.onButtonStateChanged(this, isChecked)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(me: MotionEvent): Boolean {
        return super.onTouchEvent(me)
    }
}
