/*
 * Switches the language from Settings while the main screen is also alive. It checks that both
 * screens are re-texted, that `App.user.language` becomes "pt", and that the quiz list was fetched
 * again. The fetch is proven by a quiz added to the server after the first load, which can appear
 * only through a second fetch. Finally it checks that the flag of the chosen language is the only
 * one disabled.
 */
package pt.wm.timetoquiz.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.QuizManager
import pt.wm.timetoquiz.supers.App

/** Choosing a language re-texts the open screens and fetches the quiz list again in it. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {

    @Test
    fun choosingPortugueseRetextsScreensAndReloadsQuizzes() {
        val server = Device.startServer()
        val main = Screens.main()
        val settings = Screens.settings(main)
        // A no-op callback keyed on the test, then a 3 s settle, so the first quiz load is over
        // before the server gets its new quiz.
        QuizManager.addCallback(this) {}
        Device.settle(3000)
        // Added after the first load, so finding it at the end proves a second fetch took place.
        val added = server.addQuiz("Quiz after the change", 1, 2)

        Screens.chooseLanguage(settings, "Portuguese")

        assertEquals("Definições", settings.findViewById<TextView>(R.id.screenTitle).text.toString())
        assertEquals("Jogar", main.findViewById<TextView>(R.id.playButton).text.toString())
        assertEquals("pt", App.user.language)
        assertTrue(QuizManager.quizList.any { it.id == added })
        val flags = settings.findViewById<RecyclerView>(R.id.languagesContainer).getChildAt(0) as ViewGroup
        // Collects every disabled flag: exactly one, and it must be the language just chosen.
        assertEquals(listOf("Portuguese"), (0 until flags.childCount).map { flags.getChildAt(it) }.filter { !it.isEnabled }
            .map { it.findViewById<View>(R.id.languageImageButton).contentDescription })
    }
}
