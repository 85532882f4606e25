package pt.synotor.consentsdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import com.synotor.wmads.WMAdManager
import com.synotor.wmanalytics.WMAnalyticsManager
import java.util.Locale

/**
 * Asks users in the European Economic Area (plus the UK and Switzerland) once for consent to
 * personalised ads and analytics, keeps the answer, and hands it to the ad and analytics managers
 * on every launch.
 */
object ConsentUtils {

    /**
     * Changing the file name or key forgets every stored answer.
     */
    private const val PREFERENCES_NAME = "pt.synotor.consentsdk"
    private const val PREF_CONSENT_STATUS = "consent_status"

    /**
     * 0 is also what is read back when no answer is stored.
     */
    private const val STATUS_UNKNOWN = 0
    private const val STATUS_PERSONALIZED = 1
    private const val STATUS_NON_PERSONALIZED = 2

    /**
     * Two-letter upper-case country codes; the country read is upper-cased before the lookup.
     */
    private val consentRegions = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
        "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"
    )

    /**
     * Shows the consent dialog (at most [width] x [height] dp) when the user is in a consent region
     * and has not answered yet, or when [forceShow] is set; otherwise applies the stored answer.
     * [onPrivacyPolicy] runs when the user asks to read the privacy policy.
     *
     * @return true when the dialog was shown
     */
    fun checkIfShouldShowConsent(activity: Activity, language: String, width: Int, height: Int, onPrivacyPolicy: () -> Unit, forceShow: Boolean, isDebug: Boolean): Boolean {
        val needsConsent = isInConsentRegion(activity)
        val status = getConsentStatus(activity)

        if (isDebug) {
            Log.i("ConsentUtils", "language: $language, needsConsent: $needsConsent, status: $status")
        }

        // forceShow shows the dialog even outside the regions or after an answer.
        if (forceShow || (needsConsent && status == STATUS_UNKNOWN)) {
            showConsentDialog(activity, width, height, needsConsent, onPrivacyPolicy)
            return true
        }

        // Only a stored "no" turns personalised ads off; no answer outside the regions counts as
        // personalised.
        applyConsent(needsConsent, status != STATUS_NON_PERSONALIZED)
        return false
    }

    private fun showConsentDialog(activity: Activity, width: Int, height: Int, needsConsent: Boolean, onPrivacyPolicy: () -> Unit) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle("Your data, your choice")
            .setMessage("We and our partners use your data to show ads that are relevant to you and to measure how the app is used. " +
                    "You can agree to this, or see ads that are less relevant. You can read how your data is used in our privacy policy.")
            .setCancelable(false)
            .setPositiveButton("Yes, show relevant ads") { _, _ -> saveAnswer(activity, needsConsent, true) }
            .setNegativeButton("No, show less relevant ads") { _, _ -> saveAnswer(activity, needsConsent, false) }
            .setNeutralButton("Privacy policy", null)
            .create()

        // The privacy policy button keeps the dialog open, so the user still has to answer.
        dialog.setOnShowListener {
            // The button exists only once the dialog is shown, hence the show listener.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener { onPrivacyPolicy() }
        }
        dialog.show()

        // The requested dp size is turned into pixels and capped by the screen, e.g. 400 dp at
        // density 2 gives 800 px, cut to 720 on a 720 px screen.
        val density = activity.resources.displayMetrics.density
        val metrics = activity.resources.displayMetrics
        // Set after show() so the size is applied to the shown window.
        dialog.window?.setLayout(
            minOf((width * density).toInt(), metrics.widthPixels),
            minOf((height * density).toInt(), metrics.heightPixels)
        )
    }

    private fun saveAnswer(context: Context, needsConsent: Boolean, personalized: Boolean) {
        // The write finishes in the background; the answer is applied at once either way.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putInt(PREF_CONSENT_STATUS, if (personalized) STATUS_PERSONALIZED else STATUS_NON_PERSONALIZED)
            .apply()
        applyConsent(needsConsent, personalized)
    }

    private fun applyConsent(needsConsent: Boolean, personalized: Boolean) {
        WMAdManager.updateUserConsent(needsConsent, personalized)
        WMAnalyticsManager.updateUserConsent(!personalized, personalized)
    }

    private fun getConsentStatus(context: Context): Int {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(PREF_CONSENT_STATUS, STATUS_UNKNOWN)
    }

    /**
     * The SIM's country decides; without a SIM country the device locale's country is used.
     */
    @SuppressLint("MissingPermission")
    private fun isInConsentRegion(context: Context): Boolean {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val simCountry = try {
            // Any failure reading the SIM country falls back to the locale.
            telephony?.simCountryIso ?: ""
        } catch (e: Exception) {
            ""
        }
        // An empty locale country matches no region, so no consent is asked.
        val country = if (simCountry.isNotEmpty()) simCountry else Locale.getDefault().country
        // English case rules, so the upper-casing does not depend on the device language.
        return consentRegions.contains(country.uppercase(Locale.ENGLISH))
    }
}
