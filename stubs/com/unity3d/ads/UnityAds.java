// Stands in for Unity Ads' UnityAds entry point: once initialized every placement is ready; show plays
// the ad to the end, reporting on the main thread: start, then finish COMPLETED. Before initialize
// nothing is ready and show reports NOT_INITIALIZED.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR
    }

    private static IUnityAdsListener listener;
    private static boolean initialized = false;
    private static boolean debugMode = false;

    private UnityAds() {
    }

    public static synchronized void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        initialized = true;
    }

    public static synchronized void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        initialize(activity, gameId, adsListener);
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener current;
        final boolean ready;
        synchronized (UnityAds.class) {
            current = listener;
            ready = isReady(placementId);
        }
        if (debugMode) {
            Log.d("UnityAds", "show " + placementId + " ready=" + ready);
        }
        if (current == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        if (!ready) {
            handler.post(() -> current.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not ready for " + placementId));
            return;
        }
        handler.post(() -> current.onUnityAdsStart(placementId));
        handler.post(() -> current.onUnityAdsFinish(placementId, FinishState.COMPLETED));
    }
}
