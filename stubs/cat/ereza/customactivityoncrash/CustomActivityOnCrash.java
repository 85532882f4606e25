// Stands in for cat.ereza.customactivityoncrash.CustomActivityOnCrash (CustomActivityOnCrash): once installed, an
// uncaught exception opens the configured error activity in a fresh task; from the error screen, restarts the app
// at the given activity in a fresh task and closes the error screen.
package cat.ereza.customactivityoncrash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cat.ereza.customactivityoncrash.config.CaocConfig;

public final class CustomActivityOnCrash {

    private static CaocConfig config = new CaocConfig();

    private CustomActivityOnCrash() {
    }

    /** The configuration in force. */
    public static CaocConfig getConfig() {
        return config;
    }

    public static void setConfig(CaocConfig config) {
        CustomActivityOnCrash.config = config;
    }

    /** Installs the uncaught-exception handler that opens the configured error activity. */
    public static void install(Context context) {
        final Context app = context.getApplicationContext();
        // Unlike the library, the intent carries no crash details and the process is not killed.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            error.printStackTrace();
            app.startActivity(new Intent(app, config.getErrorActivityClass())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }

    public static void restartApplicationWithIntent(Activity activity, Intent intent, CaocConfig config) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
