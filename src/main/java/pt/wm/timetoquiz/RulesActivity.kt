/*
 * Shows either the game rules or the FAQ page in a WebView, picking the page, the language query
 * and an optional anchor from two flags kept in the companion object. Callers set those flags
 * before the screen refreshes, because refreshView reads them each time it builds the title and
 * the URL. Links tapped inside the page go through MyBrowser, which sends mail links to an email
 * chooser, opens https links outside the app and keeps any other link inside the WebView.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import java.util.Locale
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.supers.SuperActivity

class RulesActivity : SuperActivity(), View.OnClickListener {

    /**
     * Starts from the stored short language code, lowercased, but refreshView recomputes it before
     * every load, so this first value is replaced before any URL uses it.
     */
    private var languageToUse = PreferencesManager.languageShort.lowercase(Locale.ENGLISH)

    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)

        setContentView(getLayoutId())

        setListeners()
    }

    private fun setListeners() {
        findViewById<AlphaImageButton>(R.id.backButton).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n", "SetJavaScriptEnabled")
    override fun refreshView() {
        super.refreshView()

        // The title follows the same isFaq flag that picks the page below, so the title and the
        // content always match.
        if (isFaq) findViewById<TextView>(R.id.screenTitleTextView).text =
            R.string.faqs.localize()
        else findViewById<TextView>(R.id.screenTitleTextView).text =
            R.string.gameRules.localize()

        findViewById<AlphaImageButton>(R.id.backButton).contentDescription =
            R.string.back.localize()

        // The client is set before loading so that links tapped in the page reach MyBrowser
        // instead of the WebView's default handling.
        findViewById<WebView>(R.id.rulesWebView).webViewClient = MyBrowser()
        findViewById<WebView>(R.id.rulesWebView).settings.javaScriptEnabled = true

        val language = PreferencesManager.languageShort.lowercase(Locale.ENGLISH)
        // Only "br" is remapped, to "pt"; any other code is used as it is now.
        languageToUse = if (language == "br") "pt" else language

        // Only the create-a-quiz flag adds an anchor; for example, language br with isCreateAQuiz
        // true gives lang=pt followed by #create-a-quiz on the rules page.
        val quizAnchor: String = when {
            isCreateAQuiz -> "#create-a-quiz"
            else -> ""
        }

        if (!isFaq)
            findViewById<WebView>(R.id.rulesWebView).loadUrl(
                "https://rules.app.example/ttq/?lang=$languageToUse${quizAnchor}"
            )
        else findViewById<WebView>(R.id.rulesWebView).loadUrl(
            "https://rules.app.example/ttq/faq/?lang=$languageToUse${quizAnchor}"
        )
    }

    override fun onClick(v: View?) {
        if (v == null || !userInteractionOn) return

        if (userInteractionOn) MediaUtils.play("click")

        when (v.id) {
            R.id.backButton -> doButtonBack()
        }
    }

    protected fun getLayoutId() = R.layout.activity_rules

    /**
     * These flags are shared by every instance and keep their value until changed, so a FAQ
     * request stays in effect for later openings unless setFaq(false) is called.
     */
    companion object {

        private var isFaq = false
        fun setFaq(faq: Boolean) {
            isFaq = faq
        }

        private var isCreateAQuiz = false
        fun setCreateAQuiz(createAQuiz: Boolean) {
            isCreateAQuiz = createAQuiz
        }
    }

    /* WebViewClient ----------------------------------------------------------------------------*/

    private class MyBrowser : WebViewClient() {
        /**
         * Every branch returns true, so the WebView never follows a tapped link on its own: mailto
         * links become an ACTION_SEND chooser started in a new task, https links open through an
         * ACTION_VIEW intent, and anything else is loaded explicitly into the same view.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String?
        ): Boolean {
            if (url!!.startsWith("mailto")) {
                val subject = R.string.appName.localize() + " - " + R.string.support.localize()
                val intent = Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra("turn_music_off_please", true)
                intent.type = "vnd.android.cursor.dir/email"
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                view.context.startActivity(Intent.createChooser(intent, null))
                return true
            } else if (url.startsWith("https")) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
                view.context.startActivity(intent)
                return true
            } else {
                view.loadUrl(url)
                return true
            }
        }
    }
}
