/*
 * Keeps the app's settings in two SharedPreferences files. In the first, saveValue turns each
 * value into text (booleans as "1"/"0"), Base64-encodes it and passes it through
 * WMSecurityManager.encryptString, and getSavedValue reverses those steps and parses the text back
 * using the type of the supplied default. The second file holds plain Long and Boolean flags
 * through the NoEnc methods. The other members are built on these two layers: language resolution
 * (language feeds getLanguageShort, whose result is cached until setLanguage clears it), region
 * and country choices, sound and question toggles, weekly points per user, the login id and a JSON
 * copy of in-app purchases.
 */
package pt.synotor.walkmebase.managers

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.android.billingclient.api.Purchase
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Locale
import kotlin.text.Charsets
import pt.synotor.walkmebase.extended.JSONArray
import pt.synotor.walkmebase.extended.JSONStringer
import pt.synotor.walkmebase.managers.security.WMSecurityManager
import pt.synotor.walkmebase.supers.BaseApp
import pt.synotor.walkmebase.utils.Log
import pt.synotor.walkmebase.utils.Utils

object PreferencesManager {
    /**
     * Both file names end with the package name. A key written through the encrypted methods
     * cannot be read through the NoEnc methods, and the reverse also holds.
     */
    private val PREFERENCES_NAME = "user_prefs_v3_" + BaseApp.context.packageName
    private val PREFERENCES_NAME_DEF = "user_prefs_def_v3_" + BaseApp.context.packageName
    /**
     * Built when the object is first used. The list comes from BaseApp, with a fallback when
     * BaseApp returns an empty list.
     */
    val SUPPORTED_LANGUAGES = buildSupportedLanguages()

    /**
     * Caches getLanguageShort. Null means it must be recomputed. Only setLanguage resets it, so a
     * language saved directly with saveValue, or a changed device locale, is not seen until then.
     */
    private var currentShortLanguage: String? = null
    private val SUPPORTED_LATIN_REGIONS = buildLatinRegions()

    /**
     * Returns a tag such as "de_AT". A saved value with two parts, such as "en_US", is returned
     * unchanged. A single-part value is completed using the device country.
     */
    val language: String
        get() {
            if (SUPPORTED_LANGUAGES.size == 1) {
                // With one supported language the saved value is ignored. A single "pt" becomes
                // "pt_PT"; any other single code is returned as it is.
                return if (SUPPORTED_LANGUAGES[0] == "pt") {
                    "pt_PT"
                } else {
                    SUPPORTED_LANGUAGES[0]
                }
            }

            var lang = getSavedValue("preferences_language", Locale.getDefault().language)

            // Trailing empty parts are dropped, so a value such as "pt_" counts as a single part.
            val langComponents =
                lang.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (langComponents.size < 2) {

                val hasFoundLangInSupported =
                    SUPPORTED_LANGUAGES.any { x -> x.equals(lang, ignoreCase = true) }

                // Exceptions
                if (!hasFoundLangInSupported && lang.equals("pt", ignoreCase = true) && Locale.getDefault().country.equals("br", ignoreCase = true)) { // PT->BR
                    lang = "pt_BR"
                } else if (!hasFoundLangInSupported && lang.equals("el", ignoreCase = true)) { // EL->GR
                    lang = "el_GR"
                } else if (!hasFoundLangInSupported) {
                    // Unsupported languages fall back to English. For example, "ja" on a device
                    // whose country is JP becomes "en_GB", while a device in the US gets "en_US".
                    if (Locale.getDefault().country.equals(
                            "us", ignoreCase = true
                        )
                    ) { // All others -> US or GB based on locale
                        lang = "en_US"
                    } else {
                        lang = "en_GB"
                    }
                } else {
                    // A supported code gets the device country appended. For example, "de" on an
                    // Austrian device becomes "de_AT".
                    lang = lang + "_" + Locale.getDefault().country
                }
            }
            return lang
        }

    val languageShort: String @JvmName("languageShortProp") get() = getLanguageShort()

