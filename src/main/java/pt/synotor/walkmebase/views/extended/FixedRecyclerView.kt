/*
 * Wraps RecyclerView with a flag that setScrollEnabled(false) clears, after which the list neither
 * intercepts nor accepts touches, so it stops scrolling and its items stop reacting.
 */
package pt.synotor.walkmebase.views.extended

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A recycler view whose touch handling and scrolling can be switched off
 */
class FixedRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var _scrollEnabled = true
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return _scrollEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning false without calling super means no touch reaches the children or the scroll
        // handling while the flag is off.
        return _scrollEnabled && super.dispatchTouchEvent(ev)
    }

    fun setScrollEnabled(enabled: Boolean) {
        _scrollEnabled = enabled
    }

    /**
     * In the layout editor preview the base attach step is skipped.
     */
    override fun onAttachedToWindow() {
        if (!isInEditMode) {
            super.onAttachedToWindow()
        }
    }
}
