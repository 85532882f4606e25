// Stands in for androidx.core.content.res.ResourcesCompat (AndroidX Core library): hands on to the Context's Resources.
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Typeface getFont(Context context, int id) {
        // Needs API 26, unlike AndroidX.
        return context.getResources().getFont(id);
    }
}
