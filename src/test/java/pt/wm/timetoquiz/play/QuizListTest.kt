package pt.wm.timetoquiz.play

import android.os.SystemClock
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SelectQuizActivity
import pt.wm.timetoquiz.SplashActivity
import pt.wm.timetoquiz.api.apis.QuizAPI
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.QuizManager

/** The quiz list: the server's quizzes by popularity and by date, a page more on scrolling, filters, search, a quiz opened. */
@RunWith(RobolectricTestRunner::class)
class QuizListTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh server.
     */
    private val server = Device.startServer()
    private val extras = mutableListOf<Long>()

    @Before
    fun moreQuizzesThanAPage() {
        // the server's page is 10 quizzes; the seed has 5
        for (i in 1..8) extras += server.addQuiz("Extra quiz $i", 2, -1)
    }

    @Test
    fun listsFiltersSearchesAndOpensQuizzes() {
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val main = Device.next(splash, MainActivity::class.java)
        // Quiz 103 is given five stars, so it leads the popular order checked below.
        QuizAPI.api().rate(103, 5)
        main.click(R.id.playButton)
        val screen = Device.next(main, SelectQuizActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.quizListView)
        fun titles() = list.titles(R.id.itemNameTextView)

        // popular: the rated quiz first, one page
        until { titles().size == 10 }
        assertEquals("World Capitals", titles()[0])
        // scrolled to the end: the next page
        list.scrollTo(0, 100_000)
        // 10 + 3: the five seed quizzes and the eight extras, all loaded after the second page.
        until { titles().size == 13 }

        screen.click(R.id.recentFilterButton)
        // The extras are the newest, so they come first. The seed quizzes follow in the order
        // asserted.
        until { titles()[0].startsWith("Extra") }
        assertEquals(listOf("Movie Classics", "Animal Kingdom", "World Capitals", "Flags of the World", "The Solar System"),
            titles().filterNot { it.startsWith("Extra") })

        screen.click(R.id.categoriesFilterButton)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.geographyContainer).performClick()
        until { titles() == listOf("World Capitals", "Flags of the World") }
        screen.click(R.id.themesFilterButton)
        // This waits for the grid itself, not just for the dialog, since its rows are read next.
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.themesGridView) != null }
        val themes = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.themesGridView)
        themes.rows().first { it.findViewById<android.widget.TextView>(R.id.themeTitleTextView).text == "Flags" }.performClick()
        until { titles() == listOf("Flags of the World") }

        screen.click(R.id.removeFiltersContainer)
        // With no filter left, all 13 are back and the remove button hides.
        until { titles().size == 13 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.removeFiltersContainer).visibility)

        // a code typed and the search closed at once: late replies to the earlier searches leave the list
        val search = screen.findViewById<EditText>(R.id.search_src_text)
        "TTQ104".indices.forEach { search.setText("TTQ104".substring(0, it + 1)); SystemClock.sleep(5) }
        screen.click(R.id.search_close_btn)
        // The wait leaves time for any late reply to arrive. None may change the list.
        Device.settle(2000)
        assertEquals(13, titles().size)

        // a quiz this list has not seen yet is found by the server's search, from three letters on
        val late = server.addQuiz("Late quiz", 5, 1)
        search.setText("la")
        // Two letters search nothing, so the list stays as it was.
        Device.settle(1000)
        assertEquals(13, titles().size)
        search.setText("lat")
        until { titles() == listOf("Late quiz") }

        list.rows()[0].performClick()
        val page = Device.next(screen, QuizDetailsActivity::class.java)
        assertEquals("Late quiz", page.text(R.id.quizTitleTextView))

        // a next page that comes back empty (the app's cache emptied, as a language change does,
        // and nothing more on the server) leaves the filters working
        screen.click(R.id.search_close_btn)
        Device.settle(1000)
        // The held list is emptied, as a language change would do, before the popular page
        // reloads.
        QuizManager.quizList.clear()
        screen.click(R.id.popularFilterButton)
        until { titles().size == 10 }
        val firstPage = titles()
        (extras + late).forEach { server.quizState(it, "disabled") }
        QuizManager.quizList.clear()
        list.scrollTo(0, 100_000)
        Device.settle(1000)
        screen.click(R.id.recentFilterButton)
        // The filter must still change the list after that empty page.
        until { titles() != firstPage }
    }
}
