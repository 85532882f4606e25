package pt.wm.timetoquiz.play

import android.content.Intent
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App

@RunWith(RobolectricTestRunner::class)
class ExploreReviewTest {
    lateinit var server: gameserver.GameServer
    @Before fun server() { server = Device.startServer() }

    private fun waitReady(a: GameActivity, tag: String) {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            Device.settle(200)
            val f = a.getCurrentFragment()
            if (a.isGameUserInteractionOn && f != null && f.question === GameManager.currentQuestion && f.view != null) { println("EXPLORE ready $tag"); return }
        }
        println("EXPLORE $tag TIMEOUT")
    }
    private fun answer(a: GameActivity, right: Boolean): View {
        val q = GameManager.currentQuestion!!
        val v = a.getCurrentFragment()!!.view!!
        val ids = listOf(R.id.answerAContainer, R.id.answerBContainer, R.id.answerCContainer, R.id.answerDContainer)
        val id = ids.first { val c = v.findViewById<ViewGroup>(it); c.visibility == View.VISIBLE && (((c.getChildAt(0) as TextView).text == q.correctAnswer) == right) }
        return v.findViewById(id)
    }
    private fun color(v: View): Int? {
        val bg = v.background ?: return null
        val sl = if (bg is LayerDrawable) bg.findDrawableByLayerId(R.id.questionDrawable) as StateListDrawable else bg as StateListDrawable
        val l = (sl.constantState as DrawableContainer.DrawableContainerState).children.first { it is LayerDrawable } as LayerDrawable
        return (l.findDrawableByLayerId(R.id.background_border) as GradientDrawable).color?.defaultColor
    }

    @Test fun explore() {
        val app = RuntimeEnvironment.getApplication()
        val det = Robolectric.buildActivity(QuizDetailsActivity::class.java, Intent(app, QuizDetailsActivity::class.java).putExtra("intent_quiz_code", 105L)).setup().get()
        Device.settle(3000)
        val rl = det.findViewById<RecyclerView>(R.id.quizRankingListView)
        println("EXPLORE ranking adapter=" + rl.adapter + " n=" + rl.adapter?.itemCount)
        det.findViewById<View>(R.id.playButton).performClick()
        val game = Device.next(det, GameActivity::class.java)
        waitReady(game, "q0")
        answer(game, false).performClick()
        Device.settle(3000)
        val d = ShadowDialog.getLatestDialog()
        println("EXPLORE after wrong dialog=$d showing=${d?.isShowing} title=" + d?.findViewById<TextView>(R.id.popupTitleTextView)?.text)
        d?.findViewById<View>(R.id.closeButton)?.performClick()
        for (n in 1 until GameManager.numberOfTotalQuestions.toInt()) { waitReady(game, "q$n"); answer(game, true).performClick() }
        val fin = Device.next(game, FinalActivity::class.java, 40)
        Device.settle(4000)
        println("EXPLORE final correct=" + GameManager.getCorrectQuestions() + " wrong=" + GameManager.getIncorrectQuestions() + " a0=" + GameManager.getQuestionAnswerAt(0) + " c0=" + GameManager.getQuestionAt(0).correctAnswer)
        fin.findViewById<View>(R.id.reviewGameButton).performClick()
        val rev = Device.next(fin, ReviewQuestionsActivity::class.java)
        Device.settle(1000)
        val pager = rev.findViewById<ViewPager>(R.id.questionsViewPager)
        val frag = (pager.adapter as androidx.fragment.app.FragmentStatePagerAdapter).getItem(0)
        val ids = listOf(R.id.answerATextView, R.id.answerBTextView, R.id.answerCTextView, R.id.answerDTextView)
        println("EXPLORE green=" + SuperQuestionFragment_colors())
        for (id in ids) { val tv = frag.view!!.findViewById<TextView>(id); println("EXPLORE ans " + tv.text + " color=" + color(tv) + " parentColor=" + color(tv.parent as View)) }
        val det2 = Robolectric.buildActivity(QuizDetailsActivity::class.java, Intent(app, QuizDetailsActivity::class.java).putExtra("intent_quiz_code", 105L)).setup().get()
        Device.settle(4000)
        val rl2 = det2.findViewById<RecyclerView>(R.id.quizRankingListView)
        val c = rl2.getChildAt(0) as ViewGroup
        println("EXPLORE ranking after n=" + rl2.adapter?.itemCount + " rows=" + (0 until c.childCount).map { i -> val r = c.getChildAt(i); (r as? ViewGroup)?.let { texts(it) } })
    }
    private fun SuperQuestionFragment_colors() = listOf(pt.wm.timetoquiz.views.fragments.SuperQuestionFragment.ANSWER_BACKGROUND_CORRECT, pt.wm.timetoquiz.views.fragments.SuperQuestionFragment.ANSWER_BACKGROUND_WRONG, pt.wm.timetoquiz.views.fragments.SuperQuestionFragment.ANSWER_BACKGROUND_NORMAL)
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()
}
