/*
 * Stores one quiz player's profile as a Room row and joins it to that player's per-category,
 * per-theme and per-quiz statistics, which are fetched on demand and cached in sparse arrays.
 * Stats for the signed-in user (the one whose id matches App.user.id) are read from or inserted
 * into the user database, while other users get blank in-memory stats. Premium state combines
 * stored "yes"/"no" flags with purchases reported by InAppManager. Gold changes pass through a
 * setter that writes GoldHistory entries unless a companion-wide lock or a one-shot app-change
 * flag suppresses them. The whole object, including cached stats, round-trips through toJSON and
 * fromJSON.
 */
package pt.wm.timetoquiz.managers.db.models

import android.content.Context
import android.util.SparseArray
import android.widget.TextView
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONStringer
import pt.synotor.walkmebase.formatPoints
import pt.synotor.walkmebase.interfaces.BaseUser
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.inapp.InAppManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.extended.LetterImageView
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.api.nodes.user.sync.SyncStat
import pt.wm.timetoquiz.supers.App

@Entity(tableName = "user")
class User : BaseUser {

    /**
     * Starts at -1 until a real id is assigned, for example through updateId.
     */
    @PrimaryKey
    override var id = -1L
    var name = ""
    var authType = ""
        get() = field
    var authPicture = ""
        get() {
            // Every read upgrades http to https in the returned value, and the stored field keeps
            // its original text.
            val ret = field.replace("http:", "https:")
            // Only Graph-style URLs without a token get one appended; the separator is "&" when a
            // query string already exists and "?" otherwise.
            return if (ret.contains("graph.facebook") && !ret.contains("access_token")) {
                var extra = "?"
                if (ret.contains("?"))
                    extra = "&"
                ret + extra + "access_token=YOUR_FACEBOOK_APP_ID|YOUR_FACEBOOK_APP_SECRET"
            } else
                ret
        }
    var authId = ""
        get() = field
    var email = ""
        get() = field
    // Waits for any concurrent change and records the difference in the gold history unless locked
    var goldBars = 0L
        @Synchronized
        set(goldBars) {
            // Busy-waits in 10 ms steps while another assignment has the change flag set.
            while (isChanging) {
                synchronized(isChanging) {
                    Thread.sleep(10)
                }
            }

            isChanging = true
            // A pending app-change flag skips history for exactly one assignment and is cleared
            // here.
            if (isAppChange) {
                isAppChange = false
            } else if (!Companion.lockHistory && field > goldBars) {
                GoldHistory.create(id, field, goldBars)
            } else if (!Companion.lockHistory && field < goldBars) {
                GoldHistory.create(id, field, goldBars)
            }
            // The new value is stored whether or not history was written.
            field = goldBars
            isChanging = false
        }
    var photo: JSONObject = JSONObject("{}")
        get() {
            if (!field.has("type")) {
                field.put("type", "none")
                field.put("value", "")
            }
            return field
        }
    override var premium = "no"
        get() = field
    var boughtVipPack = "no"
    var boughtStarterPack = "no"
    /**
     * Language and country default to the stored preferences when the object is created, and
     * fromJSON overwrites them.
     */
    var language = PreferencesManager.languageShort
        get() = field
    var country = PreferencesManager.getDefaultCountry()
        get() = field
    var customAvatar: JSONObject? = null
    var status = "active"
        get() = field
    @Ignore
    private var _userStats: UserStats? = null
    @Ignore
    private val _categoryStats = SparseArray<UserCategoryStats>()
    @Ignore
    private val _themeStats = SparseArray<UserThemeStats>()
    @Ignore
    private val _quizStats = SparseArray<UserQuizStats>()
    var achievements = mutableListOf<Int>()
        get() = field

    @Ignore
    private var isAppChange = false
    @Ignore
    private var isChanging = false

    fun setAppChange(isAppChange: Boolean) {
        this.isAppChange = isAppChange
    }

