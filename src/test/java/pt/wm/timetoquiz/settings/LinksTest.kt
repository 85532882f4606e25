/*
 * Checks the links that Settings opens after a language switch. `page` taps a button, follows into
 * RulesActivity and returns the URL its WebView loaded last. `started` taps a button and pops the
 * intent Settings started. The rules and FAQ pages carry the language as a query value, and a link
 * followed inside the rules page leaves the app as an intent. The support mail is nested inside
 * the started intent.
 */
package pt.wm.timetoquiz.settings

import android.content.Intent
import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.RulesActivity
import pt.wm.timetoquiz.dev.Device

/** Rules and FAQ open the pages of the chosen language; rate, support e-mail and privacy open their intents. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {

    @Test
    fun settingsLinksOpenTheirPagesAndIntents() {
        Device.startServer()
        val settings = Screens.settings()
        // Although Brazilian Portuguese is chosen, both pages are asked for with the plain "pt"
        // code.
        Screens.chooseLanguage(settings, "Brazilian Portuguese")
        fun page(button: Int): String? {
            settings.findViewById<View>(button).performClick()
            return shadowOf(Device.next(settings, RulesActivity::class.java).findViewById<WebView>(R.id.rulesWebView)).lastLoadedUrl
        }
        fun started(button: Int): Intent {
            settings.findViewById<View>(button).performClick()
            return shadowOf(settings).nextStartedActivity
        }

        assertEquals("https://rules.app.example/ttq/?lang=pt", page(R.id.rulesButton))
        assertEquals("https://rules.app.example/ttq/faq/?lang=pt", page(R.id.faqsButton))
        // A third rules screen is opened only to test how links inside the page are handled.
        settings.findViewById<View>(R.id.rulesButton).performClick()
        val rules = Device.next(settings, RulesActivity::class.java)
        val web = rules.findViewById<WebView>(R.id.rulesWebView)
        // Calls the WebView client's hook directly; the checked result is an outgoing intent with
        // that URL, rather than a load in the WebView.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://rules.app.example/ttq/scoring/")
        assertEquals("https://rules.app.example/ttq/scoring/", shadowOf(rules).nextStartedActivity.dataString)
        assertEquals("market://details?id=pt.wm.timetoquiz", started(R.id.rateButton).dataString)
        // The mail intent is read from EXTRA_INTENT of the started intent; `!!` fails the test if
        // it is missing.
        val mail = started(R.id.feedbackButton).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // `single` also fails if the mail carries more than one address.
        assertEquals(listOf(Intent.ACTION_SEND, "support@studio.example"), listOf(mail.action, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single()))
        assertEquals("https://studio.example/privacy-policy-terms-services/", started(R.id.dataPreferencesButton).dataString)
    }
}
