package pt.wm.timetoquiz.views.extended

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

/**
 * A grid that takes the height of all its rows instead of scrolling by itself, so it can sit
 * inside a ScrollView.
 */
class FullHeightGridView : GridView {
    /**
     * Only the XML-inflation constructor exists, so this view is created from layouts.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The largest size a measure spec can carry, so every row is measured and laid out.
        val expandSpec = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        // The width keeps the parent's spec and only the height is opened up, so the grid reports
        // the height of all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
