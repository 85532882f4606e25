package pt.synotor.walkmebase

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.view.View

import androidx.core.content.ContextCompat

import java.util.Random

import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.managers.strings.StringManager
import pt.synotor.walkmebase.supers.BaseApp
import pt.synotor.walkmebase.utils.Log
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp

/**
 * Formats the number as a long.
 *
 * @see Utils.formatNumber
 */
fun Number.formatNumber(): String = Utils.formatNumber(toLong())

/**
 * Formats the number as points.
 *
 * @param withSmallPoints Passed on to [Utils.formatPoints].
 *
 * @see Utils.formatPoints
 */
fun Number.formatPoints(withSmallPoints: Boolean = true): SpannableString = Utils.formatPoints(toLong(), withSmallPoints)


val String.isEmptyString: Boolean get() = Utils.isEmpty(this)

/**
 * Get a random float between 2 numbers.
 */
fun randomFloat(random: Random, from: Float, to: Float): Float = random.nextFloat() * (to - from) + from

/**
 * Get a random integer between 2 numbers.
 */
fun randomInt(from: Int, to: Int): Int = randomInt(Random(), from, to)

/**
 * Get a random integer between 2 numbers.
 */
fun randomInt(random: Random, from: Int, to: Int): Int {
    // Rounds to the nearest integer, so both ends are reachable with half weight; randomInt(0, 2)
    // yields 0 for values under 0.5, 1 up to 1.5, else 2.
    return Math.rint((random.nextFloat() * (to - from.toFloat()) + from).toDouble()).toFloat().toInt()
}

fun String.resId(type: String): Int {
    // Returns 0 when no resource of this name and type exists in the app package.
    return BaseApp.context.resources.getIdentifier(this, type, BaseApp.context.packageName)
}

fun Int.colorForId(): Int {
    return ContextCompat.getColor(BaseApp.context,this)
}

fun Int.boolForKey(): Boolean {
    return BaseApp.context.resources.getBoolean(this)
}

fun Int.pixelSize(): Float {
    return BaseApp.context.resources.getDimensionPixelSize(this).toFloat()
}

fun String.drawableId(): Int = this.resId("drawable")

fun String.drawable(): Drawable? = this.drawableId().drawable()

fun Int.drawable(): Drawable? {
    var drawable: Drawable? = null
    // Id 0 means no resource, so null is returned without a lookup; lookup failures also yield
    // null.
    if (this != 0) {
        try {
            drawable = ContextCompat.getDrawable(BaseApp.context, this)
        } catch (error: Exception) {
        }

    }
    return drawable
}


/**
 * Returns a localized string value:
 *
 * @return Localized string for this key. If it is missing, the key is logged and an empty string
 * is returned when [missingNoBrackets] is true.
 */
fun String.localize(firstArg: String? = null, secondArg: String? = null, missingNoBrackets: Boolean = false): String {
    val localized = BaseApp.getLocalizedString(this, firstArg, secondArg)
    // Detected by the text prefix, ignoring case, since the lookup returns a placeholder instead
    // of failing.
    if (localized.startsWith("missing string", true)) {
        val error = "FIX!!!!! -> $this + $firstArg + $secondArg"
        Log.e("MissingString", error)
        if (missingNoBrackets) {
            return ""
        }
    }
    return localized
}


fun Int.localize(firstArg: String? = null, secondArg: String? = null): String {
    val localized= BaseApp.getLocalizedString(this, firstArg, secondArg)
    // Unlike the String overload, a missing translation is only logged and its placeholder text is
    // always returned.
    if (localized.startsWith("missing translation", true)) {
        val error = "FIX!!!!! -> $this + $firstArg + $secondArg"
        Log.e("MissingTranslation", error)
    }
    return localized
}


/**
 * Starts a new activity without having to send intent flags.
 *
 * @param activity Class of the activity to be called.
 * @param extras Bundle put into the intent's extras. Pass null for none.
 */
fun <T : Any> Activity.startActivity(activity: Class<T>, extras: Bundle? = null) {
    if (extras == null)
        startActivity(Intent(this, activity))
    else
        startActivity(Intent(this, activity).putExtras(extras))
}


/**
 * Starts a new activity, waiting for a response.
 *
 * You must have an `onActivityResult()` inside the activity so that it may called when it finishes.
 *
 * @param activity Class of the activity to be called.
 * @param requestCode Request code for the result.
 * @param extras Bundle put into the intent's extras. Pass null for none.
 */
fun <T : Any> Activity.startActivityForResult(activity: Class<T>, requestCode: Int, extras: Bundle? = null) {
    if (extras == null)
        startActivityForResult(Intent(this, activity), requestCode)
    else
        startActivityForResult(Intent(this, activity).putExtras(extras), requestCode)
}

fun <T> Array<T>.randomIndex(): Int {
    // Empty and single-element arrays both give 0, so the result is not a valid index for an empty
    // array.
    return if (size == 0 || size == 1) 0 else randomInt(0, size-1)
}

/**
 * Helper method for getting values using the [PreferencesManager].
 * Gets a `Long` using the string as the key.
 *
 * @param defaultValue Default value in case the key doesn't exist.
 */
fun String.getLongValue(defaultValue: Long): Long {
    return PreferencesManager.getSavedValueLongNoEnc(this, defaultValue)
}


fun PopUp.showError(context: Activity, error: String, title: String = "", callback: (view: View) -> Unit = {hide()}) {
    // Shown before its contents are set, so the title, message and button apply to a visible
    // popup.
    this.show(context)
    // An empty title falls back to the localized "error" string; a blank result leaves the title
    // unset.
    val customTitle = if (title == "") StringManager.stringForName("error", true) else title
    if (!customTitle.isBlank()) setTitle(customTitle)
    setMessage(error)
    setButtonTextAndListener(StringManager.stringForName("ok"), callback, 1)
}
