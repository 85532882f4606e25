// Stands in for cat.ereza.customactivityoncrash.CustomActivityOnCrash (CustomActivityOnCrash): from the error screen,
// restarts the app at the given activity in a fresh task and closes the error screen.
package cat.ereza.customactivityoncrash;

import android.app.Activity;
import android.content.Intent;

import cat.ereza.customactivityoncrash.config.CaocConfig;

public final class CustomActivityOnCrash {

    private static final CaocConfig config = new CaocConfig();

    private CustomActivityOnCrash() {
    }

    /** The configuration in force. */
    public static CaocConfig getConfig() {
        return config;
    }

    public static void restartApplicationWithIntent(Activity activity, Intent intent, CaocConfig config) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