    fun getLanguageShort(): String {
        if (currentShortLanguage != null) {
            return currentShortLanguage!!
        }

        if (SUPPORTED_LANGUAGES.size == 1) {
            return SUPPORTED_LANGUAGES[0]
        }

        // The special tags map to the short codes "br", "gr" and "us", which the fallback list
        // uses for Brazilian Portuguese and US English.
        var language = language
        if (language.equals("pt_BR", ignoreCase = true)) {
            language = "br"
        } else if (language.equals("el_GR", ignoreCase = true)) {
            language = "gr"
        } else if (language.equals("en_US", ignoreCase = true)) {
            language = "us"
        }

        // Keeps only the part before the underscore. For example, "de_AT" becomes "de".
        val components =
            language.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (components.isNotEmpty()) {
            language = components[0]
        }

        // Any code not in the list becomes "en". For example, "gr" becomes "en" unless "gr" is
        // listed.
        if (!SUPPORTED_LANGUAGES.contains(language)) {
            if (SUPPORTED_LANGUAGES.size == 1) {
                language = SUPPORTED_LANGUAGES[0]
            } else {
                language = "en"
            }
        }
        currentShortLanguage = language
        return language
    }

    /**
     * Turns the country part of a tag into a drawable id named "world_flag_<country>". For
     * example, "en_US" looks up world_flag_us and "en_UK" looks up world_flag_gb. A tag without a
     * country part, or a drawable that does not exist, gives 0.
     */
    fun getLanguageWorldFlag(language: String?): Int {
        if (language != null) {
            val components = language.split("_").dropLastWhile { it.isEmpty() }
            if (components.size > 1) {
                var flagCountry = components[1]
                flagCountry = flagCountry.lowercase(Locale.ENGLISH)
                if (flagCountry == "uk") {
                    flagCountry = "gb"
                }

                val flagResId: Int = BaseApp.myResources.getIdentifier(
                    "world_flag_$flagCountry", "drawable", BaseApp.context.packageName
                )
                // getIdentifier returns 0 when no resource matches.
                return if (flagResId > 0) {
                    flagResId
                } else {
                    0
                }
            }
        }
        return 0
    }

    /**
     * The device country is recorded on the first call and returned after that, even if the device
     * locale later changes. If the device country is empty, nothing is kept, and the next call
     * records it again.
     */
    fun getOriginalLocale(): String {
        var country = getSavedValue("user_prefs_original_locale_config_country", "")
        if (country == "") {
            // Iniciate
            saveValue("user_prefs_original_locale_config_country", Locale.getDefault().country)
            country = Locale.getDefault().country
        }
        return country
    }

    /**
     * Unlike getOriginalLocale, this reads the current device locale, not the recorded one.
     */
    val originalLocaleObject: Locale
        get() = Locale.getDefault()

    /**
     * Same first-call recording as getOriginalLocale, but for the device language.
     */
    fun getOriginalLocaleLanguage(): String {
        var language = getSavedValue("user_prefs_original_locale_config_language", "")
        if (language == "") {
            // Iniciate
            saveValue("user_prefs_original_locale_config_language", Locale.getDefault().language)
            language = Locale.getDefault().language
        }
        return language
    }

    fun setLanguage(language: String) {
        var lang: String = language
        // Expands the short codes back into full tags, so the language getter returns them
        // unchanged. For example, setLanguage("br") stores "pt_BR", which getLanguageShort then
        // maps back to "br".
        if (lang.equals("br", ignoreCase = true)) {
            lang = "pt_BR"
        }
        if (lang.equals("us", ignoreCase = true)) {
            lang = "en_US"
        }

        // Cleared so that the next getLanguageShort call resolves the new value.
        currentShortLanguage = null
        saveValue("preferences_language", lang)
    }

    fun getDefaultCountry(): String = defaultCountry

    val defaultCountry: String
        @JvmName("defaultCountryProp") get() {

            // A "uk" value in any letter case becomes "gb". Every other value is returned with its
            // original case.
            return when (userCountry.lowercase(Locale.ENGLISH)) {
                "uk" -> {
                    "gb"
                }
                else -> {
                    userCountry
                }
            }
        }

    fun getOnlineVersion(): Int {
        // The key includes the short language, so each language keeps its own online version.
        return getSavedValue(
            "user_prefs_online_version_" + getLanguageShort(), BaseApp.defaultOnlineVersionForLanguage()
        )
    }

    fun setOnlineVersion(version: Int) {
        saveValue("user_prefs_online_version_" + getLanguageShort(), version)
    }

    /**
     * -1 means no user is logged in; hasLogin and logout rely on this. The JvmName annotations
     * keep the property accessors from clashing with getUserId and setUserId.
     */
    var userId: Long
        @JvmName("userIdProp") get() = getSavedValue("user_prefs_user_id", -1L)
        @JvmName("userIdPropSet") set(value) = setUserId(value)

    fun getUserId(): Long = userId

    fun setUserId(value: Long) {
        saveValue("user_prefs_user_id", value)
    }

    fun isPremium(): Boolean = isPremium

