package pt.synotor.walkmebase

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.util.Random

// Top-level forms of the extensions in AExtensions.kt, for callers written in that shape. They
// live in their own file because each compiles to the same JVM signature as the extension it
// forwards to.

fun localize(@StringRes id: Int, firstArg: String? = null, secondArg: String? = null): String = id.localize(firstArg, secondArg)

/**
 * missingNoBrackets is passed on unchanged.
 */
fun localize(key: String, firstArg: String? = null, secondArg: String? = null, missingNoBrackets: Boolean = false): String =
    key.localize(firstArg, secondArg, missingNoBrackets)

fun formatNumber(number: Number): String = number.formatNumber()

/**
 * Small points are on unless false is passed.
 */
fun formatPoints(number: Number, withSmallPoints: Boolean = true): SpannableString = number.formatPoints(withSmallPoints)

fun colorForId(@ColorRes id: Int): Int = id.colorForId()

fun resId(name: String, type: String): Int = name.resId(type)

fun drawable(@DrawableRes id: Int): Drawable? = id.drawable()

fun drawable(name: String): Drawable? = name.drawable()

fun drawableId(name: String): Int = name.drawableId()

fun pixelSize(@DimenRes id: Int): Float = id.pixelSize()

/**
 * Null counts as empty; otherwise the extension property decides.
 */
fun isEmptyString(value: String?): Boolean = value == null || value.isEmptyString

fun getLongValue(key: String, defaultValue: Long): Long = key.getLongValue(defaultValue)

/**
 * Get a random float between 2 numbers.
 */
fun Random.randomFloat(from: Float, to: Float): Float = randomFloat(this, from, to)

/**
 * Starts the activity [T] without having to send intent flags.
 */
inline fun <reified T : Activity> Activity.startActivity(extras: Bundle? = null) = startActivity(T::class.java, extras)
