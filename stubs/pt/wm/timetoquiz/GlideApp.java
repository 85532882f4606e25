// Stands in for pt.wm.timetoquiz.GlideApp (the API Glide's annotation processor generates from WAppGlideModule): the
// entry point of image loads, GlideApp.with(..).load(..).placeholder(..).into(imageView).
package pt.wm.timetoquiz;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class GlideApp {

    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return new GlideRequests(context);
    }

    public static GlideRequests with(Activity activity) {
        return new GlideRequests(activity);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return new GlideRequests(activity);
    }

    /**
     * Unlike Glide, this stub doesn't check that the fragment is attached; a detached fragment's
     * null context is passed on.
     */
    public static GlideRequests with(Fragment fragment) {
        return new GlideRequests(fragment.getContext());
    }
}