    val isPremium: Boolean
        /**
         * Premium when the user's premium field is exactly "yes", or when
         * BaseApp.user.extraPremiumChecks() returns true.
         */
        @JvmName("isPremiumProp") get() = BaseApp.user.premium == "yes" || BaseApp.user.extraPremiumChecks()

    fun setRegion(value: String) {
        saveValue("user_prefs_saved_region", value)
    }

    fun setRegionBasedOnLanguage(
        language: String, forceUpdate: Boolean = false
    ) {
        // Without forceUpdate this runs only once. The flag is set before the region is chosen and
        // is kept in the plain file.
        if (!forceUpdate && getSavedValueBooleanNoEnc("user_prefs_did_set_region", false)) {
            return
        }
        saveValueBooleanNoEnc("user_prefs_did_set_region", true)

        // For example, "en_US" gives "EN-US". Only a value ending in "uk" gives "EN-UK", so
        // "en_GB" gives "All".
        if (language.lowercase(
                Locale.ENGLISH
            ).startsWith("en")
        ) {
            if (language.lowercase(
                    Locale.ENGLISH
                ).endsWith("us")
            ) {
                setRegion("EN-US")
            } else if (language.lowercase(
                    Locale.ENGLISH
                ).endsWith("uk")
            ) {
                setRegion("EN-UK")
            } else {
                setRegion("All")
            }
        } else if (language.lowercase(Locale.ENGLISH).startsWith("es")) {
            // Uses the country recorded at first launch, not userCountry. For example, "es" with a
            // recorded country of MX gives "ES-AL".
            val realLocaleCountry = getOriginalLocale()
            if (realLocaleCountry.equals("es", ignoreCase = true)) {
                setRegion("ES-ES")
            } else if (SUPPORTED_LATIN_REGIONS.contains(realLocaleCountry)) {
                setRegion("ES-AL")
            } else {
                setRegion("All")
            }
        } else {
            setRegion("All")
        }
    }

    /**
     * Upper-case country codes. Java's Locale reports countries in upper case, and contains()
     * compares case-sensitively.
     */
    private fun buildLatinRegions(): ArrayList<String> {
        val ret = ArrayList<String>()

        // Latin America
        ret.add("AR") // Argentina
        ret.add("BO") // Bolivia
        ret.add("CL") // Chile
        ret.add("CO") // Colombia
        ret.add("CR") // Costa Rica
        ret.add("DO") // República Dominicana
        ret.add("EC") // Equador
        ret.add("GT") // Guatemala
        ret.add("HN") // Honduras
        ret.add("MX") // México
        ret.add("NI") // Nicarágua
        ret.add("PA") // Panamá
        ret.add("PE") // Perú
        ret.add("PR") // Porto Rico
        ret.add("PY") // Paraguai
        ret.add("SV") // El Salvador
        ret.add("UY") // Uruguai
        ret.add("VE") // Venezuela
        ret.add("CU") // Cuba

        // North America
        ret.add("US") // Estados Unidos

        return ret
    }

    fun getUserCountry(): String = userCountry

    var userCountry: String
        @JvmName("userCountryPropSet") set(value) = setUserCountry(value)
        /**
         * Until a country is saved, this follows the current device country.
         */
        @JvmName("userCountryProp") get() {
            return getSavedValue(
                "user_prefs_country", originalLocaleObject.country
            )
        }

    fun setUserCountry(name: String) {
        saveValue("user_prefs_country", name)
    }

    /**
     * Unlike the lazy getters, this always overwrites the recorded language and country with the
     * current device values.
     */
    fun doInit() {
        saveValue(
            "user_prefs_original_locale_config_language",
            Locale.getDefault().language
        )
        saveValue("user_prefs_original_locale_config_country", Locale.getDefault().country)
    }

