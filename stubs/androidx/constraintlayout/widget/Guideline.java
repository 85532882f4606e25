// Stands in for androidx.constraintlayout.widget.Guideline (AndroidX ConstraintLayout library): an invisible marker
// view that takes no space; its place is read from its ConstraintLayout.LayoutParams (guidePercent).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Guideline extends View {

    public Guideline(Context context) {
        this(context, null);
    }

    public Guideline(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike AndroidX, setVisibility later still takes effect.
        super.setVisibility(View.GONE);
    }
}