    /**
     * True if the stored premium flag is "yes"; otherwise only the signed-in user can qualify, by
     * owning the no-ads, starter-pack or premium-pack product.
     */
    fun isPremiumBool(): Boolean {
        if (premium == "yes") {
            return true
        }

        if (id != App.user.id) {
            return false
        }

        return InAppManager.hasInApp(localize(R.string.inAppNoAdsSku)) || InAppManager.hasInApp(
            localize(
                R.string.inAppStarterPackSku
            )
        ) || InAppManager.hasInApp(localize(R.string.inAppPremiumPackSku))
    }

    fun isVip(): Boolean {
        // && binds tighter than ||, so the purchase check applies only when this is the signed-in
        // user.
        return boughtVipPack == "yes" || id == App.user.id && InAppManager.hasInApp(localize(R.string.inAppPremiumPackSku))
    }

    val hasStarterPack: Boolean
        get() {
            if (boughtStarterPack == "yes")
                return true

            return if (id != App.user.id)
                false
            else (InAppManager.hasInApp(localize(R.string.inAppNoAdsSku)) || InAppManager.hasInApp(
                localize(R.string.inAppStarterPackSku)
            ) || InAppManager.hasInApp(localize(R.string.inAppPremiumPackSku)))
        }

    /**
     * Computed once: other users get an empty UserStats, and the signed-in user first has a row
     * guaranteed by buildAggregate and then has it read back.
     */
    fun getStats(): UserStats {
        if (_userStats == null) {
            _userStats = if (id != App.user.id) {
                UserStats()
            } else {
                buildAggregate()
                App.UserDB().userStatsDao().getStat(id)
            }
        }
        return _userStats!!
    }

    /**
     * Any status other than these two, including the default "active", allows sending.
     */
    fun canSendQuizzes(): Boolean {
        return status != "banned" && status != "quizBan"
    }

    /**
     * Cached per id: the first call for the signed-in user loads the row or inserts a fresh one,
     * and for anyone else creates an unsaved object; later calls return the same instance.
     */
    fun categoryStats(categoryId: Long): UserCategoryStats {
        val intId = categoryId.toInt()
        if (_categoryStats.get(intId) == null) {
            var stats: UserCategoryStats?
            if (App.user.id == id) {
                stats = App.UserDB().userCategoryStatsDao().getStat(id, categoryId)
                if (stats == null) {
                    stats = UserCategoryStats()
                    stats.categoryId = categoryId
                    stats.userId = id
                    App.UserDB().userCategoryStatsDao().insert(stats)
                }
            } else {
                stats = UserCategoryStats()
                stats.categoryId = categoryId
                stats.userId = id
            }
            // Caching here means later edits to the returned object are seen by toJSON and
            // updateId.
            _categoryStats.put(intId, stats)
        }
        return _categoryStats.get(intId)
    }

    /**
     * Follows the same load-or-insert and caching pattern as categoryStats, for theme ids.
     */
    fun themeStats(themeId: Long): UserThemeStats {
        val intId = themeId.toInt()
        if (_themeStats.get(intId) == null) {
            var stats: UserThemeStats?
            if (App.user.id == id) {
                stats = App.UserDB().userThemeStatsDao().getStat(id, themeId)
                if (stats == null) {
                    stats = UserThemeStats()
                    stats.themeId = themeId
                    stats.userId = id
                    App.UserDB().userThemeStatsDao().insert(stats)
                }
            } else {
                stats = UserThemeStats()
                stats.themeId = themeId
                stats.userId = id
            }
            _themeStats.put(intId, stats)
        }
        return _themeStats.get(intId)
    }

    /**
     * Follows the same load-or-insert and caching pattern as categoryStats, for quiz ids.
     */
    fun quizStats(quizId: Long): UserQuizStats {
        val intId = quizId.toInt()
        if (_quizStats.get(intId) == null) {
            var stats: UserQuizStats?
            if (App.user.id == id) {
                stats = App.UserDB().userQuizStatsDao().getStat(id, quizId)
                if (stats == null) {
                    stats = UserQuizStats()
                    stats.quizId = quizId
                    stats.userId = id
                    App.UserDB().userQuizStatsDao().insert(stats)
                }
            } else {
                stats = UserQuizStats()
                stats.quizId = quizId
                stats.userId = id
            }
            _quizStats.put(intId, stats)
        }
        return _quizStats.get(intId)
    }

