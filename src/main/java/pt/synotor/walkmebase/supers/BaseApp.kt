/*
 * Acts as the app-wide base Application: it stores itself as a static singleton, listens to every
 * activity's lifecycle to record in preferences whether the app is open or closed, and forwards
 * companion-object calls to hooks the subclass supplies. It also serves localized strings in the
 * language held by PreferencesManager, through a per-language cache and Resources objects built
 * for that locale. onCreate must run before any companion delegate that uses `_instance!!`, since
 * those throw while the instance is unset.
 */
package pt.synotor.walkmebase.supers

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.util.SparseArray

import androidx.annotation.StringRes

import com.synotor.wmanalytics.WMAnalyticsManager

import java.util.Locale

import pt.synotor.walkmebase.R
import pt.synotor.walkmebase.interfaces.BaseUser
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.inapp.InAppManager
import pt.synotor.walkmebase.managers.security.WMSecurityManager
import pt.synotor.walkmebase.utils.Log
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.Utils

/**
 * Subclasses fill in the abstract hooks below; the class registers itself as its own activity
 * lifecycle callbacks, so every activity's transitions go through the overrides here.
 */
abstract class BaseApp : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Treats the screen turning off as leaving the app, writing the same "closed" state and
     * background flag that onTrimMemory writes; it is registered in onCreate.
     */
    inner class ScreenOffReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            wasInBackground = true
            Log.e("onTrimMemory", "App close")
            PreferencesManager.saveValue("preferences_app_state", "closed")
        }
    }

    /**
     * Passed to WMSecurityManager at the start of onCreate, before extraOnCreateInits runs.
     */
    abstract fun securityKey(): String
    abstract fun extraOnCreateInits()
    /**
     * Runs last in onCreate, after the lifecycle callbacks and the screen-off receiver are
     * registered.
     */
    protected abstract fun extraOnCreateInitsEnd()
    /**
     * Reached only through the companion doSlowInit, which first runs InAppManager.init.
     */
    abstract fun doSlowInit()
    abstract fun isDebug(): Boolean
    abstract fun logout()

    abstract fun initAnalytics(activity: Activity, isSmartTV: Boolean, isMegaFones: Boolean)
    abstract fun initAdNetworks(activity: Activity, isSmartTV: Boolean, isMegaFones: Boolean)
    abstract fun defaultOnlineVersionForLanguage(): Int

    abstract fun isSubscription(sku: String): Boolean
    abstract val currentSubscription: String
    abstract fun subscriptionPeriod(sku: String): Int
    abstract fun subscriptionType(sku: String): String

    abstract fun purchaseIsConsumable(sku: String): Boolean
    abstract fun initInApps(): List<String>

    abstract fun gameMusic(): Int

    abstract fun baseUser(): BaseUser

    /**
     * The default returns the name unchanged, so a subclass without an override just echoes its
     * input.
     */
    open fun stringForName(stringName: String): String {
        return stringName
    }

    abstract fun supportedLanguages(): ArrayList<String>

    abstract fun initSounds(soundIds: HashMap<String, Int>, soundPool: SoundPool): Unit

    /**
     * `_instance` is assigned right after super.onCreate so that companion delegates and
     * getContext already work inside the subclass hooks called below.
     */
    @Synchronized
    override fun onCreate() {
        super.onCreate()
        _instance = this

        WMSecurityManager.setSecurityKey(securityKey())
        extraOnCreateInits()
        registerActivityLifecycleCallbacks(this)
        registerReceiver(ScreenOffReceiver(), IntentFilter(Intent.ACTION_SCREEN_OFF))
        extraOnCreateInitsEnd()
    }

    /**
     * Each new activity resets the background flag, marks the app open and starts background music
     * through MediaUtils.playBg.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        wasInBackground = false
        stateOfLifeCycle = "Create"
        PreferencesManager.saveValue("preferences_app_state", "open")
        MediaUtils.playBg()
    }

    override fun onActivityPaused(activity: Activity) {
        // The paused and started counters only grow; when pauses catch up with starts, no activity
        // remains running. For example, after two starts and one pause, 1 < 2 and nothing happens;
        // a second pause gives 2 >= 2 and marks the app closed.
        stateOfLifeCycle = "Pause"

        // < 0, counter is probably accumulating too many pauses, so reset it.
        if (++_activityPaused < 0) {
            _activityPaused = 1
        }

        // Setting willStartActivity before launching another activity keeps this pause from
        // marking the app closed; the next start or resume clears the flag again.
        if (_activityPaused >= _activityStarted && !willStartActivity) {
            // Reading first skips the preferences write when the state is already "closed".
            if (PreferencesManager.getSavedValue("preferences_app_state", "") != "closed") {
                PreferencesManager.saveValue("preferences_app_state", "closed")
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        willStartActivity = false
        stateOfLifeCycle = "Start"
        PreferencesManager.saveValue("preferences_app_state", "open")

        // < 0, counter is probably accumulating too many starts, so reset it.
        if (++_activityStarted < 0) {
            _activityStarted = 1
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // < 0, counter is probably accumulating too many stops, so reset it.
        if (++_activityStopped < 0) {
            _activityStopped = 1
        }

        // When stops catch up with starts, every started activity has stopped; "Stop" recorded
        // here is what onTrimMemory checks for.
        if (_activityStopped >= _activityStarted) {
            stateOfLifeCycle = "Stop"
            if (PreferencesManager.getSavedValue("preferences_app_state", "") != "closed") {
                PreferencesManager.saveValue("preferences_app_state", "closed")
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        wasInBackground = false
        stateOfLifeCycle = "Destroy"
        // The reference is cleared only if this is the activity held, so destroying an older
        // activity does not drop a newer resumed one.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        willStartActivity = false
        stateOfLifeCycle = "Resume"
        // The resumed activity becomes the context returned by getContext.
        currentActivity = activity

        // Slow init runs once, on the first resumed activity whose simple class name is not
        // "SplashActivity", so a splash screen postpones it until the next screen.
        if (!_didSlowInit && activity.javaClass.simpleName != "SplashActivity") {
            _didSlowInit = true
            // Qualified with Companion so the static version runs, including InAppManager.init; an
            // unqualified call here would resolve to the abstract member instead.
            Companion.doSlowInit()
        }

        PreferencesManager.saveValue("preferences_app_state", "open")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Memory trimming counts as leaving the app only when every started activity has already
        // stopped.
        if (stateOfLifeCycle == "Stop") {
            wasInBackground = true
            Log.e("onTrimMemory", "App close")
            PreferencesManager.saveValue("preferences_app_state", "closed")
        }
    }

    companion object {

        /**
         * Set once in onCreate; the delegates below that use `!!` throw NullPointerException if
         * called before that.
         */
        var _instance: BaseApp? = null
            private set
        /**
         * Stops onActivityResumed from triggering slow init a second time, whether it already ran
         * from there or from a direct companion call.
         */
        protected var _didSlowInit = false
        /**
         * Replaced by buildResources whenever getLocalizedString has to build a string instead of
         * returning a cached one.
         */
        protected var _localizedResources: Resources? = null
        /**
         * Taken lazily from Locale.getDefault on the first getRealResources call and reused after
         * that, so later changes to the default locale are ignored.
         */
        protected var realLocale: Locale? = null

        var wasInBackground = false
        var willStartActivity = false

        /**
         * Name of the last lifecycle callback handled; onTrimMemory compares it with "Stop".
         */
        private var stateOfLifeCycle = ""

        private var currentActivity: Activity? = null
        private var _activityPaused: Int = 0
        private var _activityStarted: Int = 0
        private var _activityStopped: Int = 0

        var firstRunSinceClose = true

        // Property forms of the getters below, for callers that read them as properties.
        val context: Context @JvmName("contextProp") get() = getContext()
        val myResources: Resources @JvmName("myResourcesProp") get() = getMyResources()
        val realResources: Resources @JvmName("realResourcesProp") get() = getRealResources()
        val user: BaseUser @JvmName("userProp") get() = getUser()
        val isDebug: Boolean @JvmName("isDebugProp") get() = isDebug()
        val currentSubscription: String @JvmName("currentSubscriptionProp") get() = getCurrentSubscription()

        /**
         * Cache keyed first by the language string from PreferencesManager, then by string
         * resource id; only lookups without arguments are stored, so formatted strings are rebuilt
         * each time.
         */
        private val strings = HashMap<String, SparseArray<String>>()

        /**
         * Unlike most delegates here, this one and initAdNetworks return silently when no instance
         * exists instead of throwing.
         */
        fun initAnalytics(activity: Activity, isSmartTV: Boolean, isMegaFones: Boolean) {
            if (_instance == null) {
                return
            }

            _instance?.initAnalytics(activity, isSmartTV, isMegaFones)
        }

        fun initAdNetworks(activity: Activity, isSmartTV: Boolean, isMegaFones: Boolean) {
            if (_instance == null) {
                return
            }

            _instance?.initAdNetworks(activity, isSmartTV, isMegaFones)
        }

        fun defaultOnlineVersionForLanguage(): Int {
            return _instance!!.defaultOnlineVersionForLanguage()
        }

        fun doSlowInit() {
            if (_instance == null) {
                return
            }

            // Setting the flag here too means a direct call also stops onActivityResumed from
            // repeating the work.
            _didSlowInit = true
            InAppManager.init()

            _instance?.doSlowInit()
        }

        fun logout() {
            _instance!!.logout()
        }

        fun initInApps(): List<String> {
            return _instance!!.initInApps()
        }

        fun isDebug(): Boolean {
            return _instance!!.isDebug()
        }

        fun purchaseIsConsumable(purchaseSku: String): Boolean {
            return _instance!!.purchaseIsConsumable(purchaseSku)
        }

        fun isSubscription(purchaseSku: String): Boolean {
            return _instance!!.isSubscription(purchaseSku)
        }

        fun initSounds(soundIds: HashMap<String, Int>, soundPool: SoundPool) {
            return _instance!!.initSounds(soundIds, soundPool)
        }

        fun gameMusic(): Int {
            return _instance!!.gameMusic()
        }

        fun getCurrentSubscription(): String {
            return _instance!!.currentSubscription
        }

        fun subscriptionPeriod(sku: String): Int {
            return _instance!!.subscriptionPeriod(sku)
        }

        fun subscriptionType(sku: String): String {
            return _instance!!.subscriptionType(sku)
        }

        fun supportedLanguages(): ArrayList<String> {
            return _instance!!.supportedLanguages()
        }

        fun stringForName(stringName: String): String {
            return _instance!!.stringForName(stringName)
        }

        fun getUser(): BaseUser {
            return _instance!!.baseUser()
        }

        fun getMyResources(): Resources {
            return _instance!!.resources
        }

        fun getContext(): Context {
            // Prefers the last resumed activity; before any resume, or once it is destroyed, it
            // falls back to the application's base context.
            return if (currentActivity == null) _instance!!.baseContext else currentActivity as Context
        }

        /**
         * Looks up the string resource by name in the app package; identifier 0 means no such
         * string, which is reported to analytics and answered with missingString formatted with
         * the key, dropping both arguments.
         */
        fun getLocalizedString(stringKey: String, firstArg: String?, secondArg: String?): String {
            val resources = _instance!!.resources
            val identifier = resources.getIdentifier(stringKey, "string", _instance!!.packageName)
            if (identifier == 0) {
                WMAnalyticsManager.sendEvent("Missing String", PreferencesManager.getLanguageShort(), stringKey)
                return getLocalizedString(R.string.missingString, stringKey)
            }
            return getLocalizedString(identifier, firstArg, secondArg)
        }

        /**
         * A cache hit is served only when there are no arguments; otherwise resources for the
         * current language are rebuilt and the string fetched and, if argument-free, cached. Empty
         * results become missingTranslation with the resource entry name, and any exception yields
         * "". Example: the first call for "pt_PT" creates its map, builds resources and caches the
         * text; a repeat call returns it straight from the cache.
         */
        fun getLocalizedString(@StringRes stringId: Int, firstArg: String? = null, secondArg: String? = null): String {
            try {
                val key = PreferencesManager.language
                if (!strings.containsKey(key)) {
                    // A language seen for the first time gets an empty map here and falls through
                    // to build and fetch.
                    strings[key] = SparseArray()
                } else if (firstArg == null && strings[key]?.get(stringId, null) != null) {
                    val cached = strings[key]?.get(stringId)
                    return if (Utils.isEmpty(cached)) {
                        getLocalizedString(R.string.missingTranslation, getMyResources().getResourceEntryName(stringId))
                    } else {
                        cached!!
                    }
                }
                // A new Resources is created on every lookup that reaches this point, not just
                // once per language.
                buildResources(key)
                if (firstArg == null) {
                    val localized = _localizedResources!!.getString(stringId)
                    strings[key]?.put(stringId, localized)
                    return if (Utils.isEmpty(localized)) {
                        getLocalizedString(R.string.missingTranslation, getMyResources().getResourceEntryName(stringId))
                    } else {
                        localized
                    }
                } else if (secondArg == null) {
                    // The array is spread into getString's vararg format arguments.
                    val localized = _localizedResources!!.getString(stringId, *arrayOf<Any>(firstArg))
                    return if (Utils.isEmpty(localized)) {
                        getLocalizedString(R.string.missingTranslation, getMyResources().getResourceEntryName(stringId))
                    } else {
                        localized
                    }
                } else {
                    val localized = _localizedResources!!.getString(stringId, *arrayOf(firstArg, secondArg))
                    return if (Utils.isEmpty(localized)) {
                        getLocalizedString(R.string.missingTranslation, getMyResources().getResourceEntryName(stringId))
                    } else {
                        localized
                    }
                }
            } catch (e: Exception) {
                return ""
            }
        }

        /**
         * Returns resources for the device locale captured in realLocale, whatever language the
         * app has selected, built the same way buildResources builds its resources.
         */
        fun getRealResources(): Resources {
            if (realLocale == null) {
                realLocale = Locale.getDefault()
            }
            val resources = getMyResources()
            val assets = resources.assets
            val displayMetrics = resources.displayMetrics
            var localeResources: Resources
            val configuration = Configuration(resources.configuration)
            // API 24 and later use a LocaleList and a configuration context derived from
            // getContext(); older versions set the locale field and construct Resources directly.
            if (Build.VERSION.SDK_INT >= 24) {
                configuration.setLocales(LocaleList(realLocale!!))
                localeResources = getContext().createConfigurationContext(configuration).resources
            } else {
                configuration.locale = realLocale
                localeResources = Resources(assets, displayMetrics, configuration)
            }
            return localeResources
        }

        /**
         * Turns a "language_country" code into a Locale and stores resources for it in
         * _localizedResources. For example, "pt_PT" gives pt/PT; "es" on a device set to es_MX
         * gives es/MX; "es" on an English device gives es with an empty country; null gives en/US.
         */
        private fun buildResources(language: String?) {
            var languageCode: String
            var countryCode: String
            if (language != null) {
                // "language_country", e.g. "pt_PT"
                val split = language.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                languageCode = split[0]
                countryCode = if (split.size > 1) split[1] else ""
                if (countryCode == "" && languageCode == "es" && Locale.getDefault().language.startsWith("es")) {
                    countryCode = Locale.getDefault().country
                }
            } else {
                languageCode = "en"
                countryCode = "US"
            }
            val resources = getMyResources()
            val assets = resources.assets
            val displayMetrics = resources.displayMetrics
            val configuration = Configuration(resources.configuration)
            if (Build.VERSION.SDK_INT >= 24) {
                configuration.setLocales(LocaleList(Locale(languageCode, countryCode)))
                _localizedResources = getContext().createConfigurationContext(configuration).resources
                return
            }
            configuration.locale = Locale(languageCode, countryCode)
            _localizedResources = Resources(assets, displayMetrics, configuration)
        }
    }
}
