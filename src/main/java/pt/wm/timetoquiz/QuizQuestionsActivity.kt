/*
 * Shows one quiz's details and a list of its questions that have reports, ordered by how many
 * reports each has. The quiz comes from the companion's static quiz, which must be set before the
 * screen is constructed. The init block builds the question list from it once, and
 * doPostCreateInit fills the header and attaches the adapter. The adapter shows a loading row, a
 * no-results row or one row per question. Tapping a row stores that question in
 * QuestionReportsActivity's static field and opens that screen.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_reports_questions_list.*
import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.supers.SuperActivity

class QuizQuestionsActivity : SuperActivity(), View.OnClickListener {
    // Questions of the quiz that have reports, most reported first
    private val reportedQuestions: ArrayList<Question>

    /**
     * Runs at construction, so it reads quiz before doPostCreateInit checks it; a null quiz just
     * leaves the list empty. The list is built only here, so later edits to the quiz do not show
     * up in it.
     */
    init {
        val questions = ArrayList<Question>()
        quiz?.questions?.let { questionList ->
            for (q in questionList) {
                if (q.questionReports.isNotEmpty()) {
                    questions.add(q)
                }
            }
        }
        // The sort is stable, so questions with equal report counts keep their order from the
        // quiz. For example, counts 2, 5, 2 become 5, 2, 2.
        questions.sortByDescending { it.questionReports.size }
        reportedQuestions = questions
    }


    /**
     * Does nothing until the adapter has been attached.
     */
    private fun setLoading(isLoading: Boolean) {
        val adapter = questionsWithReportListView.adapter
        if (adapter is QuestionReportAdapter) {
            adapter.setLoading(isLoading)
        }
    }


    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)
        // With no quiz there is nothing to show, and nonNullQuiz would throw.
        if (quiz == null) {
            finish()
            return
        }
        // The content view must be set before any of the layout's views are touched by the steps
        // below.
        setContentView(layoutId)
        setListeners()
        loadQuizDetails()
        // The new adapter starts in loading mode; setLoading(false) then switches it to the
        // question rows, or to the no-results row when no question has reports.
        questionsWithReportListView.adapter = QuestionReportAdapter()
        setLoading(false)
    }

    override fun doPostResumeInit() {
        super.doPostResumeInit()
        // Only redraws the rows from the existing list; reportedQuestions is not recomputed.
        if (reload) {
            val adapter = questionsWithReportListView.adapter
            if (adapter is QuestionReportAdapter) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared quiz so a finished screen does not keep it; a screen recreated after a
        // configuration change still needs it. After a clear, nonNullQuiz throws if it is read.
        if (isFinishing) quiz = null
    }

    private fun setListeners() {
        backButton.setOnClickListener(this)
    }

    override fun refreshView() {
        super.refreshView()

        screenTitleTextView.text = R.string.details.localize()
        backButton.contentDescription = R.string.back.localize()
    }

    @SuppressLint("SetTextI18n")
    private fun loadQuizDetails() {
        quizTitleTextView.text = nonNullQuiz.title

        quizRatingBar.rating = nonNullQuiz.rating.toFloat()
        ratingCountTextView.text = nonNullQuiz.votes.formatNumber()

        // Joins only the names that are present. Category only gives just its name, both give
        // "category - theme", and neither gives an empty text.
        val category = nonNullQuiz.category?.name?.localize()
        val theme = nonNullQuiz.theme?.name?.localize()
        categoriesAndThemes.text = listOfNotNull(category, theme).joinToString(" - ")

        numberOfQuestions.text =
            "${R.string.questions.localize()}: " + nonNullQuiz.numberOfQuestions

        GlideApp.with(this)
            .load(nonNullQuiz.displayImage())
            .placeholder(R.drawable.icn_filter)
            .into(quizImageView)
    }

    override fun onClick(v: View?) {
        // Clicks are ignored while userInteractionOn is false.
        if (v != null && userInteractionOn) {
            if (userInteractionOn) {
                MediaUtils.play("click")
            }
            when (v.id) {
                R.id.backButton -> {
                    doButtonBack()
                }
            }
        }
    }

    private fun doButtonOpenQuestion(question: Question) {
        if (userInteractionOn) {
            MediaUtils.play("click")
        }
        // The question is stored in the static field before the start, so it is in place when the
        // next screen is created.
        QuestionReportsActivity.question = question;
        startActivity(QuestionReportsActivity::class.java)
    }

    val layoutId: Int
        get() = R.layout.activity_reports_questions_list

    inner class QuestionReportAdapter : RecyclerView.Adapter<QuestionReportAdapter.ViewHolder>() {

        private var isLoading = true

        fun setLoading(isLoading: Boolean) {
            this.isLoading = isLoading
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // The view type codes come from getItemViewType.
            return when (viewType) {
                0 -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.simple_progressdialog_small, parent, false)
                    LoadingViewHolder(view)
                }
                1 -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_search_no_results, parent, false)
                    EmptyViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.item_list_report_question,
                        parent, false
                    )
                    QuestionViewHolder(view)
                }
            }
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // Loading and no-results rows need no data, so only question rows read from the list
            // by position.
            if (reportedQuestions.isNotEmpty()) {
                if (viewHolder is QuestionViewHolder) {
                    val item = reportedQuestions[position]
                    viewHolder.update(item, position)
                }
            }
        }

        override fun getItemCount(): Int {
            // Loading or an empty list both give a single placeholder row. For example, 3 reported
            // questions and no loading give 3 rows.
            return if (isLoading || reportedQuestions.size == 0) 1 else reportedQuestions.size
        }

        // 0 = loading, 1 = no results, 2 = question row
        override fun getItemViewType(position: Int): Int {
            return when {
                isLoading -> 0
                reportedQuestions.isEmpty() -> 1
                else -> 2
            }
        }

        abstract inner class ViewHolder(itemLayoutView: View) :
            RecyclerView.ViewHolder(itemLayoutView)

        inner class EmptyViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView) {
            init {
                itemLayoutView.findViewById<TextView>(R.id.emptyListTextView).text =
                    R.string.noResults.localize()
            }
        }

        inner class LoadingViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView)

        /**
         * Remembers the bound question so a tap on the row can open its reports.
         */
        inner class QuestionViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView),
            View.OnClickListener {

            private var question: Question? = null

            private val questionTextView: TextView =
                itemLayoutView.findViewById(R.id.questionTextView)
            private val reportsValueTextView: TextView =
                itemLayoutView.findViewById(R.id.reportsValueTextView)

            init {
                itemLayoutView.setOnClickListener(this)
            }

            @SuppressLint("SetTextI18n")
            fun update(item: Question, position: Int) {
                question = item

                // Even positions use the normal background and odd ones use the alternate one, so
                // position 0 is plain and position 1 is shaded.
                val itemColor =
                    if (position % 2 == 0) R.color.backgroundColor else R.color.alternateRowBackgroundColor
                itemView.setBackgroundColor(itemColor.colorForId())

                questionTextView.text = item.question
                // Shows the number of reports, not the reports themselves.
                reportsValueTextView.text = item.questionReports.size.formatNumber()
            }

            override fun onClick(v: View) {
                // A row that has not been bound yet has no question, so the tap does nothing.
                question?.let { doButtonOpenQuestion(it) }
            }
        }
    }

    companion object {

        /**
         * Shared by every instance; when set, the rows are redrawn on the next resume.
         */
        var reload = false

        var quiz: Quiz? = null

        /**
         * Throws a NullPointerException if read while quiz is null, for example after onDestroy
         * has cleared it.
         */
        val nonNullQuiz: Quiz
            get() = quiz!!

    }
}