    /**
     * Does nothing for other users; for the signed-in user it inserts an empty UserStats row with
     * this id when none exists, so the read in getStats finds one.
     */
    fun buildAggregate() {
        if (id != App.user.id)
            return

        var stats = App.UserDB().userStatsDao().getStat(id)
        if (stats == null) {
            stats = UserStats()
            stats.userId = id
            App.UserDB().userStatsDao().insert(stats)
        }
    }

    /**
     * Clears all three purchase flags and saves the row; purchases InAppManager still reports keep
     * affecting the checks that query it.
     */
    override fun consumeInApps() {
        premium = "no"
        boughtVipPack = premium
        boughtStarterPack = premium
        update()
    }

    override fun extraPremiumChecks(): Boolean {
        // True for any stored flag or any of the three owned products, whichever user this is,
        // because the trailing hasInApp calls are not limited to the signed-in user.
        return isPremiumBool() || isVip() || hasStarterPack || InAppManager.hasInApp(
            localize(
                R.string.inAppPremiumPackSku
            )
        )
                || InAppManager.hasInApp(localize(R.string.inAppStarterPackSku))
                || InAppManager.hasInApp(localize(R.string.inAppNoAdsSku))
    }

    /**
     * Writes every column of this object to its row in the user database.
     */
    fun update() {
        App.UserDB().userDao().update(this)
    }

    /**
     * Moves the signed-in user's data to a new id. The order matters: the user row and App.user.id
     * change first, then each DAO's login receives the new id, and then the cached stats are
     * re-saved with it.
     */
    fun updateId(newId: Long) {
        // The weekly score is saved and set to 0 for the duration of the move, then restored on
        // the last line.
        val weekScore = PreferencesManager.scoreForWeek()
        PreferencesManager.setTotalPointsWeek(0)

        App.UserDB().userDao().updateId(newId, id)
        App.user.id = newId
        App.UserDB().userStatsDao().login(newId)
        App.UserDB().userThemeStatsDao().login(newId)
        App.UserDB().userQuizStatsDao().login(newId)
        App.UserDB().userCategoryStatsDao().login(newId)
        // getStats may load or build the aggregate row here if it was not cached yet.
        getStats().userId = newId
        getStats().update()
        // Only stats already cached in memory are re-saved here; rows never loaded are left to the
        // DAO login calls.
        for (i in 0 until _categoryStats.size()) {
            if (_categoryStats.valueAt(i) == null)
                continue
            _categoryStats.valueAt(i)!!.userId = newId
            _categoryStats.valueAt(i)!!.update()
        }
        for (i in 0 until _themeStats.size()) {
            if (_themeStats.valueAt(i) == null)
                continue
            _themeStats.valueAt(i)!!.userId = newId
            _themeStats.valueAt(i)!!.update()
        }
        for (i in 0 until _quizStats.size()) {
            if (_quizStats.valueAt(i) == null)
                continue
            _quizStats.valueAt(i)!!.userId = newId
            _quizStats.valueAt(i)!!.update()
        }

        App.UserDB().gameDao().login(newId)
        App.UserDB().orderDao().login(newId)

        PreferencesManager.setTotalPointsWeek(weekScore)
    }

    /**
     * Negative amounts play the spent-gold sound. The setter's own history entry is suppressed so
     * that the single entry written here can carry the promo code and comment.
     */
    fun addGold(amount: Long, promoCode: String = "", comment: String = "") {
        if (amount < 0)
            MediaUtils.play("usedGold")

        // Sets the companion-wide lock, so while it is held any User's goldBars setter skips its
        // history entry.
        lockHistory = true
        val oldGold = goldBars
        goldBars = goldBars + amount
        GoldHistory.create(id, oldGold, goldBars, promoCode, comment)
        lockHistory = false

        // Changes to goldBars stay in memory until this row write.
        update()
    }

    val currentLevelPoints: Long
        get() = getStats().score + getStats().games * 100

    val currentLevel: Long
        get() = Companion.getLevelForPoints(getStats().score, getStats().games)

