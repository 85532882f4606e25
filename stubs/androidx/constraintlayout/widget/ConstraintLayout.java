// Stands in for androidx.constraintlayout.widget.ConstraintLayout (AndroidX ConstraintLayout library): a plain layout
// that stacks its views top to bottom in order; its LayoutParams keep the constraint fields the code sets and the
// guide percent the layout gives (app:layout_constraintGuide_percent).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {

    public ConstraintLayout(Context context) {
        this(context, null);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public static final int UNSET = -1;

        /** The guideline's place as a fraction of the parent (-1 when the layout gives none). */
        public float guidePercent = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
                if ("layout_constraintGuide_percent".equals(attrs.getAttributeName(i)))
                    guidePercent = attrs.getAttributeFloatValue(i, UNSET);
            }
            // A match-constraint size (0dp) spans the parent's width, or takes the view's own height.
            if (width == 0) width = MATCH_PARENT;
            if (height == 0) height = WRAP_CONTENT;
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                LayoutParams p = (LayoutParams) source;
                guidePercent = p.guidePercent;
                topToBottom = p.topToBottom;
                bottomToTop = p.bottomToTop;
            }
        }
    }
}
