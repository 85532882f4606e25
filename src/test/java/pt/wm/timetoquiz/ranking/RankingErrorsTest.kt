/*
 * Exercises ranking failures at three levels: the ranking screen against a server switched into
 * maintenance, the user and quiz ranking calls with the global maintenance flag set, and the raw
 * HTTP client and request converter. popup returns the newest GenericDialog still showing, so each
 * check reads the dialog the last step raised.
 */
package pt.wm.timetoquiz.ranking

import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pt.synotor.walkmebase.views.dialogs.GenericDialog
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.RankingActivity
import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.apis.QuizAPI
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.api.interfaces.APIRankingLoadListener
import pt.wm.timetoquiz.api.nodes.user.podium.PodiumData
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingArray
import pt.wm.timetoquiz.api.utils.SynoTorConverterFactory
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.ranking.Board.click
import pt.wm.timetoquiz.ranking.Board.next
import pt.wm.timetoquiz.ranking.Board.until
import pt.wm.timetoquiz.ranking.Board.users
import pt.wm.timetoquiz.tasks.SyncUserTask
import retrofit2.Converter

/**
 * The ranking's error paths: a failed first sync offers a retry; a ranking under maintenance says so and closes,
 * and answers every queued request; a reply without data and a request that cannot be built fail plainly.
 */
@RunWith(RobolectricTestRunner::class)
class RankingErrorsTest {

    private fun popup() = ShadowDialog.getShownDialogs().lastOrNull { it is GenericDialog && it.isShowing }
    private fun popupText(id: Int) = popup()?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun failedSyncRetriesAndMaintenanceCloses() {
        val server = Device.startServer()
        Board.signUp("Me")
        val main = Board.openMain()

        // With maintenance on before the ranking opens, the first sync fails and the screen offers
        // a generic retry, not the maintenance message.
        server.maintenance(true)
        main.click(R.id.rankingButton)
        val ranking = next(main, RankingActivity::class.java).get()
        until { popup() != null }
        assertEquals(listOf("Something went wrong. Please try again.", "Try again"), listOf(popupText(R.id.popupMessageTextView), popupText(R.id.popupButton1)))
        // Maintenance is lifted first, so both that sync and the ranking load succeed and list
        // only Me with zero points.
        server.maintenance(false)
        SyncUserTask.execute(null) // another sync running: the retry loads the ranking directly
        popup()!!.findViewById<TextView>(R.id.popupButton1).performClick()
        until { users(ranking) == listOf("Me 0") }

        // Maintenance switched on after the screen has loaded brings the maintenance message
        // instead, and its button finishes the screen.
        server.maintenance(true)
        ranking.click(R.id.allTimeRankingButton)
        until { popup() != null }
        assertEquals("The game is under maintenance. Please come back later.", popupText(R.id.popupMessageTextView))
        popup()!!.findViewById<TextView>(R.id.popupButton1).performClick()
        assertTrue(ranking.isFinishing)
    }

    @Test
    fun underMaintenanceEveryQueuedRankingIsAnswered() {
        val answered = mutableListOf<String>()
        // Each listener records its name when its ranking callback runs; the other callbacks and
        // the fixed score, week, page and id values only satisfy the interface.
        fun listener(name: String) = object : APIRankingLoadListener {
            override val score = 0L
            override val scoreWeek = 0L
            override val scoreDay = 0L
            override val page = 1
            override val objectId = 1L
            override val rankingType = UserAPI.LOAD_WEEK
            override fun maintenanceWarning() {}
            override fun onPodiumLoadFinish(response: PodiumData?) {}
            override fun onRankingLoadFinish(response: RankingArray?) { answered.add(name) }
        }
        // The shared maintenance flag is set directly. The assertion right after the four calls
        // requires every callback to have run, in call order, by the time ranking returns.
        GlobalAPI.isOnMaintenance = true
        UserAPI.api().ranking(listener("user 1"))
        UserAPI.api().ranking(listener("user 2"))
        QuizAPI.api().ranking(listener("quiz 1"))
        QuizAPI.api().ranking(listener("quiz 2"))
        assertEquals(listOf("user 1", "user 2", "quiz 1", "quiz 2"), answered)
    }

    @Test
    fun aReplyWithoutDataIsReadAsSentAndABodyThatCannotBeBuiltFails() {
        // Port 0 lets the system pick a free port, and the handler answers every path with the
        // same error-code JSON and a 200 status.
        val http = HttpServer.create(InetSocketAddress(0), 0)
        http.createContext("/") { ex ->
            val reply = "{\"errorCode\":6}".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        http.start()
        val request = Request.Builder().url("http://api.service.example:${http.address.port}/users/1/ranking").post("{}".toRequestBody()).build()
        // The body must come back exactly as sent, showing that the app's shared client passes an
        // error reply without data through unchanged.
        assertEquals("{\"errorCode\":6}", GlobalAPI.CLIENT.newCall(request).execute().body!!.string())
        http.stop(0)

        @Suppress("UNCHECKED_CAST")
        val converter = SynoTorConverterFactory.create().requestBodyConverter(String::class.java, arrayOf(), arrayOf(), null) as Converter<String, RequestBody>
        assertThrows(IOException::class.java) { converter.convert("not an object") }
    }
}
