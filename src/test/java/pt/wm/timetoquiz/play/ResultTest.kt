/*
 * Plays quiz 103 to the end with the shared play helper and checks the result screen. It covers
 * score and gold, the gold history row, rating gated on login, and the screens the ranking, share,
 * more-quizzes and play-again buttons start. The asserts read GameManager, App.user and the local
 * database after the game, so they rely on FinalActivity appearing only after every question is
 * answered.
 */
package pt.wm.timetoquiz.play

import android.content.Intent
import android.util.Base64
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.synotor.walkmebase.formatNumber
import pt.wm.timetoquiz.FinalActivity
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.QuizDetailsActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.RankingActivity
import pt.wm.timetoquiz.api.apis.QuizAPI
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App

/** The result of a game: score and gold won, rating (login needed), ranking, sharing, more quizzes, play again. */
@RunWith(RobolectricTestRunner::class)
class ResultTest {

    /**
     * Starting the server while the field initialises makes it ready before quizPage loads the
     * quiz.
     */
    private val app = RuntimeEnvironment.getApplication().also { Device.startServer() }

    @Test
    fun resultShowsWhatWasWonAndLeadsOn() {
        val page = quizPage(103)
        page.click(R.id.playButton)
        val game = Device.next(page, GameActivity::class.java)
        play(game)
        // A larger limit is passed here because the result screen comes only after the whole game
        // has been played.
        val result = Device.next(game, FinalActivity::class.java, 40)

        val score = GameManager.getScore()
        // Gold is five bars for each whole thousand points, and integer division drops the rest.
        // For example, a score of 4750 gives 4750 / 1000 = 4, then 4 × 5 = 20 bars.
        val gold = score / 1000 * 5
        assertTrue(score > 0 && gold > 0)
        assertTrue(result.text(R.id.scoreTextView).startsWith(score.formatNumber() + "/"))
        assertTrue(result.text(R.id.totalGoldWonTitleTextView).endsWith(": " + gold.formatNumber()))
        assertEquals(gold, App.user.goldBars)
        // The newest gold history row stores its payload as Base64 of a JSON object; decoding it
        // shows whether the change equals the gold won and whether it is tagged EndGame.
        val history = JSONObject(String(Base64.decode(App.UserDB().goldHistoryDao().getGoldHistory().last().data, Base64.NO_WRAP)))
        assertEquals(gold, history.getLong("change"))
        assertEquals("EndGame", history.getString("comment"))
        until { result.text(R.id.goldValueTextView) == gold.formatNumber() }

        // rating needs a login
        val stars = result.findViewById<RatingBar>(R.id.quizRatingBar)
        // Before login the tap must raise the needLogin popup and leave the bar at zero stars.
        stars.tap(4f)
        assertEquals(app.getString(R.string.needLogin), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.popupMessageTextView).text.toString())
        assertEquals(0f, stars.rating)
        // logIn signs up through the API and stores the account, so the second four-star tap must
        // reach the server, which is checked by reading quiz 103 back.
        logIn("Rita", "rita@example.com")
        stars.tap(4f)
        until { GameManager.currentQuiz().userRating == 4 }
        assertEquals(4, QuizAPI.api().get(103, false)!!.userRating)

        result.click(R.id.rankingButton)
        assertEquals(RankingActivity::class.java.name, shadowOf(result).nextStartedActivity.component?.className)
        // The ranking screen takes its quiz from static fields set before it starts, so those are
        // checked along with the intent's target class.
        assertTrue(RankingActivity.isQuiz)
        assertEquals(103L, RankingActivity.quiz?.id)

        result.click(R.id.shareButton)
        val share = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing wraps a send intent in a chooser, and the shared text is just the quiz's access
        // code.
        assertEquals("TTQ103", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // more quizzes: those of the same category first
        val more = result.findViewById<RecyclerView>(R.id.moreQuizListView)
        until { more.titles(R.id.quizTitleTextView).isNotEmpty() }
        assertEquals("Flags of the World", more.titles(R.id.quizTitleTextView)[0])
        // A tap on a suggestion opens that quiz's own details page, confirmed by the title shown
        // there.
        more.rows()[0].performClick()
        val other = Device.next(result, QuizDetailsActivity::class.java)
        assertEquals("Flags of the World", other.text(R.id.quizTitleTextView))

        result.click(R.id.playAgainButton)
        Device.next(result, GameActivity::class.java)
        // Play again replaces the result screen: it finishes while a new game of the same quiz
        // starts with its score back at zero.
        assertTrue(result.isFinishing)
        assertEquals(103L, GameManager.currentQuiz().id)
        assertEquals(0L, GameManager.getScore())
    }
}
