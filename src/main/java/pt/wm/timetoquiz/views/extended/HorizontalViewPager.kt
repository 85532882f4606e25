package pt.wm.timetoquiz.views.extended

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class HorizontalViewPager : ViewPager {

    private val mGestureDetector: GestureDetector

    /**
     * Once a horizontal scroll is detected, the parent stays barred from stealing touches until
     * the finger lifts or the gesture is cancelled.
     */
    private var mIsLockOnHorizontalAxis: Boolean = false

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        mGestureDetector = GestureDetector(context, XScrollDetector())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!mIsLockOnHorizontalAxis) mIsLockOnHorizontalAxis = mGestureDetector.onTouchEvent(event)
        // Lifting the finger or a cancelled gesture clears the lock so the next gesture is judged afresh.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) mIsLockOnHorizontalAxis = false
        parent.requestDisallowInterceptTouchEvent(mIsLockOnHorizontalAxis)
        return super.onTouchEvent(event)
    }

    private inner class XScrollDetector : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            // Horizontal wins only when the x movement beats the y movement, so a 45-degree drag
            // does not lock.
            return Math.abs(distanceX) > Math.abs(distanceY)
        }
    }
}
