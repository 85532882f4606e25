// Stands in for cat.ereza.customactivityoncrash.config.CaocConfig (CustomActivityOnCrash): the crash handler's
// configuration; the app keeps the defaults and only hands it back to restartApplicationWithIntent.
package cat.ereza.customactivityoncrash.config;

public class CaocConfig {
}