    fun getAvatarType(): String {
        // Reading photo already puts "type" in place, so this returns "none" rather than "" for a
        // photo without one.
        return if (photo.has("type")) photo.getString("type") else ""
    }

    fun getAvatarUrl(): String {
        return photo.optString("value", "")
    }

    /**
     * Fills whichever views are non-null: the name, the score formatted by formatPoints, and the
     * avatar.
     */
    fun setSelfToView(
        context: Context,
        username: TextView? = null,
        points: TextView? = null,
        image: LetterImageView? = null
    ) {

        val isMe = App.user.id == id

        if (username != null) {
            // Shows the localized generic user label instead of the name when this is the
            // signed-in user and no login exists.
            val name = if (isMe && !PreferencesManager.hasLogin())
                localize(R.string.user)
            else
                this.name
            username.text = name
            Utils.calculateNameSize(username, name)
        }

        if (points != null) {
            points.text = formatPoints(getStats().score, false)
        }
        if (image != null) {
            setImageToImageView(id, getAvatarType(), getAvatarUrl(), authPicture, isMe, image)
        }
    }

    fun setImageToImageView(
        userId: Long,
        imageType: String,
        imageValue: String,
        defaultUrl: String,
        isMe: Boolean,
        image: LetterImageView
    ) {
        // Only an "avatarMaker" type with a non-empty value is parsed as avatar JSON; every other
        // case shows the default user drawable.
        if (imageType == "avatarMaker" && imageValue != "") {
            image.setAvatar(JSONObject(imageValue))
        } else {
            image.setImageResource(R.drawable.img_default_user)
        }
    }

    /**
     * Returns false while InAppManager is not ready, and with async set it starts a background
     * retry. Once ready it returns true and copies owned products into the stored flags; it never
     * sets a flag back to "no".
     */
    fun checkPurchases(async: Boolean = false): Boolean {
        if (!InAppManager.isInited() || InAppManager.isIniting() || InAppManager.isConnecting()) {
            if (async)
                asyncCheckPurchases()
            return false
        }
        var updated = false

        if (InAppManager.hasInApp(localize(R.string.inAppPremiumPackSku))) {
            // The premium pack sets both the VIP flag and premium.
            boughtVipPack = "yes"
            premium = "yes"
            updated = true
        }
        if (InAppManager.hasInApp(localize(R.string.inAppStarterPackSku))) {
            boughtStarterPack = "yes"
            premium = "yes"
            updated = true
        }
        if (InAppManager.hasInApp(localize(R.string.inAppNoAdsSku))) {
            premium = "yes"
            updated = true
        }

        if (updated) {
            update()
        }

        return true
    }

    /**
     * Runs on the IO dispatcher and polls checkPurchases every 250 ms until InAppManager is ready
     * and the flags are applied.
     */
    private fun asyncCheckPurchases() {
        GlobalScope.launch(Dispatchers.IO) {
            while (!checkPurchases()) {
                synchronized(this) {
                    try {
                        Thread.sleep(250)
                    } catch (ignored: Exception) {
                    }

                }
            }
        }
    }

