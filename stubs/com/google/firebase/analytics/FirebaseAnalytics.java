// Stands in for Firebase Analytics' FirebaseAnalytics: one instance per process that records each
// logged event (name and parameters) while collection is enabled, and writes it to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> names = Collections.synchronizedList(new ArrayList<>());
    private final List<Bundle> params = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle parameters) {
        if (!collectionEnabled) {
            return;
        }
        Bundle copy = parameters == null ? new Bundle() : new Bundle(parameters);
        synchronized (this) {
            names.add(name);
            params.add(copy);
        }
        Log.i("FirebaseAnalytics", "Logging event: " + name + " " + copy);
    }

    /** For tests: the names of the events recorded so far, in order. */
    public List<String> getRecordedEventNames() {
        synchronized (this) {
            return new ArrayList<>(names);
        }
    }

    /** For tests: the parameters of the events recorded so far, in order. */
    public List<Bundle> getRecordedEventParams() {
        synchronized (this) {
            return new ArrayList<>(params);
        }
    }
}
