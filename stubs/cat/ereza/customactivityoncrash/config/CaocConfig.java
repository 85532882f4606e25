// Stands in for cat.ereza.customactivityoncrash.config.CaocConfig (CustomActivityOnCrash): the crash handler's
// configuration, made with its Builder and put in force by apply(); restartApplicationWithIntent is handed it back.
package cat.ereza.customactivityoncrash.config;

import android.app.Activity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

public class CaocConfig {

    private Class<? extends Activity> errorActivityClass;

    /** The screen that an uncaught exception opens. */
    public Class<? extends Activity> getErrorActivityClass() {
        return errorActivityClass;
    }

    public static class Builder {
        private final CaocConfig config = new CaocConfig();

        /**
         * Starts blank. The library copies the settings in force.
         */
        public static Builder create() {
            return new Builder();
        }

        public Builder errorActivity(Class<? extends Activity> errorActivityClass) {
            config.errorActivityClass = errorActivityClass;
            return this;
        }

        public void apply() {
            CustomActivityOnCrash.setConfig(config);
        }
    }
}
