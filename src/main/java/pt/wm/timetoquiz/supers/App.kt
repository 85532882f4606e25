package pt.wm.timetoquiz.supers

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.media.SoundPool
import androidx.room.Room
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.synotor.wmads.WMAdManager
import com.synotor.wmads.networks.WMAdColony
import com.synotor.wmads.networks.WMSuperAd
import com.synotor.wmads.networks.WMUnityAds
import com.synotor.wmads.utils.WMDictionary
import com.synotor.wmanalytics.WMAnalyticsManager
import com.synotor.wmanalytics.trackers.WMGAITracker
import java.util.Calendar
import java.util.Locale
import pt.synotor.walkmebase.interfaces.BaseUser
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.security.ObfuscatedString
import pt.synotor.walkmebase.supers.BaseApp
import pt.synotor.walkmebase.utils.Utils
import pt.wm.timetoquiz.CrashActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.interfaces.APIProviderQuestions
import pt.wm.timetoquiz.api.interfaces.APIProviderUserExtended
import pt.wm.timetoquiz.api.models.IGame
import pt.wm.timetoquiz.api.models.IHistory
import pt.wm.timetoquiz.api.models.IOrder
import pt.wm.timetoquiz.api.models.IQuestionAPI
import pt.wm.timetoquiz.api.models.IQuestionRating
import pt.wm.timetoquiz.apiLanguage
import pt.wm.timetoquiz.managers.LocalPreferencesManager
import pt.wm.timetoquiz.managers.db.DB
import pt.wm.timetoquiz.managers.db.UserDB
import pt.wm.timetoquiz.managers.db.models.User
import pt.wm.timetoquiz.managers.gold.GoldInApp

/**
 * The application: builds the two databases, loads the current user and hands the API layer its
 * settings before the first activity starts.
 */
class App : BaseApp() {

    override fun securityKey(): String {
        return ObfuscatedString()
            .T().q()._9().dot().w().m().dash().A().p()._7()
            .pound().k().Z()._2().exclamation().v().R().toString()
    }

    override fun extraOnCreateInits() {
        // This application instance builds its own databases and loads its own user.
        _db = null
        _userDB = null
        _user = null
        // Records the device locale before any language preference is applied.
        PreferencesManager.doInit()
        // Every API class reads the provider when it is first built, so it is set before any
        // activity can start an update or a sync.
        GlobalAPI.apiProvider = AppAPIProvider
        // Avatar-maker photos (User.setImageToImageView passes their field object) are drawn by the avatar maker.
        pt.synotor.walkmebase.views.extended.LetterImageView.setAvatarDrawing { json, canvas ->
            pt.wm.timetoquiz.managers.AvatarMaker.drawAvatar(json as org.json.JSONObject, canvas) }
        // An uncaught exception opens the crash screen.
        CaocConfig.Builder.create().errorActivity(CrashActivity::class.java).apply()
        CustomActivityOnCrash.install(this)
        // Loads (or creates) the current user now, so it is ready before the first activity.
        App.user
    }

    override fun extraOnCreateInitsEnd() {
    }

    override fun doSlowInit() {
        // InAppManager is initialised by now; purchases found in the store raise the user's flags.
        App.user.checkPurchases(true)
    }

