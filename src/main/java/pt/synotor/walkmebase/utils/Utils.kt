/*
 * Provides app-wide helpers for text formatting, screen-reader and root detection, text fitting in
 * a TextView, keyboard hiding, URL opening, time formatting, bitmap colour swapping and delayed
 * main-thread work. The helpers are mostly independent and share only the regex, the constants and
 * the preference keys in the object. Root detection keeps its state in PreferencesManager under
 * two keys: isDeviceRooted writes the check time before the result, and shouldCheckRoot reads that
 * time back. The accessibility and second keyboard helpers use BaseApp.context, so they need the
 * application context to be set before they are called. calculateNameSize may call itself again
 * after layout, so what it finally shows is decided asynchronously.
 */
package pt.synotor.walkmebase.utils

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.widget.TextViewCompat

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.supers.BaseApp

/**
 * Holds no mutable state besides the regex fields, so calls from any thread that already owns the
 * view or context are independent of each other.
 */
object Utils {

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    //Formats
    private var whitespace_chars = "" +
            "\\u0009" + // CHARACTER TABULATION
            "\\u000A" + // LINE FEED (LF)
            "\\u000B" + // LINE TABULATION
            "\\u000C" + // FORM FEED (FF)
            "\\u000D" + // CARRIAGE RETURN (CR)
            "\\u0020" + // SPACE
            "\\u0085" + // NEXT LINE (NEL)
            "\\u00A0" + // NO-BREAK SPACE
            "\\u1680" + // OGHAM SPACE MARK
            "\\u180E" + // MONGOLIAN VOWEL SEPARATOR
            "\\u2000" + // EN QUAD
            "\\u2001" + // EM QUAD
            "\\u2002" + // EN SPACE
            "\\u2003" + // EM SPACE
            "\\u2004" + // THREE-PER-EM SPACE
            "\\u2005" + // FOUR-PER-EM SPACE
            "\\u2006" + // SIX-PER-EM SPACE
            "\\u2007" + // FIGURE SPACE
            "\\u2008" + // PUNCTUATION SPACE
            "\\u2009" + // THIN SPACE
            "\\u200A" + // HAIR SPACE
            "\\u2028" + // LINE SEPARATOR
            "\\u2029" + // PARAGRAPH SEPARATOR
            "\\u202F" + // NARROW NO-BREAK SPACE
            "\\u205F" + // MEDIUM MATHEMATICAL SPACE
            "\\u3000"   // IDEOGRAPHIC SPACE
    /**
     * Each doubled backslash in the string above keeps the escape as literal text, so the regex
     * engine turns those escapes into code points when it compiles this character class. replace
     * then removes every match anywhere in a string, not only at its ends.
     */
    private var whitespace_charclass = "[$whitespace_chars]".toRegex()
    //1 week
    private val ROOT_CHECK_DELAY_BETWEEN_CHECKS = 1000 * 60 * 60 * 24 * 7L

    /**
     * These match installed services that declare spoken feedback;
     * isScreenReaderActivePreAndPostAPI14 queries them.
     */
    private val SCREENREADER_INTENT_ACTION = "android.accessibilityservice.AccessibilityService"
    private val SCREENREADER_INTENT_CATEGORY = "android.accessibilityservice.category.FEEDBACK_SPOKEN"

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    //Prefs
    private val ROOT_CHECK_PREFS_LAST_CHECK = "prefs_root_check_last_check"
    /**
     * isDeviceRooted stores the time of the last check here as Long millis and its Boolean result
     * under the next key; shouldCheckRoot reads the time with a default of 0.
     */
    private val ROOT_CHECK_PREFS_LAST_CHECK_RESULT = "prefs_root_check_last_check_result"

    fun isEmpty(value: String?): Boolean {
        // Null, "" and strings made only of listed whitespace all give true, because
        // removeWhiteSpaces maps null to "" before comparing; e.g. a tab plus a no-break space
        // gives true.
        return removeWhiteSpaces(value) == ""
    }

    fun removeWhiteSpaces(value: String?): String {
        // Never returns null; null input becomes "".
        return value?.replace(whitespace_charclass, "") ?: ""
    }

