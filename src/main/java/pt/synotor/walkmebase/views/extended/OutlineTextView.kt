/*
 * Draws text with an outline by rendering it twice in onDraw: first filled in the normal text
 * colour, then stroked with the configured width and colour, after which the text colour is
 * restored. The stroke colour and width come from the OutlineTextView styled attributes and
 * default to the current text colour and zero. A width of zero draws plain text in a single pass.
 */
package pt.synotor.walkmebase.views.extended

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import pt.synotor.walkmebase.R

/**
 * A text view with an outline (stroke)
 */
class OutlineTextView : AppCompatTextView {

    private var strokeColor: Int = 0
    private var strokeWidth: Float = 0.toFloat()

    /**
     * This constructor reads no attributes, so the stroke width stays 0 and the text has no
     * outline until setStrokeWidth is called.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAttrs(context, attrs, defStyle)
    }

    private fun initAttrs(context: Context, attributeSet: AttributeSet?, defStyle: Int) {
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.OutlineTextView)
            strokeColor = typedArray.getColor(R.styleable.OutlineTextView_textStrokeColor, currentTextColor)
            // The dimension is converted to whole pixels, so fractional sizes are rounded.
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.OutlineTextView_textStrokeWidth, 0).toFloat()
            typedArray.recycle()
        } else {
            strokeColor = currentTextColor
            strokeWidth = 0.toFloat()
        }
    }

    /**
     * New values are used at the next draw, because neither setter requests a redraw.
     */
    fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
    }

    fun setStrokeWidth(strokeWidth: Float) {
        this.strokeWidth = strokeWidth
    }

    override fun onDraw(canvas: Canvas?) {
        if (strokeWidth > 0) {
            val textPaint = paint
            textPaint.style = Paint.Style.FILL
            super.onDraw(canvas)

            // The fill colour is saved so it can be put back after the stroke pass has used
            // setTextColor for the outline colour.
            val textColor = currentTextColor

            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = strokeWidth

            setTextColor(strokeColor)

            super.onDraw(canvas)

            setTextColor(textColor)

        } else {
            super.onDraw(canvas)
        }
    }

    companion object
}
