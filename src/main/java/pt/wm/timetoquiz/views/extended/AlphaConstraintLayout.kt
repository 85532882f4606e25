/*
 * A ConstraintLayout that, while clickable, dims itself to half opacity on press and returns to
 * full opacity when the press lifts or is cancelled.
 */
package pt.wm.timetoquiz.views.extended

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

open class AlphaConstraintLayout : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(me: MotionEvent): Boolean {
        // A non-clickable layout keeps whatever alpha it already has.
        if (isClickable) {
            when {
                me.action == MotionEvent.ACTION_DOWN -> {
                    alpha = 0.5f
                }
                me.action == MotionEvent.ACTION_UP || me.action == MotionEvent.ACTION_CANCEL -> {
                    alpha = 1.0f
                }
            }
        }
        // Events always reach the superclass, so click handling is unaffected by the dimming.
        return super.onTouchEvent(me)
    }
}
