// Stands in for Google Mobile Ads' MobileAds: starts the SDK once per process.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static boolean initialized = false;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }
}
