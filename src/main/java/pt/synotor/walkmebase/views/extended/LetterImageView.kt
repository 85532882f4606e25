/*
 * Draws a letter centred on a filled circle, or an avatar drawable made by a shared callback, when
 * no image drawable is set. setAvatar stores an object and clears the image, so the next onDraw
 * passes it with the canvas to the function registered through setAvatarDrawing and installs the
 * returned drawable; from then on the parent view draws it. Otherwise onDraw paints a circle in a
 * palette colour and shrinks the text until a sample string fits. onMeasure forces a square by
 * measuring the height with the width spec.
 */
package pt.synotor.walkmebase.views.extended

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat
import kotlin.math.min
import pt.synotor.walkmebase.R

/**
 * Image view that draws a letter on a coloured circle, or a user avatar, when no drawable is set
 */
class LetterImageView @SuppressLint("ResourceType") @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int = 0) : RoundedImageView(context, attrs, defStyleAttrs) {
    var mTextPaint: Paint? = null
    var inverted = false
    var mBackgroundPaint: Paint? = null
    var letter: String? = null
        set(letter) {
            field = letter
            invalidate()
        }
    private val textPadding: Float
        get() = 8 * resources.displayMetrics.density
    /**
     * As an ARGB int, -1 is opaque white; because this field is declared before the init block, it
     * is the colour that init copies into the text paint.
     */
    var textColor = -1
        set(textColor) {
            field = textColor
            mTextPaint?.color = textColor
            invalidate()
        }
    private var userId: Long = -1

    private var oval: Boolean = false

    init {
        init()
    }

    private fun init() {
        mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mTextPaint!!.color = textColor
        mBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mBackgroundPaint!!.style = Paint.Style.FILL

        // userId is declared above the init block, so it still holds -1 here and the palette index
        // is 1 modulo the palette size, for example entry 1 of a five-colour array.
        mBackgroundPaint!!.color = randomColor()
        this.oval = true
    }

    private var userForAvatar: Any? = null

    fun setAvatar(user: Any) {
        userForAvatar = user
        letter = null
        setImageDrawable(null)
        background = null

        invalidate()
    }

    override fun setOval(oval: Boolean) {
        this.oval = oval
        super.setOval(oval)
    }

    override fun isOval(): Boolean {
        return oval || super.isOval()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Once a drawable is set, including one installed by drawAvatar, only the parent's drawing
        // shows.
        if (drawable != null || isInEditMode) return

        if (userForAvatar != null) {
            drawAvatar(canvas)
            return
        }

        val shownLetter = letter ?: ""

        val font = ResourcesCompat.getFont(context, R.font.avenir_next_heavy)
        // The starting text size fills the canvas height less 8dp of padding on each side.
        mTextPaint!!.textSize = (canvas.height - 2 * textPadding)

        // Inverted mode uses the heavy font at a fixed 50sp and skips the shrink loop below.
        if (inverted) {
            mTextPaint!!.typeface = font
            mTextPaint!!.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50f, context.resources.displayMetrics)
        }

        // Account for padding
        val xPadding = paddingLeft + paddingRight
        val yPadding = paddingTop + paddingBottom
        val width = canvas.width - xPadding
        val height = canvas.height - yPadding

        if (width <= 0 || height <= 0) {
            return
        }

        val radius: Float
        if (isOval()) {
            radius = min(width.toDouble(), height.toDouble()).toFloat()
            canvas.drawCircle(paddingLeft + (width / 2.0f), paddingTop + (height / 2.0f), width / 2.0f, mBackgroundPaint!!)
        } else {
            radius = min(width.toDouble(), height.toDouble()).toFloat()
            canvas.drawCircle(paddingLeft + (width / 2.0f), paddingTop + (height / 2.0f), width / 2.0f, mBackgroundPaint!!)
        }

        val bounds = Rect()

        mTextPaint!!.getTextBounds("WW", 0, 2, bounds)
        val sampleWidth = mTextPaint!!.measureText("WW")

        // Example: with a width of 100 and a height of 120 the radius is 100, and the loop lowers
        // the size by 1px at a time until "WW" measures under 70px.
        if (sampleWidth >= radius * 0.7f && !inverted) {
            do {
                mTextPaint!!.textSize = mTextPaint!!.textSize - 1.0f

            } while (mTextPaint!!.measureText("WW") >= radius * 0.7f)
        }

        mTextPaint!!.getTextBounds(shownLetter, 0, shownLetter.length, bounds)
        val localWidth  = canvas.width  - xPadding
        val localHeight = canvas.height - yPadding
        val letterWidth = mTextPaint!!.measureText(shownLetter)
        val textHeight = bounds.height()
        // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down to centre the glyphs vertically; for example, ascent -30 and descent 8 give
        // localHeight/2 + 11.
        val baseline = localHeight / 2 - (mTextPaint!!.descent() + mTextPaint!!.ascent()) / 2

        // Draw the letter
        canvas.drawText(shownLetter, (localWidth - letterWidth) / 2.0f + paddingLeft, baseline + paddingTop, mTextPaint!!)
    }

    /*
     * Picks the background colour from the palette by user id
     */
    private fun randomColor(): Int {
        if (isInEditMode) return 0xFF0000FF.toInt()
        val letterImageViewColors = resources.getStringArray(R.array.lettersImageViewColors)
        return Color.parseColor(letterImageViewColors[(Math.abs(userId) % letterImageViewColors.size).toInt()])
    }

    private fun drawAvatar(canvas: Canvas) {
        userForAvatar?.let {
            // The returned drawable makes later onDraw calls return early, until setAvatar clears
            // it for a new object.
            setImageDrawable(avatarDrawing?.invoke(it, canvas))
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For these to be drawn properly, the view MUST be a square, so we want both dimensions to be
        // the width. AKA it needs to ignore the height.
        if (!isInEditMode) {
            // Using the width spec for both dimensions makes the view square whatever height it is
            // offered, while the preview keeps the real height.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    companion object {
        /**
         * This is held in the companion object, so one registration serves every LetterImageView.
         */
        private var avatarDrawing: ((Any, Canvas) -> Drawable)? = null

        fun setAvatarDrawing(function: ((Any, Canvas) -> Drawable)?) {
            avatarDrawing = function
        }
    }

}
