/*
 * Shows the current game's questions one per page in a ViewPager, with previous/next buttons, an
 * "n/total" progress label and a report button. doPostCreateInit copies the questions from
 * GameManager first, because setListeners and loadViewPager both read questions.size(). The
 * position field is shared state: the page listener updates it, and loadViewPager uses it for the
 * first page and the initial button states. A broadcast receiver registered on a fixed action
 * closes the screen, and onDestroy unregisters it.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.SparseArray
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_review_game.*

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.utils.MediaUtils
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.views.dialogs.ReportQuestionDialog
import pt.wm.timetoquiz.views.fragments.QuestionDetailsFragment

class ReviewQuestionsActivity : SuperActivity(), View.OnClickListener, ReportQuestionDialog.ReportQuestionDialogDelegate {

    /**
     * Index of the page on screen; it starts at 0 and is updated by onPageSelected.
     */
    private var position: Int = 0
    /**
     * Filled with keys 0 to n-1 in order, so keyAt(i) returns i and page indexes can be used as
     * keys.
     */
    private var questions = SparseArray<Question>()

    private var adapter: ViewPagerAdapter? = null

    override fun doPostCreateInit(savedInstance: Bundle?) {
        super.doPostCreateInit(savedInstance)

        setContentView(getLayoutId())

        // If numberOfTotalQuestions is zero, the array stays empty and the pager has no pages.
        for (i in 0 until GameManager.numberOfTotalQuestions.toInt()) {
            questions.put(i, GameManager.getQuestionAt(i))
        }

        setListeners()

        loadViewPager()

        // Paired with the unregister call in onDestroy; only a broadcast with exactly this action
        // string closes the screen.
        this.registerReceiver(broadcastReceiver, IntentFilter("kill_code_running_quizzes_pt.wm.timetoquiz"))
    }

    override fun onPause() {
        super.onPause()

        MediaUtils.stopGameMusic()
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            // unregisterReceiver throws if the receiver is not registered; any exception here is
            // ignored.
            unregisterReceiver(broadcastReceiver)
        } catch (ex: Exception) { }
    }

    private fun setListeners() {
        backButton.setOnClickListener(this)
        previousQuestionButton.setOnClickListener(this)
        nextQuestionButton.setOnClickListener(this)
        // The screen opens on the first page, so previous starts disabled. Next is enabled only
        // with at least two questions: with one question, both buttons are disabled at half alpha.
        previousQuestionButton.isEnabled = false
        previousQuestionButton.alpha = 0.5f
        reportQuestionButton.setOnClickListener(this)
        nextQuestionButton.isEnabled = questions.size() > 1
        nextQuestionButton.alpha = if (questions.size() > 1) 1f else 0.5f
    }

    override fun refreshView() {
        try {
            screenTitleTextView.text = localize(R.string.reviewGame)
            reportQuestionButton.text = localize(R.string.report)

            backButton.contentDescription = localize(R.string.back)

        } catch (ex: Exception) { }
    }

    override fun onClick(view: View?) {
        if (view == null) return

        // Only the sound depends on userInteractionOn; the button actions below run either way.
        if (userInteractionOn)
            MediaUtils.play("click")

        when (view.id) {
            R.id.backButton -> doButtonBack()

            R.id.previousQuestionButton,
            R.id.nextQuestionButton -> {
                val id = view.id
                // Moves one page with a smooth scroll. The buttons are disabled at the first and
                // last page, which keeps taps in range, and onPageSelected then updates the label
                // and buttons.
                questionsViewPager.setCurrentItem(questionsViewPager.currentItem + if (id == R.id.previousQuestionButton) -1 else 1, true)
            }

            R.id.reportQuestionButton -> doButtonReportQuestion()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadViewPager () {
        adapter = ViewPagerAdapter(supportFragmentManager)
        questionsViewPager.adapter = adapter
        // Falls back to page 0 when position is beyond the page count.
        questionsViewPager.currentItem = if (position < (questionsViewPager.adapter?.count ?: 0)) position else 0

        questionsViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            // Runs on every page change, so the label and buttons follow swipes as well as button
            // taps.
            override fun onPageSelected(position: Int) {
                this@ReviewQuestionsActivity.position = position

                val totalQuestions = questions.size()

                // For example, position 2 of 5 shows "3/5", and an empty list shows "0/0".
                val progressText = "${(if (totalQuestions == 0) 0 else position + 1)}/$totalQuestions"

                questionProgressTextView.text = progressText

                previousQuestionButton.isEnabled = position > 0
                previousQuestionButton.alpha = if (position > 0) 1f else 0.5f
                // Next is enabled only before the last page: position 4 of 5 gives 4 < 4, which is
                // false, so it is disabled.
                nextQuestionButton.isEnabled = position < totalQuestions - 1
                nextQuestionButton.alpha = if (position >= totalQuestions - 1) 0.5f else 1f
            }

            override fun onPageScrollStateChanged(state: Int) { }
        })

        // The listener was attached after currentItem was set, so it did not see the first page;
        // the same update is applied here once for it.
        val totalQuestions = questions.size()

        val progressText = "${(if (questions.size() == 0) 0 else position + 1)}/$totalQuestions"

        questionProgressTextView.text = progressText

        previousQuestionButton.isEnabled = position > 0
        previousQuestionButton.alpha = if (position > 0) 1f else 0.5f
        nextQuestionButton.isEnabled = position < totalQuestions - 1
        nextQuestionButton.alpha = if (position >= totalQuestions - 1) 0.5f else 1f
    }

    private fun doButtonReportQuestion() {
        try {
            // The page index maps to the question through keyAt; any exception is printed and no
            // dialog is shown.
            val question = questions[questions.keyAt(questionsViewPager.currentItem)]
            if (question != null)
                ReportQuestionDialog(this, question).showDialog(this)

        } catch (ex: Exception) { ex.printStackTrace() }
    }

    protected fun getLayoutId(): Int { return R.layout.activity_review_game }

    override fun onReportDialogClosed(success: Boolean) { }

    /**
     * Builds every fragment up front, one per question with its index, so getItem always returns
     * the same instance for a position.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, 0) {

        private val fragments: Array<QuestionDetailsFragment>

        init {
            fragments = buildFragments()
        }

        private fun buildFragments(): Array<QuestionDetailsFragment> {
            val list = ArrayList<QuestionDetailsFragment>()

            for (i in 0 until questions.size()) {
                val fragment = QuestionDetailsFragment()
                fragment.setQuestion(questions[questions.keyAt(i)], i)
                list.add(fragment)
            }

            return list.toTypedArray()
        }

        override fun getItem(position: Int): Fragment { return fragments[position] }

        override fun getCount(): Int { return fragments.size }
    }

    /**
     * Closes the screen on any broadcast that matches the registered filter; the intent's contents
     * are not read.
     */
    private var broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }
}
