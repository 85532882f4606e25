/*
 * Runs the settings screen. Button clicks go through onClick to private handlers, and the three
 * sound, music and vibration toggles report to onButtonStateChanged, which writes
 * PreferencesManager. refreshView reads those preferences back into the labels, toggles, country
 * row and language list. Language entries live in a process-wide companion list that is filled
 * once and shown by an inner RecyclerView adapter; tapping an entry maps its short key to a locale
 * code and stores it. doPostCreateInit must inflate the layout before any view property is
 * touched.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ybs.countrypicker.Country
import com.ybs.countrypicker.CountryPicker

import java.lang.reflect.Field
import java.util.Locale

import kotlinx.android.synthetic.main.activity_settings.*

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.managers.QuizManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.LogoutTask
import pt.wm.timetoquiz.views.extended.StatefulAlphaImageButton

/**
 * One instance handles plain clicks, toggle state changes and compound-button checks, so each
 * callback tells its sources apart by view id.
 */
class SettingsActivity : SuperActivity(), View.OnClickListener, StatefulAlphaImageButton.OnButtonStateChanged,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Layout inflated by doPostCreateInit; the synthetic view properties used everywhere else
     * resolve against it.
     */
    fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)
        // The content view is set before setListeners because the synthetic properties look views
        // up in the inflated layout; before this call they would not resolve.
        setContentView(getLayoutId())

        setListeners()
    }

    private fun setListeners() {
        backButton.setOnClickListener(this)
        musicButton.setOnClickListener(this)
        soundsButton.setOnClickListener(this)
        vibrationButton.setOnClickListener(this)
        rulesButton.setOnClickListener(this)
        faqsButton.setOnClickListener(this)
        changeCountryButton.setOnClickListener(this)
        rateButton.setOnClickListener(this)
        feedbackButton.setOnClickListener(this)
        logoutButton.setOnClickListener(this)
        dataPreferencesButton.setOnClickListener(this)
        // Toggles also get a delegate: their click only reaches onClick, which has no branch for
        // them and just plays the sound, while the new checked state arrives in
        // onButtonStateChanged.
        musicButton.setDelegate(this)
        soundsButton.setDelegate(this)
        vibrationButton.setDelegate(this)
        // These defaults stay if the package lookup throws, so the label then reads "App version:
        // NaN (Build: NaN)".
        var buildNumber = "NaN"
        var versionNumber = "NaN"
        try {
            val pInfo =
                packageManager.getPackageInfo(packageName, 0)
            // The integer version code is turned into a string by concatenation, so a code of 42
            // becomes "42".
            buildNumber = "" + pInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Looked up in a separate try so a failure here still leaves a build number read above.
        try {
            val pInfo =
                packageManager.getPackageInfo(packageName, 0)
            versionNumber = "" + pInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        appVersionLabelTextView.text =
            "App version: $versionNumber (Build: $buildNumber)"
    }

    @SuppressLint("SetTextI18n")
    public override fun refreshView() {
        // Every label is re-read through localize, so calling refreshView again after a language
        // change shows the new texts.
        screenTitle.setText(R.string.settings.localize())
        dataPreferencesButton.setText(R.string.termsAndConditions.localize())
        feedbackTextView.setText(R.string.feedback.localize())
        feedbackAdviceTextView.setText(R.string.feedbackAdvice.localize())
        backButton.contentDescription = R.string.back.localize()
        languagesTextView.setText(R.string.language.localize())
        yourCountryTextView.setText(R.string.yourCountry.localize())
        changeCountryButton.contentDescription = R.string.change.localize()
        faqsButton.setText(R.string.faqs.localize())
        rulesButton.setText(R.string.gameRules.localize())
        howToPlayTextView.setText(R.string.howToPlay.localize())
        musicButton.contentDescription = R.string.music.localize()
        soundsButton.contentDescription = R.string.sound.localize()
        vibrationButton.contentDescription = R.string.vibration.localize()
        rateButton.setText(R.string.rate.localize())
        feedbackButton.setText(R.string.support.localize())

        // The toggles are set from the stored preferences on every refresh, so they always match
        // what onButtonStateChanged last saved.
        soundsButton.setChecked(PreferencesManager.canPlaySound(), false)
        musicButton.setChecked(PreferencesManager.canPlayMusic(), false)
        vibrationButton.setChecked(PreferencesManager.canVibrate(), false)

        // Builds the language row on first use; on later refreshes it only redraws the existing
        // entries.
        buildLanguageSection()

        // An empty or unknown stored ISO code gives no country: no name and no flag are shown.
        val country =
            Country.getCountryByISO(PreferencesManager.getUserCountry())
        userCountryNameTextView.text = country?.name
        userCountryFlagImageView.setImageResource(country?.flag ?: 0)

        // Runs last so the login or logout label reflects the login state at refresh time.
        updateLoginStatus()
    }

    /**
     * Label follows hasLogin, the same check doButtonLogin uses to choose between the logout
     * dialog and the login screen.
     */
    override fun updateLoginStatus() {
        super.updateLoginStatus()

        logoutButton.setText(
            if (PreferencesManager.hasLogin())
                R.string.logout.localize()
            else
                R.string.login.localize()
        )
    }

    private fun openCountryPicker() {
        val picker = CountryPicker.newInstance(R.string.yourCountry.localize())
        // The picker keeps its countries in a private list; sort it by name through reflection
        try {
            // The lookup depends on this exact private field name in the picker library; if it is
            // absent, the exception is caught below and the countries appear in the library's own
            // order.
            val countriesField: Field = CountryPicker::class.java.getDeclaredField("countriesList")
            countriesField.setAccessible(true)
            val countriesList = countriesField.get(picker) as ArrayList<Country>
            // Lists of zero or one entries need no sort.
            if (countriesList.size > 1) {
                countriesList.sortBy {
                    // Names are trimmed before comparing, so a name with leading spaces sorts by
                    // its first letter instead of going to the top.
                    it.name.trim()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Show dialog fragment
        picker.show(supportFragmentManager, "COUNTRY_PICKER")
        // Set listener to get selected country information
        picker.setListener { name, code, dialCode, flagDrawableResID ->
            picker.dismiss()

            // The row is updated straight from the callback values, without another
            // getCountryByISO lookup.
            userCountryNameTextView.text = name
            userCountryFlagImageView.setImageResource(flagDrawableResID)

            // The ISO code is saved first and then read back into the user object, so the user and
            // the preferences hold the same value before update is called.
            PreferencesManager.setUserCountry(code)
            App.getUser().country = PreferencesManager.getUserCountry()
            App.getUser().update()
        }
    }

    private fun doButtonTermsAndConditions() {
        Utils.openUrl(
            this,
            "https://studio.example/privacy-policy-terms-services/"
        )
    }

    /**
     * Opens a mail chooser prefilled with support details about the device, app, data and user.
     */
    private fun doButtonFeedback() {
        var buildNumber = "NaN"
        var versionNumber = "NaN"

        // Subject is the localized app name followed by the localized word for feedback.
        val subject =
            "" + R.string.appName.localize() + " - " + R.string.feedback.localize()

        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            buildNumber = "" + pInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val pInfo =
                packageManager.getPackageInfo(packageName, 0)
            versionNumber = "" + pInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // USER DATA
        var userID = "-"
        // Without a login, ID and name stay "-" and App.getUser is not consulted.
        var userName = "-"
        if (PreferencesManager.hasLogin()) {
            userID = "" + PreferencesManager.getUserId()
            userName = App.getUser().name
        }

        // Builds one line per fact: model from manufacturer and model, OS as the SDK level,
        // language and country as display names, and the app version in the same "version (build)"
        // form as the settings label.
        val text = "APP: " + R.string.appName.localize() +
                " \nModel: " + Build.MANUFACTURER + " (" + Build.MODEL + ") " +
                "\nOS Version: " + Build.VERSION.SDK_INT +
                " \nLanguage: " + Locale.getDefault().displayLanguage +
                " \nCountry: " + resources.configuration.locale.displayCountry +
                " \nApp version: " + versionNumber + " (" + buildNumber + ")" +
                " \nDB Version: " + PreferencesManager.getOnlineVersion() +
                " \nID: " + userID +
                " \nName: " + userName +
                " \nPremium: " + (if (PreferencesManager.isPremium()) "Yes" else "No\n\n\n\n")


        // ACTION_SEND with recipient, subject and body extras; the extra "turn_music_off_please"
        // rides along as a boolean and is not read in this class.
        val intent =
            Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_EMAIL, arrayOf("support@studio.example"))
                .putExtra(
                    Intent.EXTRA_TEXT,
                    text
                )
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra("turn_music_off_please", true)
        // The MIME type set here limits which apps the chooser offers.
        intent.setType("vnd.android.cursor.dir/email")
        // NEW_TASK opens the chosen app in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val chooser =
            Intent.createChooser(intent, null)
        startActivity(chooser)
    }

    override fun onButtonStateChanged(button: StatefulAlphaImageButton, isChecked: Boolean) {
        // Ids other than the three toggles fall through without a change.
        when (button.id) {
            R.id.soundsButton -> PreferencesManager.setCanPlaySound(isChecked)
            R.id.musicButton -> PreferencesManager.setCanPlayMusic(isChecked)
            R.id.vibrationButton -> PreferencesManager.setCanVibrate(isChecked)
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Plays a click without the userInteractionOn check that onClick applies, then stores
        // whether image questions may be used.
        MediaUtils.play("click")

        PreferencesManager.setCanUseImageQuestions(isChecked)
    }

    private fun doButtonRate() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=$packageName")
        intent.putExtra("turn_music_off_please", true)
        startActivity(intent)
    }

    /**
     * Without a connection nothing happens and no message is shown.
     */
    private fun doButtonFaq() {
        if (TestConnection.checkConnection(this)) {
            // RulesActivity is configured through static setters before it starts, so it reads FAQ
            // mode on and quiz-creation mode off.
            RulesActivity.setFaq(true)
            RulesActivity.setCreateAQuiz(false)

            startActivity(RulesActivity::class.java)
        }
    }

    private fun doButtonRules() {
        if (TestConnection.checkConnection(this)) {
            // Same as doButtonFaq, but with FAQ mode off so the rules page is shown.
            RulesActivity.setFaq(false)
            RulesActivity.setCreateAQuiz(false)

            startActivity(RulesActivity::class.java)
        }
    }

    /**
     * A logged-in user gets a yes/no confirmation and a logged-out user goes to the login screen.
     */
    private fun doButtonLogin() {
        if (PreferencesManager.hasLogin()) {
            PopUp.show(this)
            PopUp.setTitle(R.string.logout.localize())
            PopUp.setMessage(R.string.confirmLogout.localize())
            PopUp.setButtonTextAndListener(
                R.string.yes.localize(),
                {
                    PopUp.hide()
                    MediaUtils.play("click")

                    LogoutTask.execute(this@SettingsActivity)
                },
                1
            )
            PopUp.setButtonTextAndListener(
                R.string.no.localize(),
                {
                    PopUp.hide()
                    MediaUtils.play("click")
                },
                2
            )
        } else {
            startActivity(LoginActivity::class.java)
        }
    }

    private fun buildLanguageSection() {
        // Once the adapter has entries it only redraws them and returns, so the list is not
        // rebuilt and no scroll is done on later refreshes.
        if ((languagesContainer.adapter?.itemCount ?: 0) > 0) {
            languagesContainer.adapter?.notifyDataSetChanged()
            return
        }

        // LANGUAGES lives in the companion object, so it is filled only once per process; its
        // names stay in the language in use at that moment.
        if (LANGUAGES.size == 0) {
            for (language in PreferencesManager.SUPPORTED_LANGUAGES) {
                // Maps each supported short key to a localized name; any key not listed, such as
                // "en", gets the English name.
                val name = when (language) {
                    "br" -> R.string.brazilian.localize()
                    "de" -> R.string.deutsch.localize()
                    "es" -> R.string.spanish.localize()
                    "fr" -> R.string.french.localize()
                    "gr" -> R.string.greek.localize()
                    "hi" -> R.string.hindi.localize()
                    "in" -> R.string.hindi.localize()
                    "it" -> R.string.italian.localize()
                    "nl" -> R.string.nederlands.localize()
                    "pl" -> R.string.polski.localize()
                    "pt" -> R.string.portuguese.localize()
                    "ro" -> R.string.romanian.localize()
                    "ru" -> R.string.russian.localize()
                    "se" -> R.string.swedish.localize()
                    "sv" -> R.string.swedish.localize()
                    "us" -> R.string.english.localize()
                    "en_us" -> R.string.english.localize()
                    else -> R.string.english.localize()
                }
                LANGUAGES.add(Language(language, name))
            }
            // Sorted by key, not by shown name, so "br" comes before "de" and "pt" before "ro".
            LANGUAGES.sortWith(Comparator { first, second -> first.key.compareTo(second.key) })
        }

        // The adapter is created only once; when it already exists, notifying it makes it rebind
        // the shared list.
        if (languagesContainer.adapter == null) {
            languagesContainer.adapter = RecyclerLanguageAdapter(LANGUAGES)
        } else {
            languagesContainer.adapter?.notifyDataSetChanged()
        }

        // Scroll to the language currently in use
        val autoString = R.string.systemLanguage.localize()
        // Finds the entry whose key equals the localized systemLanguage string; -1 when none
        // matches.
        val selectedIndex = LANGUAGES.indexOfFirst { it.key == autoString }

        languagesContainer.isFocusable = false
        // Only a positive index scrolls: index 0 is already visible and -1 means no match. post
        // waits until the list has laid out, so the scroll has positions to move to.
        if (selectedIndex > 0) {
            languagesContainer.post { languagesContainer.smoothScrollToPosition(selectedIndex) }
        }
    }

    override fun onClick(view: View?) {
        // The click sound depends on userInteractionOn, but the action below runs either way.
        if (userInteractionOn) {
            MediaUtils.play("click")
        }

        // A null view or an id not listed, including the three toggles, triggers no action.
        when (view?.id) {
            R.id.backButton -> doButtonBack()
            R.id.dataPreferencesButton -> doButtonTermsAndConditions()
            R.id.feedbackButton -> doButtonFeedback()
            R.id.rateButton -> doButtonRate()
            R.id.logoutButton -> doButtonLogin()
            R.id.rulesButton -> doButtonRules()
            R.id.faqsButton -> doButtonFaq()
            R.id.changeCountryButton -> openCountryPicker()
        }
    }

    /**
     * Declared inner so its holders can reach the activity's resources, context and
     * userInteractionOn flag.
     */
    inner class RecyclerLanguageAdapter(val languages: ArrayList<Language>?) :
        RecyclerView.Adapter<RecyclerLanguageAdapter.ViewHolder>() {

        /**
         * Expects an upper-case key. For a key with an underscore only the part after the first
         * underscore is matched, so "EN_US" gives "US" and icn_flag_en; a key without one is
         * matched whole, so "PT" gives icn_flag_pt; anything unmatched, such as "HI", gets
         * world_flag_us.
         */
        private fun getFlagForLanguage(key: String): Int {
            val keyParts = (key.split("_").toTypedArray())
            var countryCode = key
            if (keyParts.size > 1) {
                countryCode = keyParts[1]
            }

            return when (countryCode) {
                "BR" -> R.drawable.icn_flag_br
                "DE" -> R.drawable.icn_flag_de
                "EN" -> R.drawable.icn_flag_uk
                "EN_UK" -> R.drawable.icn_flag_uk
                "EN_US" -> R.drawable.icn_flag_en
                "ES" -> R.drawable.icn_flag_es
                "FR" -> R.drawable.icn_flag_fr
                "GB" -> R.drawable.icn_flag_uk
                "GR" -> R.drawable.world_flag_gr
                "IT" -> R.drawable.icn_flag_it
                "NL" -> R.drawable.world_flag_nl
                "PL" -> R.drawable.world_flag_pl
                "PT" -> R.drawable.icn_flag_pt
                "RO" -> R.drawable.world_flag_ro
                "RU" -> R.drawable.world_flag_ru
                "SE" -> R.drawable.world_flag_se
                "SV" -> R.drawable.world_flag_se
                "UK" -> R.drawable.icn_flag_uk
                "US" -> R.drawable.icn_flag_en
                else -> R.drawable.world_flag_us
            }
        }

        // Create new views
        // (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // create a new view
            val itemLayoutView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_language_button, parent, false)

            // create ViewHolder
            return ViewHolder(itemLayoutView)
        }

        // - replace the contents of the view with that element
        override fun onBindViewHolder(
            viewHolder: ViewHolder,
            position: Int
        ) {
            // The adapter is always built over the non-null LANGUAGES list, so the non-null
            // assertion holds for positions the RecyclerView passes in.
            val item: Language = languages!![position]
            viewHolder.item = item
            // Upper-casing with Locale.ENGLISH keeps the key mapping the same whatever the device
            // locale is.
            viewHolder.buttonLang.setImageResource(getFlagForLanguage(item.key.toUpperCase(Locale.ENGLISH)))
            viewHolder.buttonLang.contentDescription = item.name

            // Styling is applied on every bind, because recycled holders keep the look of the
            // entry they last showed.
            checkLanguage(viewHolder)
        }

        private fun checkLanguage(holder: ViewHolder?) {
            try {
                if (holder?.item == null) return

                val autoString = R.string.systemLanguage.localize()
                // An entry counts as selected when its key equals the localized systemLanguage
                // string; selected entries are disabled so they cannot be tapped again.
                val isSelected = holder.item!!.key == autoString

                holder.buttonLang.isEnabled = !isSelected
                holder.itemView.isEnabled = !isSelected

                val background = GradientDrawable()

                // Selected entries get a stroke and fill in strokeFlagColor; others get color 0,
                // which is fully transparent, so the highlight from an earlier bind is cleared.
                background.setStroke(
                    resources.getDimensionPixelSize(R.dimen.marginPaddingSmall),
                    if (isSelected) ContextCompat.getColor(
                        this@SettingsActivity,
                        R.color.strokeFlagColor
                    ) else 0
                )

                background.setColor(
                    if (isSelected) ContextCompat.getColor(
                        this@SettingsActivity,
                        R.color.strokeFlagColor
                    ) else 0
                )

                holder.buttonLang.setBackground(background)

                // Each holder registers exactly one global layout listener in its lifetime; it
                // restyles whichever item the holder has after each layout pass, and the flag is
                // never reset.
                if (!holder.hasListener) {
                    holder.hasListener = true

                    holder.buttonLang.viewTreeObserver
                        .addOnGlobalLayoutListener { checkLanguage(holder) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun finishLanguageChange(language: String) {
            // For English or Spanish codes the region is derived from the language before the
            // language itself is stored.
            if (language.startsWith("en") || language.startsWith("es")) PreferencesManager.setRegionBasedOnLanguage(
                language,
                true
            )
            PreferencesManager.setLanguage(language)
            // The user object gets the short form read back from preferences, not the full locale
            // code passed in.
            App.getUser()
                .language = PreferencesManager.getLanguageShort()

            // refresh questions
            QuizManager.reload()

            // Update main screen
            MainActivity.hasNotifications = false
        }

        override fun getItemCount(): Int {
            // Zero when no list was given.
            return languages?.size ?: 0
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        inner class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView),
            View.OnClickListener {
            val buttonLang: ImageButton = itemLayoutView.findViewById(R.id.languageImageButton)
            var item: Language? = null
            /**
             * Guards checkLanguage so only one layout listener is added per holder.
             */
            var hasListener = false

            init {
                // The whole row is the click target, not only the flag button.
                itemLayoutView.setOnClickListener(this)
            }

            override fun onClick(view: View) {
                try {
                    if (userInteractionOn) {
                        MediaUtils.play("click")
                    }

                    // adapterPosition picks the entry currently bound to this holder.
                    val language = languages!![adapterPosition]

                    val languageKey = language.key
                    val autoString = R.string.systemLanguage.localize()
                    val currentLanguage: String = PreferencesManager.getLanguageShort()
                    // Tapping the selected entry or the language already in use does nothing
                    // further.
                    if (languageKey == autoString || languageKey == currentLanguage) return

                    if (userInteractionOn) {
                        MediaUtils.play("click")
                    }

                    // Keys not matched below, such as "hi" or "in", keep this default and switch
                    // to en_UK.
                    var newLanguage = "en_UK"

                    when (languageKey) {
                        "br" -> newLanguage = "pt_BR"
                        "de" -> newLanguage = "de_DE"
                        "el" -> newLanguage = "el_GR"
                        "en" -> newLanguage = "en_UK"
                        "es" -> newLanguage =
                            if (PreferencesManager.getOriginalLocale().equals("es", true)) "es_ES" else "es_MX"
                        "fr" -> newLanguage = "fr_FR"
                        "gr" -> newLanguage = "el_GR"
                        "it" -> newLanguage = "it_IT"
                        "nl" -> newLanguage = "nl_NL"
                        "pl" -> newLanguage = "pl_PL"
                        "pt" -> newLanguage = "pt_PT"
                        "ro" -> newLanguage = "ro_RO"
                        "ru" -> newLanguage = "ru_RU"
                        "se" -> newLanguage = "sv_SE"
                        "sv" -> newLanguage = "sv_SE"
                        "us" -> newLanguage = "en_US"
                        "en_uk" -> newLanguage = "en_UK"
                        "en_us" -> newLanguage = "en_US"
                    }

                    finishLanguageChange(newLanguage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * key is the short code used for flags, sorting and locale mapping; name is the localized
     * label used as content description.
     */
    class Language(val key: String, val name: String)

    companion object {
        /**
         * Shared by every SettingsActivity instance and kept after the screen closes, so later
         * screens reuse the first-built list.
         */
        private val LANGUAGES = ArrayList<Language>()
    }
}
