// Stands in for androidx.core.widget.TextViewCompat (AndroidX Core library): hands on to the TextView.
package androidx.core.widget;

import android.widget.TextView;

public final class TextViewCompat {

    private TextViewCompat() {
    }

    /** The largest auto-size text size in pixels, or -1 when auto-sizing is off. */
    public static int getAutoSizeMaxTextSize(TextView textView) {
        // Needs API 26, unlike AndroidX.
        return textView.getAutoSizeMaxTextSize();
    }
}
