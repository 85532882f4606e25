package pt.wm.timetoquiz.play

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.SelectQuizActivity.QuizFilter
import pt.wm.timetoquiz.managers.QuizManager
import pt.wm.timetoquiz.managers.db.enums.QuizState
import pt.wm.timetoquiz.managers.db.models.Quiz

/** The quiz list's rules over the quizzes the app holds: only active ones, orders, filters and search. */
@RunWith(RobolectricTestRunner::class)
class QuizRulesTest {

    private fun quiz(id: Long, title: String, category: Long, theme: Long, votes: Long, stars: Long, date: Long, state: QuizState = QuizState.ACTIVE) =
        Quiz().apply {
            this.id = id; this.title = title; categoryId = category; themeId = theme
            this.votes = votes; voteScore = stars; dateCreated = date; accessCode = "TTQ$id"; this.state = state.value
        }

    @Before
    fun held() {
        QuizManager.quizList.clear()
        // Quiz 4 is disabled but has the most votes and the latest date, so it would top both
        // orders if it were shown.
        QuizManager.addQuizzes(listOf(
            quiz(1, "Alpha Rivers", 1, 3, votes = 10, stars = 40, date = 3),   // rating 4, weight 40
            quiz(2, "Beta Peaks", 1, 4, votes = 2, stars = 10, date = 5),      // rating 5, weight 10
            quiz(3, "Gamma", 2, 5, votes = 0, stars = 0, date = 4),
            quiz(4, "Delta", 1, 3, votes = 50, stars = 250, date = 6, state = QuizState.DISABLED),
            quiz(5, "Epsilon", 1, 3, votes = 8, stars = 40, date = 1)))        // rating 5, weight 40
    }

    /** The ids the list shows first (the held quizzes, before any server reply). */
    private fun shown(filter: QuizFilter = QuizFilter.POPULAR, category: Long = -1, theme: Long = -1, query: String = ""): List<Long> {
        var ids = listOf<Long>()
        var calls = 0
        // The callback can run more than once: first with the held quizzes, then after a server
        // reply. Only the first call is kept.
        QuizManager.getQuizzes(filter, category, theme, query) { quizzes, _, _ -> if (calls++ == 0) ids = quizzes.map { it.id } }
        return ids
    }

    /**
     * Popular: quizzes 5 and 1 both weigh 40, and 5 wins on rating 5 against 4. Then come 2 with
     * 10 and 3 with 0.
     */
    @Test
    fun ordersOnlyActiveQuizzesByPopularityOrDate() {
        // popularity is rating x votes, a tie goes to the better rating
        assertEquals(listOf(5L, 1L, 2L, 3L), shown(QuizFilter.POPULAR))
        // Recent is newest first: 2 (date 5), 3 (4), 1 (3), 5 (1). The disabled quiz 4 (date 6) is
        // left out.
        assertEquals(listOf(2L, 3L, 1L, 5L), shown(QuizFilter.RECENT))
    }

    @Test
    fun filtersByCategoryThemeAndSearchOfThreeLettersOrMore() {
        assertEquals(listOf(5L, 1L, 2L), shown(category = 1))
        // Theme 3 drops quiz 2, which has theme 4.
        assertEquals(listOf(5L, 1L), shown(category = 1, theme = 3))
        // The title match ignores case.
        assertEquals(listOf(2L), shown(query = "PEAK"))
        // The access code is searched as well as the title.
        assertEquals(listOf(3L), shown(query = "TTQ3"))
        // Under three letters no search applies, so every active quiz is shown.
        assertEquals(listOf(5L, 1L, 2L, 3L), shown(query = "pe"))
    }
}
