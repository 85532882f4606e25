/*
 * Kotlin extensions that link the shared base library to this app. PreferencesManager gains
 * quiz-specific settings that live in LocalPreferencesManager. RankingSimpleUser gains avatar
 * accessors, view binding and conversion to the stored User model. Utils gains a density bucket
 * name and ranking-time formatting. The avatar accessors all build on avatarJSON, so setSelfToView
 * and toUser see the same placeholder when a ranking entry has no photo.
 */
package pt.wm.timetoquiz

import android.content.Context
import android.widget.TextView
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import pt.synotor.walkmebase.boolForKey
import pt.synotor.walkmebase.formatPoints
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.supers.BaseApp
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.extended.LetterImageView
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingSimpleUser
import pt.wm.timetoquiz.managers.LocalPreferencesManager
import pt.wm.timetoquiz.managers.db.models.User
import pt.wm.timetoquiz.supers.App

/**
 * PreferencesManager does not store the simulation flag, selected quiz or previous level itself;
 * each of these accessors reads or writes LocalPreferencesManager.
 */
val PreferencesManager.isSimulating : Boolean get() = LocalPreferencesManager.isSimulating
fun PreferencesManager.setSimulating(simulating : Boolean) { LocalPreferencesManager.isSimulating = simulating }
fun PreferencesManager.setPreviousLevel(previousLevel : Long) = LocalPreferencesManager.setPreviousLevel(previousLevel)

val PreferencesManager.selectedQuiz : Long get() = LocalPreferencesManager.selectedQuiz
fun PreferencesManager.setSelectedQuiz(selectedQuiz : Long) { LocalPreferencesManager.selectedQuiz = selectedQuiz }

/**
 * The API expects "en" where the stored short language is "us"; any other code passes through
 * unchanged.
 */
val PreferencesManager.apiLanguage : String get() = if(PreferencesManager.languageShort == "us") "en" else PreferencesManager.languageShort

/**
 * Yields an empty string when the avatar JSON has no "type" key.
 */
val RankingSimpleUser.avatarType : String get() = this.avatarJSON.let { if (it.has("type")) it.getString("type") ?: "" else "" }
// Without a photo, a placeholder of type "none" with an empty value is used
val RankingSimpleUser.avatarJSON : JSONObject get() = this.photoToUse ?: JSONObject("{}").apply {
    put("type", "none")
    put("value", "")
}
val RankingSimpleUser.avatarUrl : String get() = this.avatarJSON.optString("value") ?: "{}"

fun RankingSimpleUser.setSelfToView(
        context : Context,
        tvName : TextView? = null,
        tvScore : TextView? = null,
        letterImageView : LetterImageView? = null,
        labelBeforeScore : String? = null
) {
    val userId = App.user.id
    // A ranking entry without an id never counts as the current user.
    val me = this.id != null && userId == this.id

    // The current user without a login is shown under the localized generic "user" label instead
    // of the ranking name.
    tvName?.let { Utils.calculateNameSize(it, if(me && !PreferencesManager.hasLogin()) R.string.user.localize() else this.name) }
    tvScore?.let {
        // A label, when given, replaces the score entirely; a missing score is shown as a
        // formatted 0.
        it.text = labelBeforeScore ?: (this.score ?: 0L).formatPoints(false)
    }

    letterImageView?.let {
        // Only avatar-maker avatars with a non-empty value are drawn; the "none" placeholder and
        // every other type fall back to the default image.
        if(this.avatarType == "avatarMaker" && this.avatarUrl != "") {
            it.setAvatar(this)
        }else{
            it.setImageResource(R.drawable.img_default_user)
        }
    }
}

/**
 * Requires a non-null id, because the !! throws a NullPointerException for an entry without one.
 * Missing text fields become empty strings and missing flags become "no".
 */
fun RankingSimpleUser.toUser() : User {
    val user = User()
    user.id = this.id!!
    user.name = this.name ?: ""
    // Parsing the string again gives the User its own JSONObject rather than the one held by the
    // ranking entry.
    user.photo = JSONObject(this.avatarJSON.toString())
    user.authType = this.authType ?: ""
    user.authPicture = this.authPicture?.replace("http:","https:") ?: ""
    user.boughtVipPack = this.isVip ?: "no"
    user.premium = this.isPremium ?: "no"
    user.achievements = this.achievements?.toMutableList() ?: mutableListOf()
    user.initStatsWith(this.stats ?: listOf())
    return user
}

/**
 * Tablets always report "sw600dp", whatever their density.
 */
val Utils.displayDensity : String get() {
    if(R.bool.isTablet.boolForKey())
        return "sw600dp"

    val density = BaseApp.realResources.displayMetrics.densityDpi

    // Densities from 121 to 160, and anything outside the listed ranges, fall to "mdpi". For
    // example, 160 gives "mdpi" and 400 gives "xxhdpi".
    return when (density) {
        in 0..120  -> "ldpi"
        in 161..240 -> "hdpi"
        in 241..320 -> "xhdpi"
        in 321..480 -> "xxhdpi"
        in 481..640 -> "xxxhdpi"
        else        -> "mdpi"
    }
}

/**
 * The receiver is epoch milliseconds, formatted as a short date in the default locale.
 */
fun Long.displayDateOnly() : String {
    val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
    return dateFormat.format(Date(this))
}

/**
 * Builds "[D day(s) ][HH:]MM:SS", with the day word localized and upper-cased.
 */
fun Utils.formatTimeRanking(durationMillis: Long, newLineDays: Boolean = false) : String {
    var formatStr = ""
    val days = TimeUnit.MILLISECONDS.toDays(durationMillis)
    val hours = (TimeUnit.MILLISECONDS.toHours(durationMillis) - (days * 24))
    // Each unit is the total in that unit minus the whole larger units, so hours stay in 0..23 and
    // minutes and seconds in 0..59. For example, 90061000 ms gives days 1, hours 25-24=1, minutes
    // 1501-1500=1 and seconds 90061-90060=1, which makes "1 DAY 01:01:01" when "day" localizes to
    // itself.
    val minutes = (TimeUnit.MILLISECONDS.toMinutes(durationMillis) - (TimeUnit.MILLISECONDS.toHours(durationMillis) * 60))
    val seconds = (TimeUnit.MILLISECONDS.toSeconds(durationMillis) - (TimeUnit.MILLISECONDS.toMinutes(durationMillis) * 60))

    if (days > 0) {
        formatStr += days.toString()
        formatStr += " "
        formatStr += (if (days == 1L) "day" else "days").localize().uppercase(Locale.ENGLISH)
        // newLineDays puts the clock part on its own line below the days.
        formatStr += if (newLineDays) "\n" else " "
    }

    // The hours part is left out when it is zero, so 65000 ms renders as "01:05".
    if (hours > 0) {
        if (hours < 10)
            formatStr += "0"
        formatStr += hours
        formatStr += ":"
    }

    if (minutes < 10)
        formatStr += "0"
    formatStr += minutes
    formatStr += ":"

    if (seconds < 10)
        formatStr += "0"
    formatStr += seconds

    return formatStr
}

/**
 * Preference key names for the time-trial game's start, end and pause values.
 */
val PreferencesManager.PREF_GAME_TIME_TRIAL_START : String get() = "user_prefs_game_time_trial_start"
val PreferencesManager.PREF_GAME_TIME_TRIAL_END : String get() = "user_prefs_game_time_trial_end"
val PreferencesManager.PREF_GAME_TIME_TRIAL_PAUSE : String get() = "user_prefs_game_time_trial_pause"