    fun formatNumber(number: Long): String {
        // Concatenating with "" turns the Long into its decimal string before grouping.
        return formatNumber("" + number)
    }

    /**
     * Digits are read from the right and each one is prepended, with a space inserted after every
     * third, so "1234567" becomes "1 234 567" and "123" stays "123".
     */
    fun formatNumber(number: String): String {
        var formattedPoints = ""
        var count = 0
        for (index in number.length - 1 downTo 0) {
            formattedPoints = number[index] + formattedPoints
            count++
            if (count == 3 && index > 0) {
                // The index > 0 guard stops a leading space when the length is a multiple of
                // three: "123456" gives "123 456", not " 123 456".
                formattedPoints = " $formattedPoints"
                count = 0
            }
        }
        return formattedPoints
    }

    fun formatPoints(points: Long, withSmallPoints: Boolean): SpannableString {
        return formatPoints("" + points, withSmallPoints)
    }

    fun formatPoints(points: String, withSmallPoints: Boolean): SpannableString {
        // For 1500 this gives "1 500 pts". indexOf returns 6, so the span covers indexes 6 to 9
        // and only the letters shrink, while the space before them keeps full size.
        val formattedPoints = formatNumber(points) + " pts"
        val suffixStart = formattedPoints.indexOf("pts")
        val spannablePoints = SpannableString(formattedPoints)
        if (withSmallPoints) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the half-size
            // span.
            spannablePoints.setSpan(RelativeSizeSpan(0.5f), suffixStart, formattedPoints.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannablePoints
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    //Accessibility
    fun isVoiceOverActive(): Boolean {
        // Returns true if any of three tests holds: the secure setting names a known service, an
        // enabled spoken-feedback service has the known settings activity, or accessibility is on
        // and a screen reader is found. Any exception gives false.
        try {
            val accessibilityManager = BaseApp.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            val screenReaderActive = accessibilityManager.isEnabled
            // This is evaluated eagerly, so the service query and the running-service scan happen
            // even when the settings test alone would return true.
            val screenReaderPresent = isScreenReaderActivePreAndPostAPI14(BaseApp.context)
            return (isAccessServiceEnabled(BaseApp.context) || accessibilityEnable(BaseApp.context) || (screenReaderActive
                    && screenReaderPresent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun isScreenReaderActivePreAndPostAPI14(context: Context): Boolean {
        try {
            val screenReaderIntent = Intent(SCREENREADER_INTENT_ACTION)
            screenReaderIntent.addCategory(SCREENREADER_INTENT_CATEGORY)
            val screenReaders = context.packageManager.queryIntentServices(
                screenReaderIntent, 0)
            val cr = context.contentResolver

            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Get list of active packages in system
            val services = am.getRunningServices(Integer.MAX_VALUE)
            // Only package names are kept, for the contains check at the fallback. Passing
            // Integer.MAX_VALUE above puts no limit on how many services are listed.
            val runningServices = ArrayList<String>(services.size)
            for (service in services) {
                runningServices.add(service.service.packageName)
            }

            // Only the first screen reader found is checked
            for (screenReader in screenReaders) {
                val info = screenReader.serviceInfo
                val cursor = cr.query(
                    Uri.parse(
                        "content://" + info.packageName + ".providers.StatusProvider"),
                    null, null, null, null)
                var status = 0
                // The cursor is closed on both branches before returning, because the loop always
                // returns in its first pass.
                if (cursor != null && cursor.moveToFirst()) {
                    status = cursor.getInt(0)
                    cursor.close()
                    return status == 1
                } else {
                    cursor?.close()
                    // A package that has any running service counts as active here, whether or not
                    // that service is the screen reader.
                    return runningServices.contains(info.packageName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Matches only enabled spoken-feedback services whose settings activity is the TalkBack one; a
     * service without a settings activity is skipped.
     */
    private fun accessibilityEnable(ctx: Context): Boolean {
        try {
            // Any exception from the system service is treated as no match by the catch below.
            val am = ctx.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            val runningServices = am.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_SPOKEN)
            for (service in runningServices) {
                var settingsActivity: String? = service.settingsActivityName
                if (isEmpty(settingsActivity)) {
                    continue
                }
                if (settingsActivity == "com.android.talkback.TalkBackPreferencesActivity") {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names, and a plain
     * substring search matches either name anywhere in it. Null, meaning the setting was never
     * written, gives false. Unlike the other tests, this one has no try/catch of its own and
     * relies on the caller's.
     */
    private fun isAccessServiceEnabled(context: Context): Boolean {
        val prefString = Settings.Secure.getString(context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)

        return prefString != null && (prefString.contains("com.android.talkback.TalkBackPreferencesActivity")
                || prefString.contains("com.samsung.android.app.talkback.TalkBackService"))
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    //Root
    fun isDeviceRooted(): Boolean {
        // The three tests run at most once per week. In between, the stored result is returned, or
        // false if none was stored. The time is saved before the tests run, so a recheck is
        // postponed a week even if this call does not finish.
        if (shouldCheckRoot()) {
            PreferencesManager.saveValue(ROOT_CHECK_PREFS_LAST_CHECK, System.currentTimeMillis())
            // Short-circuiting means the slowest test, which starts a process, runs only when the
            // two file and tag tests return false.
            val result = checkRootMethod1() || checkRootMethod2() || checkRootMethod3()
            PreferencesManager.saveValue(ROOT_CHECK_PREFS_LAST_CHECK_RESULT, result)
            return result
        } else {
            return PreferencesManager.getSavedValue(ROOT_CHECK_PREFS_LAST_CHECK_RESULT, false)
        }
    }

    private fun shouldCheckRoot(): Boolean {
        val lastRootCheckMillis = PreferencesManager.getSavedValue(ROOT_CHECK_PREFS_LAST_CHECK, 0L)
        // The interval is 1000*60*60*24 = 86,400,000 as an Int, and the trailing 7L makes the last
        // multiplication Long, giving 604,800,000 ms. With nothing stored, 0 plus that is far
        // below the current epoch time, so the first call always runs the tests.
        return lastRootCheckMillis + ROOT_CHECK_DELAY_BETWEEN_CHECKS < System.currentTimeMillis()
    }

    private fun checkRootMethod1(): Boolean {
        val buildTags = Build.TAGS
        // Build.TAGS holds "test-keys" on builds signed with test keys instead of release keys.
        return buildTags != null && buildTags.contains("test-keys")
    }

    private fun checkRootMethod2(): Boolean {
        val paths = arrayOf("/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su")
        // any stops at the first path that exists.
        return paths.any { File(it).exists() }
    }

    private fun checkRootMethod3(): Boolean {
        var process: Process? = null
        try {
            // This runs which su, and any line on stdout means it found the binary. An exec or
            // read failure falls to the catch and gives false, and finally destroys the process on
            // every path.
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val inputStream = process!!.inputStream
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            return bufferedReader.readLine() != null
        } catch (t: Throwable) {
            return false
        } finally {
            process?.destroy()
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    //TextView
    fun calculateNameSize(view: TextView?, text: String?, useLines: Boolean = false, maxSize: Int = 0, shrinkFont: Boolean = false, useSpaces: Boolean = true) {
        // If the view has no width yet, this shows the raw text at once and retries through a
        // global layout listener or a 100 ms post, whichever fires first. The shared
        // wasMethodRecalled flag allows only one of them to recall. A wrap-content view whose
        // parent is already laid out skips the wait, because getTextToDisplay can use the parent's
        // width.
        if(view == null)
            return

        if(view.width == 0){
            if(view.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && view.parent != null && (view.parent as View).width > 0) {
                val displayText = getTextToDisplay(view, text, useLines, maxSize, shrinkFont, useSpaces)
                view.text = displayText
                return
            }

            // Showing the full text first gives layout content to measure, so the view can get a
            // width.
            view.text = text

            var wasMethodRecalled = false
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if(view.width > 0) {
                        // The listener removes itself only once the width is positive. If the post
                        // ran first, the listener still stays registered until then, and when it
                        // fires it just removes itself without recalling.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        if(!wasMethodRecalled){
                            wasMethodRecalled = true
                            calculateNameSize(view, text, useLines, maxSize, shrinkFont, useSpaces)
                        }
                    }
                }
            })

            // If the width is still 0 after 100 ms, the recall lands in this branch again and
            // registers a new listener and post with a fresh flag. Retries therefore repeat every
            // 100 ms until the view has a width.
            view.postDelayed({
                if(!wasMethodRecalled){
                    wasMethodRecalled = true
                    calculateNameSize(view, text, useLines, maxSize, shrinkFont, useSpaces)
                }
            }, 100)
        }else {
            val displayText = getTextToDisplay(view, text, useLines, maxSize, shrinkFont, useSpaces)

            view.text = displayText
        }
    }

    /**
     * The width budget is maxSize if it is positive, else the view's width, or the parent's for
     * wrap-content if wider. Paddings, the left and right compound drawables and their padding are
     * subtracted, the result is multiplied by maxLines if useLines is set, and it is scaled by
     * 0.95 when neither maxSize nor shrinkFont is set. Example: width 500, padding 20+20 and a 24
     * px left drawable with 8 padding give 428, then 406.
     */
    private fun getTextToDisplay(view: TextView, text: String?, useLines: Boolean, maxSize: Int, shrinkFont: Boolean, useSpaces: Boolean): String {
        var displayText = text ?: ""

        var viewWidth = if (maxSize > 0) maxSize else view.width

        //Check Parent Width
        if (maxSize == 0 && view.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && view.parent != null) {
            val parent = view.parent as View

            if (parent.width > viewWidth) {
                viewWidth = parent.width
            }
        }

        //Calculate size using paddings
        var availableWidth = viewWidth - view.paddingLeft - view.paddingRight

        // compoundDrawables is ordered left, top, right, bottom, so indexes 0 and 2 are the side
        // drawables that take horizontal space.
        if (view.compoundDrawables[0] != null) {
            availableWidth -= view.compoundDrawables[0]!!.intrinsicWidth + view.compoundDrawablePadding
        }

        if (view.compoundDrawables[2] != null) {
            availableWidth -= view.compoundDrawables[2]!!.intrinsicWidth + view.compoundDrawablePadding
        }

        if (useLines) {
            availableWidth *= view.maxLines
        }

        if (maxSize <= 0 && !shrinkFont) {
            availableWidth = ((availableWidth * 0.95f).toInt())
        }

        val bounds = Rect()
        val paint = view.paint

        // When useSpaces is set and the text has a space, shrinkFont is ignored; only one of the
        // two strategies ever runs.
        if(useSpaces && displayText.contains(" ")) {
            //Check spaces
            val words = displayText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // "Alpha Beta Gamma" becomes "Alpha Gamma", and then just "Alpha" if that is still as
            // wide as the budget. The dropLastWhile above turns "Alpha " into one word, so such
            // text is returned unchanged.
            if (words.size > 1) {
                displayText = words[0] + " " + words[words.size - 1]

                paint.getTextBounds(displayText, 0, displayText.length, bounds)

                if (bounds.width() >= availableWidth) {
                    displayText = words[0]
                }
            }
        }else if (shrinkFont) {
            // getAutoSizeMaxTextSize returns -1 when auto-size is not configured, so the current
            // paint size is used as the starting point instead.
            var maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(view).toFloat()
            if (maxTextSize == -1f) {
                maxTextSize = paint.textSize
            }

            var maxFontSize = maxTextSize

            // The paint is set to the start size before the first measurement, so a view left
            // shrunk by an earlier call is measured from the maximum again.
            paint.textSize = maxFontSize
            paint.getTextBounds(displayText, 0, displayText.length, bounds)

            // The loop steps down 0.5 px at a time, applying each size to the view and measuring
            // with its paint, until the text fits or the size drops below 1. Going from 40 px to
            // 30 px takes 20 steps. The text itself is not shortened.
            while (bounds.width() >= availableWidth && maxFontSize >= 1) {
                maxFontSize -= 0.5f
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize)
                view.paint.getTextBounds(displayText, 0, displayText.length, bounds)
            }

            Log.e("Font", "F: $maxFontSize")
        }

        return displayText
    }

    /**
     * Hides the soft keyboard of the focused view's window; with no focused view, or one without a
     * window token, nothing happens.
     */
    fun closeKeyboard(activity: Activity) {
        try {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val focusView = activity.currentFocus

            if (focusView?.getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun closeKeyboard(windowToken: IBinder?) {
        // This variant is for callers that hold only a token; it uses the application context, so
        // no Activity is needed.
        if (windowToken == null) {
            return
        }

        try {
            val inputManager = BaseApp.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    //Actions
    fun openUrl(activity: Activity?, url: String?) {
        if (url == null || activity == null)
            return

        val uri: Uri = if (!url.startsWith("http") && !url.startsWith("market:")) {
            Uri.parse("https://$url")
        } else {
            Uri.parse(url)
        }

        try {
            val builder = CustomTabsIntent.Builder()
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(activity, uri)
        } catch (e: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                activity.startActivity(intent)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    //Extra
    fun formatTime(millis: Long, withLineBreak: Boolean = false): String {
        // Each unit is the total in that unit minus what the larger unit already counts. For
        // example, 90,061,000 ms is 1 day, 1 h, 1 min and 1 s, giving "1 " plus the localized day
        // word in upper case, then "01:01:01". Leftover milliseconds are dropped.
        val days = TimeUnit.MILLISECONDS.toDays(millis)
        val hours = TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millis))
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))

        var time = ""

        if(days > 0){
            // withLineBreak puts the day part on its own line above the clock part instead of
            // separating them with a space.
            time += "$days " + (if(days == 1L) "day" else "days").localize().uppercase(Locale.ENGLISH) + (if(withLineBreak) "\n" else " ")
        }
        // Hours appear only when positive, so 125,000 ms gives "02:05". Minutes and seconds are
        // always zero-padded to two digits.
        time += "${if(hours > 0) "${if(hours < 10) "0" else ""}$hours:" else ""}${if(minutes < 10) "0" else ""}$minutes:${if(seconds < 10) "0" else ""}$seconds"
        return time
    }

    /**
     * Mutable bitmaps are changed in place, and immutable ones are copied first. Each pixel's RGB
     * is compared to up to three colours with a tolerance of ±10 per channel, clamped to 0..255,
     * and the first match wins. The main colour maps to newColour, the first alternative to
     * altNewColourToReplace, and the second alternative to newColour.
     */
    fun changePixelColour(bitmap: Bitmap, colourToReplace: Int, altColourToReplace: Int?, altColourToReplace2: Int?, newColour: Int, altNewColourToReplace: Int?): Bitmap {
        val mutableBitmap = if (bitmap.isMutable) bitmap else bitmap.copy(bitmap.config, true)
        val pixels = IntArray(mutableBitmap.height * mutableBitmap.width)
        val pixelsLength = pixels.size
        mutableBitmap.getPixels(pixels, 0, mutableBitmap.width, 0, 0, mutableBitmap.width, mutableBitmap.height)
        // The shifts and masks take the RGB channels and drop alpha, so matching ignores
        // transparency. 0xFF808080 gives 128 per channel, which widens to a range of 118..138.
        val red = colourToReplace shr 16 and 0xFF
        val green = colourToReplace shr 8 and 0xFF
        val blue = colourToReplace and 0xFF

        val hasExtraColor = altColourToReplace != null 

        // A null alternative leaves these channels at 0, but its branch also needs hasExtraColor,
        // so those ranges are never used then.
        val altRed = if(altColourToReplace != null ) (altColourToReplace shr 16 and 0xFF) else 0
        val altGreen = if(altColourToReplace != null ) (altColourToReplace shr 8 and 0xFF) else 0
        val altBlue = if(altColourToReplace != null ) (altColourToReplace and 0xFF) else 0

        // Falling back to colourToReplace still changes nothing when the second alternative is
        // null, because its branch checks for null itself.
        val altColour2 = altColourToReplace2 ?: colourToReplace
        val altRed2 = altColour2 shr 16 and 0xFF
        val altGreen2 = altColour2 shr 8 and 0xFF
        val altBlue2 = altColour2 and 0xFF

        val maxErrorLimit = 10

        // Clamping keeps the ranges in bounds: a channel of 5 gives 0..15, and one of 250 gives
        // 240..255.
        val minRed = if ((red - maxErrorLimit) < 0) 0 else (red - maxErrorLimit)
        val maxRed = if ((red + maxErrorLimit) > 255) 255 else (red + maxErrorLimit)
        val minGreen = if ((green - maxErrorLimit) < 0) 0 else (green - maxErrorLimit)
        val maxGreen = if ((green + maxErrorLimit) > 255) 255 else (green + maxErrorLimit)
        val minBlue = if ((blue - maxErrorLimit) < 0) 0 else (blue - maxErrorLimit)
        val maxBlue = if ((blue + maxErrorLimit) > 255) 255 else (blue + maxErrorLimit)

        val minARed = if ((altRed - maxErrorLimit) < 0) 0 else (altRed - maxErrorLimit)
        val maxARed = if ((altRed + maxErrorLimit) > 255) 255 else (altRed + maxErrorLimit)
        val minAGreen = if ((altGreen - maxErrorLimit) < 0) 0 else (altGreen - maxErrorLimit)
        val maxAGreen = if ((altGreen + maxErrorLimit) > 255) 255 else (altGreen + maxErrorLimit)
        val minABlue = if ((altBlue - maxErrorLimit) < 0) 0 else (altBlue - maxErrorLimit)
        val maxABlue = if ((altBlue + maxErrorLimit) > 255) 255 else (altBlue + maxErrorLimit)

        val minARed2 = if ((altRed2 - maxErrorLimit) < 0) 0 else (altRed2 - maxErrorLimit)
        val maxARed2 = if ((altRed2 + maxErrorLimit) > 255) 255 else (altRed2 + maxErrorLimit)
        val minAGreen2 = if ((altGreen2 - maxErrorLimit) < 0) 0 else (altGreen2 - maxErrorLimit)
        val maxAGreen2 = if ((altGreen2 + maxErrorLimit) > 255) 255 else (altGreen2 + maxErrorLimit)
        val minABlue2 = if ((altBlue2 - maxErrorLimit) < 0) 0 else (altBlue2 - maxErrorLimit)
        val maxABlue2 = if ((altBlue2 + maxErrorLimit) > 255) 255 else (altBlue2 + maxErrorLimit)

        for (index in 0 until pixelsLength) {
            val pixel = pixels[index]

            val r = (pixel shr 16) and 0xff
            val g = (pixel shr 8) and 0xff
            val b = pixel and 0xff

            // A match writes the full ARGB value, so replaced pixels take the new colour's alpha
            // along with its RGB.
            if (((r in minRed..maxRed) && (g in minGreen..maxGreen)) && (b in minBlue..maxBlue)) {
                pixels[index] = newColour
            }else if(hasExtraColor && altNewColourToReplace != null &&
                (r in minARed..maxARed) &&
                (g in minAGreen..maxAGreen) &&
                (b in minABlue..maxABlue)) {
                // This branch also needs altNewColourToReplace, so a first alternative with no
                // replacement leaves matching pixels unchanged unless the third test matches.
                pixels[index] = altNewColourToReplace
            } else if(altColourToReplace2 != null &&
                (r in minARed2..maxARed2) &&
                (g in minAGreen2..maxAGreen2) &&
                (b in minABlue2..maxABlue2)) {
                pixels[index] = newColour
            }
        }
        // The whole buffer is written back, including pixels that did not change.
        mutableBitmap.setPixels(pixels, 0, mutableBitmap.width, 0, 0, mutableBitmap.width, mutableBitmap.height)
        return mutableBitmap
    }

    fun runAfterDelay(millis: Long, block: () -> Unit) {
        // The delay suspends on GlobalScope's default dispatcher instead of blocking a thread, and
        // the block then runs on the main thread. The returned Job is discarded, so callers cannot
        // cancel the call once it has started.
        GlobalScope.launch {
            delay(millis)
            withContext(Dispatchers.Main) {
                block()
            }
        }
    }
}