    /**
     * Copies synced values into the stats objects. Missing fields leave the old value untouched
     * and unknown types are skipped; the objects come from the getters, so for the signed-in user
     * any missing rows get inserted.
     */
    fun initStatsWith(statList: List<SyncStat>) {
        // populate stats
        for (stat in statList) {
            // Types are matched case-insensitively, so "Quiz" and "QUIZ" both take the quiz
            // branch.
            when (stat.type.lowercase(Locale.ENGLISH)) {
                "global" -> {
                    val uStat = getStats()
                    // The synced numbers are widened to Long and assigned only in memory; saving
                    // them is left to the caller.
                    stat.score?.let { uStat.score = it.toLong() }
                    stat.scoreDay?.let { uStat.scoreDay = it.toLong() }
                    stat.scoreWeek?.let { uStat.scoreWeek = it.toLong() }
                    stat.questionTotal?.let { uStat.questionTotal = it.toLong() }
                    stat.questionCorrect?.let { uStat.questionCorrect = it.toLong() }
                    stat.games?.let { uStat.games = it.toLong() }
                    stat.gamesPerfect?.let { uStat.gamesPerfect = it.toLong() }
                    stat.bestScore?.let { uStat.bestScore = it.toLong() }
                    stat.bestQuestionScore?.let { uStat.bestQuestionScore = it.toLong() }
                    stat.podiumFirstPlace?.let { uStat.podiumFirstPlace = it.toLong() }
                    stat.podiumSecondPlace?.let { uStat.podiumSecondPlace = it.toLong() }
                    stat.podiumThirdPlace?.let { uStat.podiumThirdPlace = it.toLong() }
                }
                "quiz" -> {
                    val uStat = quizStats(stat.objectId)
                    stat.score?.let { uStat.score = it.toLong() }
                    stat.questionTotal?.let { uStat.questionTotal = it.toLong() }
                    stat.questionCorrect?.let { uStat.questionCorrect = it.toLong() }
                    stat.games?.let { uStat.games = it.toLong() }
                    stat.bestScore?.let { uStat.bestScore = it.toLong() }
                    stat.bestQuestionScore?.let { uStat.bestQuestionScore = it.toLong() }
                }
                "category" -> {
                    val uStat = categoryStats(stat.objectId)
                    stat.score?.let { uStat.score = it.toLong() }
                    stat.questionTotal?.let { uStat.questionTotal = it.toLong() }
                    stat.questionCorrect?.let { uStat.questionCorrect = it.toLong() }
                    stat.games?.let { uStat.games = it.toLong() }
                }
                "theme" -> {
                    val uStat = themeStats(stat.objectId)
                    stat.score?.let { uStat.score = it.toLong() }
                    stat.questionTotal?.let { uStat.questionTotal = it.toLong() }
                    stat.questionCorrect?.let { uStat.questionCorrect = it.toLong() }
                    stat.games?.let { uStat.games = it.toLong() }
                }
            }
        }
    }

    // ---------------------------------------------- JSON ------------------------------------------------------------------------------------------
    fun toJSON(): JSONObject {
        // Builds the text with JSONStringer and parses it back into a JSONObject at the end.
        val json =
            JSONStringer().`object`().key("id").value(id).key("name").value(name).key("authType")
                .value(authType)
                .key("authPicture").value(authPicture).key("authId").value(authId).key("email")
                .value(email)
                .key("photo").value(photo).key("premium").value(premium)
                .key("boughtStarterPack").value(boughtStarterPack)
                .key("boughtVipPack").value(boughtVipPack)
                .key("language").value(language).key("country").value(country)
                .key("goldBars").value(goldBars)
                .key("achievements").value(achievements)
                .key("categoryStats").array()
        // Only stats already cached are written, so ids never requested are absent from the
        // output.
        for (i in 0 until _categoryStats.size())
            json.value(_categoryStats.valueAt(i).toJSON())
        json.endArray()
        json.key("themeStats").array()
        for (i in 0 until _themeStats.size())
            json.value(_themeStats.valueAt(i).toJSON())
        json.endArray()
        json.key("quizStats").array()
        for (i in 0 until _quizStats.size())
            json.value(_quizStats.valueAt(i).toJSON())
        json.endArray()
        // customAvatar and userStats are written only when present, matching the optional reads in
        // fromJSON.
        if (customAvatar != null)
            json.key("customAvatar").value(customAvatar)
        if  (_userStats != null)
            json.key("userStats").value(_userStats!!.toJSON())
        json.endObject()
        return JSONObject(json.toString())
    }
    // ---------------------------------------------- JSON ------------------------------------------------------------------------------------------