    private fun buildSupportedLanguages(): ArrayList<String> {
        // An empty list from BaseApp is filled in place. The fallback includes "br" and "us",
        // which getLanguageShort produces.
        val ret = BaseApp.supportedLanguages()
        if (ret.isEmpty()) {
            ret.add("br")
            ret.add("de")
            ret.add("en")
            ret.add("us")
            ret.add("es")
            ret.add("fr")
            ret.add("it")
            ret.add("pt")
        }
        return ret
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getSavedValue(key: String, default: T): T {
        val prefs = BaseApp.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

        var defaultTemp: Any? = default
        // Boolean defaults are compared and stored as "1"/"0", matching saveValue.
        if (default is Boolean) {
            defaultTemp = if (default) "1" else "0"
        }

        try {
            var value = prefs.getString(key, defaultTemp.toString())

            // A missing key returns the default's text, which is used as it is and skips decoding.
            // Stored values are encrypted text and so normally differ from it.
            if (value != defaultTemp.toString()) {
                value = WMSecurityManager.decryptString(value!!)!!
                value =
                    String(Base64.decode(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP),
                        Charset.forName("UTF-8"))
            }

            return when (default) {
                is String -> value as T
                is Double -> value.toDouble() as T
                is Float -> value.toFloat() as T
                is Int -> value.toInt() as T
                is Long -> value.toLong() as T
                is Boolean -> (value == "1") as T
                else -> default
            }
        } catch (e: Exception) {
            // Unreadable stored value: overwrite it with the default and read again
            saveValue(key, default as Any)

            // After the default has been saved, the retry decodes the freshly written value.
            return this.getSavedValue(key, default)
        }
    }

    fun getSavedValueLongNoEnc(key: String, default: Long): Long {
        val prefs: SharedPreferences = BaseApp.context.getSharedPreferences(
            PREFERENCES_NAME_DEF, Context.MODE_PRIVATE
        )

        return try {
            // If the key holds a value of another type, getLong throws and the default is
            // returned. The same applies to getBoolean below.
            return prefs.getLong(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    fun getSavedValueBooleanNoEnc(key: String, default: Boolean): Boolean {
        val prefs: SharedPreferences = BaseApp.context.getSharedPreferences(
            PREFERENCES_NAME_DEF, Context.MODE_PRIVATE
        )

        return try {
            return prefs.getBoolean(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    @SuppressLint("CommitPrefEdits", "ApplySharedPref")
    fun saveValue(key: String, value: Any) {
        val prefs: SharedPreferences = BaseApp.context.getSharedPreferences(
            PREFERENCES_NAME, Context.MODE_PRIVATE
        )
        val edit: SharedPreferences.Editor = prefs.edit()

        var valueTemp: Any? = value
        if (value is Boolean) {
            valueTemp = if (value) "1" else "0"
        }

        val finalResult = Base64.encode(
            valueTemp.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP
        )
        val result = String(finalResult, Charset.forName("UTF-8"))

        edit.putString(key, WMSecurityManager.encryptString(result)).apply()
        edit.commit()
    }

    @SuppressLint("ApplySharedPref")
    fun saveValueLongNoEnc(key: String, value: Long) {
        val prefs: SharedPreferences = BaseApp.context.getSharedPreferences(
            PREFERENCES_NAME_DEF, Context.MODE_PRIVATE
        )
        val edit: SharedPreferences.Editor = prefs.edit()
        // commit() writes synchronously before returning.
        edit.putLong(key, value)
        edit.commit()
    }

    @SuppressLint("ApplySharedPref")
    fun saveValueBooleanNoEnc(key: String, value: Boolean) {
        val prefs: SharedPreferences = BaseApp.context.getSharedPreferences(
            PREFERENCES_NAME_DEF, Context.MODE_PRIVATE
        )
        val edit: SharedPreferences.Editor = prefs.edit()
        edit.putBoolean(key, value)
        edit.commit()
    }

    /**
     * Listens only to the encrypted file. Callbacks report raw keys, and flags written by the
     * NoEnc methods are not reported.
     */
    fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        val prefs: SharedPreferences = BaseApp.context.getSharedPreferences(
            PREFERENCES_NAME, Context.MODE_PRIVATE
        )
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        val prefs: SharedPreferences = BaseApp.context.getSharedPreferences(
            PREFERENCES_NAME, Context.MODE_PRIVATE
        )
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    fun canPlayMusic(): Boolean {
        return getSavedValue("user_prefs_settings_music", true)
    }

    fun setCanPlayMusic(canPlay: Boolean) {
        saveValue("user_prefs_settings_music", canPlay)
    }

    fun canPlaySound(): Boolean {
        return getSavedValue("user_prefs_settings_sound", true)
    }

    fun setCanPlaySound(canPlay: Boolean) {
        saveValue("user_prefs_settings_sound", canPlay)
    }

    fun canVibrate(): Boolean {
        // Until a value is saved, the default follows whether VoiceOver is active when the setting
        // is read. Image and song questions below default to off in that case.
        return getSavedValue("user_prefs_settings_vibration", Utils.isVoiceOverActive())
    }

    fun setCanVibrate(canVibrate: Boolean) {
        saveValue("user_prefs_settings_vibration", canVibrate)
    }

    fun canUseImageQuestions(): Boolean {
        return getSavedValue("user_prefs_settings_image_questions", !Utils.isVoiceOverActive())
    }

    fun setCanUseImageQuestions(canUse: Boolean) {
        saveValue("user_prefs_settings_image_questions", canUse)
    }

    fun canUseTextQuestions(): Boolean {
        return getSavedValue("user_prefs_settings_text_questions", true)
    }

    fun canUseSongQuestions(): Boolean {
        return getSavedValue("user_prefs_settings_song_questions", !Utils.isVoiceOverActive())
    }

    fun scoreForWeek(): Long {
        // The French locale makes weeks start on Monday. Keys include the user id, so each user
        // keeps their own week and total.
        val now: Calendar = Calendar.getInstance(Locale.FRANCE)
        // On the first call the default equals the current week, so nothing is reset. For example,
        // a stored week 12 read in week 13 saves 13, resets the total to 0 and returns 0.
        if (getSavedValue(
                "user_prefs_user_score_week_number_" + BaseApp.user.id, now.get(
                    Calendar.WEEK_OF_YEAR
                )
            ) !=
            now.get(Calendar.WEEK_OF_YEAR)
        ) {
            saveValue(
                "user_prefs_user_score_week_number_" + BaseApp.user.id,
                now.get(Calendar.WEEK_OF_YEAR)
            )
            setTotalPointsWeek(0L)
        }

        return getSavedValue("user_prefs_stats_total_points_week_" + BaseApp.user.id, 0L)
    }

    fun setTotalPointsWeek(amount: Long) {
        saveValue("user_prefs_stats_total_points_week_" + BaseApp.user.id, amount)
    }

    fun addTotalPointsWeek(valueToAdd: Long) {
        // Goes through scoreForWeek, so a new week is reset before adding. For example, 30 points
        // from last week plus 5 added this week gives 5.
        setTotalPointsWeek(this.scoreForWeek() + valueToAdd)
    }

    fun hasLogin(): Boolean {
        return userId != -1L
    }

    fun didLogin() {
        saveValueBooleanNoEnc("user_prefs_did_login_ever", true)
    }

    fun logout() {
        // BaseApp.logout runs first. The id is then set to -1, so hasLogin returns false.
        BaseApp.logout()
        setUserId(-1L)
    }

    fun saveInventory(purchases: List<Purchase>?) {
        Log.e("InApp", "SavePSize: " + purchases?.size)

        // A null list gives "[]". Any exception while building the JSON stores an empty string
        // instead.
        val string = try {
            JSONStringer().array().apply {
                purchases?.forEach {
                    `object`().apply {
                        key("orderId").value(it.orderId)
                        key("packageName").value(it.packageName)
                        // Only the first SKU of each purchase is kept.
                        key("productId").value(
                            it.skus.first())
                        key("purchaseTime").value(it.purchaseTime)
                        key("purchaseState").value(it.purchaseState)
                        key("developerPayload").value(it.developerPayload)
                        key("purchaseToken").value(it.purchaseToken)
                        key("acknowledged").value(it.isAcknowledged)
                        key("autoRenewing").value(it.isAutoRenewing)
                        key("signature").value(it.signature)

                        val accountIdentifiers = it.accountIdentifiers

                        // The account identifiers are written only when present.
                        if (accountIdentifiers != null) {
                            if (accountIdentifiers.obfuscatedAccountId != null) {
                                key("obfuscatedAccountId").value(accountIdentifiers.obfuscatedAccountId)
                            }
                            if (accountIdentifiers.obfuscatedProfileId != null) {
                                key("obfuscatedProfileId").value(accountIdentifiers.obfuscatedProfileId)
                            }
                        }
                    }
                    endObject()
                }
                endArray()
            }.toString()
        } catch (e: Exception) {
            ""
        }

        saveValue("user_prefs_in_app_inventory", string)
    }

    val inventory: List<Purchase> @JvmName("inventoryProp") get() = getInventory()

    fun getInventory(): List<Purchase> {
        val purchases = ArrayList<Purchase>()

        try {
            // Any parse failure stops the loop and returns the purchases collected so far.
            val inventory =
                JSONArray(getSavedValue("user_prefs_in_app_inventory", "[]"))
            for (i in 0 until inventory.length()) {
                val `object` = inventory.getJSONObject(i)
                // The signature is stored inside each JSON object and is also passed separately to
                // Purchase.
                val signature = if (`object`.has("signature")) {
                    `object`.getString("signature")
                } else {
                    ""
                }
                purchases.add(Purchase(`object`.toString(), signature))
            }
        } catch (e: Exception) {
        }
        return purchases
    }
}