    override fun isDebug(): Boolean {
        // FLAG_DEBUGGABLE follows the build's debuggable setting.
        return (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * Called by PreferencesManager.logout before the stored user id is reset: the current user
     * becomes a fresh logged-out user, stored under id -1.
     */
    override fun logout() {
        // The account's local rows go (LogoutTask synced them first): a later login to it moves the
        // logged-out rows to its id, which fails while rows under that id remain.
        UserDB().userDao().delete(App.user)
        // deleteAll clears each stats table whole, not just the rows of the user being logged out.
        UserDB().userStatsDao().deleteAll()
        UserDB().userCategoryStatsDao().deleteAll()
        UserDB().userThemeStatsDao().deleteAll()
        UserDB().userQuizStatsDao().deleteAll()
        // The fresh user is stored before it is made current, so App.user never refers to a user
        // without a row.
        val loggedOut = User()
        UserDB().userDao().insert(loggedOut)
        App.user = loggedOut
    }

    override fun initAnalytics(activity: Activity, isSmartTV: Boolean, isMegaFones: Boolean) {
        WMAnalyticsManager.addTracker(WMGAITracker.init(activity))
    }

    override fun initAdNetworks(activity: Activity, isSmartTV: Boolean, isMegaFones: Boolean) {
        WMAdManager.isPremium = PreferencesManager.isPremium
        WMAdManager.isDebug = isDebug()

        // Keys and values pair by position: VideoDefault with UNITY_VIDEO_ZONE and
        // FullScreenDefault with UNITY_FULL_SCREEN_ZONE. Both lists must keep the same order and
        // length.
        val videoZones = WMDictionary.initWithKeysAndValues(
            listOf<Any?>(WMSuperAd.WMAdsLocation.VideoDefault, WMSuperAd.WMAdsLocation.FullScreenDefault),
            listOf<Any?>(UNITY_VIDEO_ZONE, UNITY_FULL_SCREEN_ZONE))
        val unityAds = WMUnityAds.startFullScreenNetwork(activity, UNITY_GAME_ID, videoZones, isDebug())
        val fallbackZones = WMDictionary.initWithKeysAndValues(
            listOf<Any?>(WMSuperAd.WMAdsLocation.VideoDefault),
            listOf<Any?>(AD_COLONY_VIDEO_ZONE))
        val adColony = WMAdColony.startFullScreenNetwork(activity, AD_COLONY_APP_ID, fallbackZones)

        // Unity Ads serves both full-screen and reward videos. AdColony is used only as the
        // reward-video fallback.
        WMAdManager.fullScreenNetworks.add(unityAds)
        WMAdManager.rewardVideosNetworks.add(unityAds)
        WMAdManager.rewardFallbackVideosNetworks.add(adColony)
        WMAdManager.setMode(activity, false, true)
    }

    /**
     * No content version has been downloaded on a fresh install, so any version the server
     * reports is newer.
     */
    override fun defaultOnlineVersionForLanguage(): Int {
        return 0
    }

    // The game sells no subscriptions
    override fun isSubscription(sku: String): Boolean {
        return false
    }

    override val currentSubscription: String
        get() = ""

    override fun subscriptionPeriod(sku: String): Int {
        // A Calendar field constant. No sku here is a subscription.
        return Calendar.MONTH
    }

    override fun subscriptionType(sku: String): String {
        return ""
    }

    /**
     * Gold bundles are bought again and again; the packs and ad removal are owned once.
     */
    override fun purchaseIsConsumable(sku: String): Boolean {
        // Any sku not in GoldInApp, such as the no-ads sku, is not consumable. So ad removal, like
        // the two packs, is owned once.
        return GoldInApp.values().any { it.sku == sku && it != GoldInApp.STARTER_PACK && it != GoldInApp.PREMIUM_PACK }
    }

    override fun initInApps(): List<String> {
        val skus = GoldInApp.values().map { it.sku }.toMutableList()
        skus.add(R.string.inAppNoAdsSku.localize())
        // distinct keeps each sku once, even if the no-ads sku or two GoldInApp entries share a
        // value.
        return skus.distinct()
    }

    override fun gameMusic(): Int {
        // Returns 0 when there is no raw resource named game_music.
        return resources.getIdentifier(GAME_MUSIC, "raw", packageName)
    }

    override fun baseUser(): BaseUser {
        return App.user
    }

    override fun supportedLanguages(): ArrayList<String> {
        return ArrayList(LocalPreferencesManager.SUPPORTED_LANGUAGES)
    }

    /**
     * Each sound key is loaded from the raw resource of the same name in lower snake case
     * ("winGold" and "WIN_GOLD" both from raw/win_gold, "lifeline5050" from raw/lifeline_5050);
     * keys without a resource are left out.
     */
    override fun initSounds(soundIds: HashMap<String, Int>, soundPool: SoundPool) {
        for (key in SOUNDS) {
            // Only a lowercase letter followed by an uppercase letter or a digit gains an
            // underscore. For example, "popUpPodium" becomes "pop_up_podium" and
            // "lifelineDoubleChange" becomes "lifeline_double_change".
            val name = key.replace(Regex("([a-z])([A-Z0-9])"), "$1_$2").lowercase(Locale.ENGLISH)
            val resId = resources.getIdentifier(name, "raw", packageName)
            // getIdentifier returns 0 when no raw resource has that name. That key is then absent
            // from soundIds.
            if (resId != 0) {
                soundIds[key] = soundPool.load(this, resId, 1)
            }
        }
    }

    companion object {

        private const val PRODUCTION_API_URL = "https://api.service.example"
        private const val UNITY_GAME_ID = "ttq-unity-game"
        private const val UNITY_VIDEO_ZONE = "rewardedVideo"
        private const val UNITY_FULL_SCREEN_ZONE = "video"
        private const val AD_COLONY_APP_ID = "ttq-adcolony-app"
        private const val AD_COLONY_VIDEO_ZONE = "ttq-adcolony-rewarded"
        private const val GAME_MUSIC = "game_music"

        private val SOUNDS = listOf(
            "click", "winGold", "WIN_GOLD", "usedGold", "countdown", "timeEnded", "lifelineDoubleChange",
            "lifeline5050", "lifelinePoll", "greatExcellent", "correctAnswer", "wrongAnswer", "extraLife",
            "finalScreen", "start", "bonusRound", "doublePoints", "popUpPodium"
        )

        /**
         * The server base URL: the JVM property timetoquiz.apiUrl when set (tests and the start
         * point it at the stand-in game server), otherwise production.
         */
        internal val apiUrl: String
            get() = System.getProperty("timetoquiz.apiUrl") ?: PRODUCTION_API_URL

        private var _db: DB? = null
        private var _userDB: UserDB? = null
        private var _user: User? = null

        /**
         * The current user: the stored user of PreferencesManager.userId, else a logged-out user
         * (id -1), stored on first use.
         */
        var user: User
            /**
             * Renamed on the JVM because the getter would otherwise clash with getUser(), which
             * has the same signature.
             */
            @JvmName("currentUser")
            @Synchronized
            get() {
                // Both accessors lock the companion, so two first reads from different threads
                // never both create and insert a logged-out user.
                if (_user == null) {
                    // An id with no stored row, such as after the user database was wiped, falls
                    // through to a new logged-out user.
                    var loaded = UserDB().userDao().getUser(PreferencesManager.userId)
                    if (loaded == null) {
                        loaded = User()
                        // The new user is stored before it becomes current, so later lookups by
                        // its id find a row.
                        UserDB().userDao().insert(loaded)
                    }
                    _user = loaded
                }
                return _user!!
            }
            @Synchronized
            set(value) {
                // Only the in-memory user changes. Callers store the new user themselves, as
                // logout does before assigning it.
                _user = value
            }

        fun getUser(): User {
            return user
        }

        @Synchronized
        fun DB(): DB {
            if (_db == null) {
                // Built once on first call. BaseApp._instance must already be set, or the !!
                // throws. Main-thread queries are allowed because the user getter runs during
                // onCreate.
                _db = Room.databaseBuilder(BaseApp._instance!!.applicationContext, DB::class.java, "timetoquiz_content.db")
                    .allowMainThreadQueries()
                    .build()
            }
            return _db!!
        }

        @Synchronized
        fun UserDB(): UserDB {
            if (_userDB == null) {
                // Room's destructive fallback wipes and recreates the user database when its
                // schema version changes without a migration. The getter above then starts a fresh
                // logged-out user.
                _userDB = Room.databaseBuilder(BaseApp._instance!!.applicationContext, UserDB::class.java, "timetoquiz_user.db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return _userDB!!
        }
    }
}

/**
 * The settings the API layer reads from the app. A separate object because APIProvider.isDebug and
 * BaseApp.isDebug() would share one JVM signature on App.
 */
object AppAPIProvider : APIProviderQuestions, APIProviderUserExtended {

    override val apiUrl: String
        get() = App.apiUrl

    override val apiVersion: String
        get() = "v1"

    override val apiKey: String
        get() = "ttq-android"

    override val apiAppName: String
        get() = "TimeToQuiz"

    override val language: String
        get() = PreferencesManager.apiLanguage

    override val appPackage: String
        get() = BaseApp._instance!!.packageName

    /**
     * versionName can be null, and then an empty string is sent.
     */
    override val appVersion: String
        get() = BaseApp._instance!!.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: "" }

    override val isDebug: Boolean
        get() = BaseApp.isDebug()

    override val country: String
        get() = PreferencesManager.userCountry

    /**
     * Reading App.user can create and store a logged-out user (id -1) if none is loaded yet.
     */
    override val userId: Long
        get() = App.user.id

    override val hasRoot: Boolean
        get() = Utils.isDeviceRooted()

    override val userName: String
        get() = App.user.name

    override val photo: String
        get() = App.user.photo.toString()

    /**
     * True until a sync completes in this run, so the first sync also sends the question likes.
     */
    override var syncAll: Boolean = true
        /**
         * Only completedSync can clear it, and nothing here sets it back to true.
         */
        private set

    override fun completedSync() {
        syncAll = false
    }

    override val history: List<IHistory>
        get() = App.UserDB().goldHistoryDao().getGoldHistory()

    override val games: List<IGame>
        get() = App.UserDB().gameDao().getAll()

    override val orders: List<IOrder>
        get() = App.UserDB().orderDao().getOrders()

    override val achievements: List<Int>
        get() = App.user.achievements

    /**
     * An empty JSON object, since no extra info is sent.
     */
    override val extraInfo: String
        get() = "{}"

    // No question is rated on this client: nothing implements IQuestionRating.
    override fun questionRatings(): List<IQuestionRating> {
        return emptyList()
    }

    /**
     * The client keeps no question database, so a question is known only by its id.
     */
    override fun getQuestion(questionId: Long): IQuestionAPI {
        return object : IQuestionAPI {
            override var id: Long = questionId
            /**
             * Only the id is known, so the version is 0 and there is no database name.
             */
            override var version: Long = 0
            override var db: String? = null
        }
    }
}