    companion object {
        /**
         * Shared by every User instance and checked in the goldBars setter.
         */
        private var lockHistory: Boolean = false

        fun setLockHistory(state: Boolean) {
            Companion.lockHistory = state
        }

        /**
         * Rebuilds a User without touching the database. photo and the three stats arrays are read
         * with get methods and so must be present, while other keys fall back to opt defaults.
         */
        fun fromJSON(obj: JSONObject): User {
            val user = User()
            user.id = obj.optLong("id")
            user.name = obj.optString("name")
            user.authType = obj.optString("authType")
            user.authPicture = obj.optString("authPicture")
            user.authId = obj.optString("authId")
            user.email = obj.optString("email")
            user.photo = obj.getJSONObject("photo")
            user.customAvatar = obj.optJSONObject("customAvatar")
            user.premium = obj.optString("premium", "no")
            user.boughtStarterPack = obj.optString("boughtStarterPack", "no")
            user.boughtVipPack = obj.optString("boughtVipPack", "no")
            user.language = obj.optString("language")
            user.country = obj.optString("country")
            // Assigning goldBars here goes through the setter, so a non-zero value can write a
            // GoldHistory entry from the initial 0 unless lockHistory is set.
            user.goldBars = obj.optLong("goldBars")

            if (obj.has("achievements")) {
                // Accepts achievements either as a JSON array or as a string containing one; any
                // other type yields no entries.
                val raw = obj["achievements"]
                val array: JSONArray = when (raw) {
                    is String -> JSONArray(raw)
                    is JSONArray -> raw
                    else -> JSONArray()
                }
                for (i in 0 until array.length()) {
                    user.achievements.add(array.getInt(i))
                }
            }

            var array = obj.getJSONArray("categoryStats")
            var tObj: JSONObject
            var cs: UserCategoryStats
            for (i in 0 until array.length()) {
                tObj = array.getJSONObject(i)
                cs = UserCategoryStats.fromJSON(tObj)
                // Stats are cached under their own ids, so later getter calls return these objects
                // instead of reading the database.
                user._categoryStats.put(cs.categoryId.toInt(), cs)
            }
            array = obj.getJSONArray("themeStats")
            var ts: UserThemeStats
            for (i in 0 until array.length()) {
                tObj = array.getJSONObject(i)
                ts = UserThemeStats.fromJSON(tObj)
                user._themeStats.put(ts.themeId.toInt(), ts)
            }
            array = obj.getJSONArray("quizStats")
            var qs: UserQuizStats
            for (i in 0 until array.length()) {
                tObj = array.getJSONObject(i)
                qs = UserQuizStats.fromJSON(tObj)
                user._quizStats.put(qs.quizId.toInt(), qs)
            }
            if  (obj.has("userStats")) {
                tObj = obj.getJSONObject("userStats")
                user._userStats = UserStats.fromJSON(tObj)
            }

            return user
        }

        /**
         * Cubic curve plus 10000 per level above the first: level 1 needs 0, level 2 needs 10072,
         * level 3 needs 20156.
         */
        fun pointsForLevel(level: Long): Long {
            val numI = level.toDouble()
            val num = ((((0.1 * numI) + 1.0) * 10.0) * ((numI * numI * numI) - (6.0 * numI * numI) + (17.0 * numI) - 12.0)) + (10000.0 * (numI - 1))
            return num.toLong()
        }

        /**
         * Steps through level thresholds until one reaches the total. For 15000 points: thresholds
         * 0 and 10072 are passed, 20156 stops the loop with level at 4, and 4 minus 2 gives level
         * 2.
         */
        fun getLevelForPoints(rawScore: Long, rawGames: Long): Long {
            val numPoints = rawScore + (rawGames * 100)
            var level = 1L

            var levelPoints = 0L
            // A total of 0 never enters the loop, leaving level at 1, and the clamp below keeps it
            // there.
            while (levelPoints < numPoints) {
                levelPoints = pointsForLevel(level)
                level++
            }

            // The loop ends one step past the threshold that stopped it, and that threshold
            // already belongs to the next level, so 2 is subtracted.
            level -= 2
            if (level < 1) {
                level = 1L
            }

            return level
        }

        /**
         * Same rule as the instance method: an "avatarMaker" type with a value gets the parsed
         * avatar, otherwise the default drawable is shown.
         */
        fun setImageToImageView(
            userId: Long,
            imageType: String,
            imageValue: String,
            defaultUrl: String,
            isMe: Boolean,
            image: LetterImageView
        ) {
            if (imageType == "avatarMaker" && imageValue != "") {
                image.setAvatar(JSONObject(imageValue))
            } else {
                image.setImageResource(R.drawable.img_default_user)
            }
        }
    }
}
