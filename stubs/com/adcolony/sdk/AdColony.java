// Stands in for AdColony's AdColony entry point: configure starts it for the given zones; every
// interstitial request for a configured zone is filled on the main thread, others are not filled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    private static AdColonyAppOptions appOptions = new AdColonyAppOptions();
    private static AdColonyRewardListener rewardListener;
    private static final Set<String> zones = new HashSet<>();
    private static boolean configured = false;

    private AdColony() {
    }

    /**
     * The activity and appId are ignored, and the call always answers true. The real SDK checks
     * its arguments and can return false.
     */
    public static synchronized boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (options != null) {
            appOptions = options;
        }
        zones.addAll(Arrays.asList(zoneIds));
        configured = true;
        return true;
    }

    public static synchronized AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static synchronized boolean setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
        return true;
    }

    public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    static synchronized AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        final boolean filled;
        synchronized (AdColony.class) {
            filled = configured && zones.contains(zoneId);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return configured;
    }
}
