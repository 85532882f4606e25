/*
 * Shows the user's own quizzes in a searchable list under summary statistics, and sends taps
 * either to quiz creation or to quiz details. All fetching goes through load(). It checks the
 * connection, stamps the request with the current time and calls QuizManager.getMyQuizzes. The
 * callback ignores any response that does not carry the latest stamp, then refills quizList and
 * the statistics fields. The isLoading and loadAgain flags make requests run one at a time, so a
 * search typed during a load causes one more load afterwards. The nested QuizzesAdapter reads
 * quizList directly and shows a loading row, a no-results row or one row per quiz.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_my_quiz.*
import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.managers.QuizManager
import pt.wm.timetoquiz.managers.db.enums.QuizState
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.QuizTask
import pt.wm.timetoquiz.utils.LoadingIndicator

class MyQuizzesActivity: SuperActivity(), View.OnClickListener {

    /**
     * Shared between the load callback, which replaces its contents, and the adapter, which reads
     * it on every bind and count.
     */
    private val quizList = ArrayList<Quiz>()
    /**
     * Stamp of the newest request; a response carrying any other stamp is dropped.
     */
    private var currentLoadTime = 0L
    /**
     * True from setLoading(true) until the load callback finishes; loadAgain records a load asked
     * for during that time.
     */
    private var isLoading = false
    private var loadAgain = false
    /**
     * These four statistics persist between loads and are overwritten only by non-null response
     * fields, so a missing field keeps the previous value.
     */
    private var createdQuizzes: Long = 0
    private var activeQuizzes: Long = 0
    private var quizRating: Float = 0f
    private var quizVotes: Long = 0
    private var filter: SelectQuizActivity.QuizFilter = SelectQuizActivity.QuizFilter.POPULAR
    /**
     * Current search text, updated on every text change and sent with each request.
     */
    internal var query = ""

    companion object {
        /**
         * Kept on the companion so another screen can set it; the next doPostResumeInit consumes
         * it and refetches.
         */
        private var reload: Boolean = false
        fun setReload(reload: Boolean) {
            Companion.reload = reload
        }
    }

    /**
     * Keeps the activity flag and the adapter flag in step; the safe cast means only the activity
     * flag changes while no QuizzesAdapter is attached.
     */
    private fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
        val adapter = quizListView.adapter as? QuizzesAdapter
        adapter?.setLoading(isLoading)
    }

    /**
     * The layout must be set before the synthetic view references are used, and the adapter must
     * be attached before load() so that setLoading reaches it.
     */
    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)
        setContentView(getLayoutId())
        setListeners()
        setUpSearch()
        quizListView.adapter = QuizzesAdapter()
        updateStats()
        load()
    }

    override fun doPostResumeInit() {
        super.doPostResumeInit()
        // The flag is cleared before loading, so each setReload(true) causes one refetch.
        if (reload) {
            reload = false
            load()
        }
    }

    private fun setListeners() {
        backButton.setOnClickListener(this)
        createAQuizButton.setOnClickListener(this)
    }

    override fun refreshView() {
        super.refreshView()
        screenTitleTextView      .text = R.string.myQuizzes.localize()
        createAQuizButton        .text = R.string.createAQuiz.localize()
        statisticsTitleTextView  .text = R.string.statistics.localize()
        quizCreatedLabelTextView .text = R.string.quizCreated.localize()
        totalPointsLabelTextView .text = R.string.activeQuiz.localize()
        averageRatingLabelTextView.text = R.string.averageRating.localize()
        myQuizTitleTextView      .text = R.string.myQuizzes.localize()
        backButton               .contentDescription = R.string.back.localize()
    }

    private fun setUpSearch() {
        val searchTextView = searchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        val whiteColor = ContextCompat.getColor(this, R.color.whiteColor)
        searchTextView.setTextColor(whiteColor)
        searchTextView.setHintTextColor(whiteColor)
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.textSizeMedium).toFloat())
        // Search, Done or a hardware Enter press only dismisses the keyboard and consumes the
        // event; fetching is driven by onQueryTextChange instead.
        searchTextView.setOnEditorActionListener { _, actionId, event ->
            val imeAction = when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE -> true
                else -> false
            }
            val enterPressed = event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER
            if (imeAction || enterPressed) {
                searchTextView.clearFocus()
                searchView.clearFocus()
                Utils.closeKeyboard(this)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Returning false lets SearchView carry out its default collapse after the title is shown
        // again.
        searchView.setOnCloseListener {
            Utils.closeKeyboard(this)
            myQuizTitleTextView.visibility = View.VISIBLE
            return@setOnCloseListener false
        }
        searchView.setOnSearchClickListener {
            myQuizTitleTextView.visibility = View.GONE
        }
        // Clearing the query through setQuery also passes the empty text to onQueryTextChange,
        // which reloads when the previous query had at least 3 characters.
        searchView.findViewById<ImageView>(R.id.search_close_btn).setOnClickListener {
            searchTextView.setText("")
            searchView.setQuery("", false)
            searchTextView.clearFocus()
            searchView.clearFocus()
            searchView.isIconified = true
            Utils.closeKeyboard(this)
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchTextView.clearFocus()
                searchView.clearFocus()
                Utils.closeKeyboard(this@MyQuizzesActivity)
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                // A replacement of equal length also counts as deleting here.
                val deletingChar = query.length >= newText.length
                val canSearchAfterBackspace = (query.length >= 3 && newText.isEmpty())
                query = newText
                // A load runs at 3 or more characters, when a query of 3 or more is cleared to
                // empty, or when a deletion leaves at least 2 characters. Typing "a" then "ab"
                // loads nothing and "abc" loads; going from "abc" to "ab" loads, and from "ab" to
                // "a" does not.
                if (query.length < 3 && !canSearchAfterBackspace) {
                    if (!deletingChar || query.length < 2) {
                        return false
                    }
                }
                load()
                return false
            }
        })

        // Puts the stored query back into the view and clears focus, so the field is not focused
        // when the screen opens.
        searchView.setQuery(query, false)
        searchTextView.clearFocus()
        searchView.clearFocus()
    }

    /**
     * Called once at creation with the zero defaults and again after each completed load.
     */
    private fun updateStats() {
        quizCreatedValueTextView.text = formatNumber(createdQuizzes)
        activeQuizValueTextView.text = formatNumber(activeQuizzes)
        ratingCountTextView.text = formatNumber(quizVotes)
        quizRatingBar.rating = quizRating
    }

    internal fun load() {
        // A load asked for while one is in flight runs once that one is done, with the query as
        // it is then.
        if (isLoading) {
            loadAgain = true
            return
        }
        // With no connection, nothing is marked as loading. Try again re-enters load(), and Close
        // finishes the activity.
        if (!TestConnection.test()) {
            val popUp = PopUp.show(this)
            popUp.setTitle(R.string.error.localize())
            popUp.message = R.string.errorNoInternet.localize()
            popUp.setButtonTextAndListener(R.string.tryAgain.localize(), {
                popUp.hide(true)
                load()
            }, 1)
            popUp.setButtonTextAndListener(R.string.close.localize(), {
                popUp.hide(true)
                finish()
            }, 2)
            return
        }
        setLoading(true)
        // A response is accepted only if its timestamp matches this value when it arrives.
        val loadTime = System.currentTimeMillis()
        currentLoadTime = loadTime
        QuizManager.getMyQuizzes(query = query, loadTime = loadTime, callback = { timestamp, data ->
            if (timestamp != currentLoadTime) {
                return@getMyQuizzes
            }
            quizList.clear()
            data?.quizList?.also {
                quizList.addAll(it)
            }
            // Only the unfiltered list tells whether any quiz has reports.
            if (query.length < 3) {
                // The flag is set when at least one quiz has a report count above zero.
                MainActivity.hasNotifications = quizList.any {
                    it.reportCount > 0
                }
            }
            data?.createdQuizzes?.also {
                createdQuizzes = it
            }
            data?.activeQuizzes?.also {
                activeQuizzes = it
            }
            data?.quizRating?.also {
                quizRating = it
            }
            data?.quizVotes?.also {
                quizVotes = it
            }
            updateStats()
            setLoading(false)
            if (loadAgain) {
                loadAgain = false
                load()
            }
        })
    }

    /**
     * Clicks are ignored while userInteractionOn is false; otherwise a click sound plays before
     * dispatching by view id.
     */
    override fun onClick(v: View?) {
        if (v == null || !userInteractionOn) {
            return
        }
        if (userInteractionOn) MediaUtils.play("click")
        when (v.id) {
            R.id.backButton -> {
                doButtonBack()
            }
            R.id.createAQuizButton -> {
                doButtonCreateQuiz()
            }
        }
    }

    /**
     * Users without permission to send quizzes get an error popup. Otherwise the static fields on
     * CreateQuizActivity are set before starting it, so it opens in create mode with a new Quiz.
     */
    private fun doButtonCreateQuiz() {
        if (!App.user.canSendQuizzes()) {
            PopUp.showError(this, R.string.youCantCreateQuiz.localize(), R.string.error.localize())
            return
        }
        CreateQuizActivity.isCreate = true
        CreateQuizActivity.quizToEdit = Quiz()
        startActivity(CreateQuizActivity::class.java)
    }

    /**
     * A quiz without questions is fetched for editing first, and its questions are copied into the
     * list item so a later tap opens it directly. If the fetch returns null, the indicator is
     * hidden and nothing opens. The static setters on QuizDetailsActivity must run before it
     * starts.
     */
    private fun doButtonOpenQuiz(quiz: Quiz) {
        if (userInteractionOn) MediaUtils.play("click")
        if (quiz.questions.isEmpty()) {
            if (!TestConnection.test()) {
                PopUp.showError(this, R.string.errorNoInternet.localize(), R.string.error.localize())
                return
            }
            LoadingIndicator.show(this)
            QuizTask.get(quizId = quiz.id, isEdit = true, callback = { fetchedQuiz ->
                LoadingIndicator.hide()
                fetchedQuiz?.also {
                    quiz.questions = it.questions
                    PreferencesManager.setSelectedQuiz(quiz.id)
                    QuizDetailsActivity.setEdit(true)
                    QuizDetailsActivity.setQuiz(quiz)
                    startActivity(QuizDetailsActivity::class.java)
                }
            })
        } else {
            PreferencesManager.setSelectedQuiz(quiz.id)
            QuizDetailsActivity.setEdit(true)
            QuizDetailsActivity.setQuiz(quiz)
            startActivity(QuizDetailsActivity::class.java)
        }
    }
    fun getLayoutId(): Int {
        return R.layout.activity_my_quiz
    }

    inner class QuizzesAdapter : RecyclerView.Adapter<QuizzesAdapter.ViewHolder>() {
        /**
         * Starts true, so the list shows the loading row until the first response arrives.
         */
        private var isLoading = true


        fun setLoading(loading: Boolean) {
            this.isLoading = loading
            // A full refresh is used because switching state changes both the item count and the
            // view types.
            notifyDataSetChanged()
        }

        /**
         * View type 0 is the progress row, 1 is the no-results row, and anything else is a quiz
         * row, matching getItemViewType.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            return when(viewType) {
                0 -> LoadingViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.simple_progressdialog_small, viewGroup, false))
                1 -> EmptyViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_search_no_results, viewGroup, false))
                else -> QuizViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_list_quiz, viewGroup, false))
            }
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // In the loading and empty states the single row is not a QuizViewHolder, so there is
            // no quiz to bind.
            if (quizList.isEmpty()) {
                return
            }
            if (viewHolder is QuizViewHolder) {
                val item = quizList[position]
                viewHolder.update(item, position)
            }
        }

        override fun getItemCount(): Int {
            // While loading with 5 quizzes this gives 1; loaded with none it gives 1, the empty
            // row; loaded with 5 it gives 5.
            return if (isLoading || quizList.size == 0) 1 else quizList.size

        }

        /**
         * The loading state takes precedence over the list contents.
         */
        override fun getItemViewType(position: Int): Int {
            return if (isLoading) {
                0
            } else {
                if (quizList.isEmpty()) {
                    1
                } else {
                    2
                }
            }
        }

        inner class QuizViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView), View.OnClickListener {
            private var currentQuiz: Quiz? = null
            private val quizImageView   : ImageView      = itemLayoutView.findViewById(R.id.quizImageView)
            private val quizTitleTextView : TextView       = itemLayoutView.findViewById(R.id.quizTitleTextView)
            private val quizRatingBar     : AppCompatRatingBar = itemLayoutView.findViewById(R.id.quizRatingBar)
            private val ratingCountTextView: TextView      = itemLayoutView.findViewById(R.id.ratingCountTextView)
            private val answersTextView   : TextView      = itemLayoutView.findViewById(R.id.answersTextView)
            private val updatedTextView   : TextView      = itemLayoutView.findViewById(R.id.updatedTextView)
            private val authorTextView    : TextView       = itemLayoutView.findViewById(R.id.authorTextView)
            private val quizStateImageView: ImageView       = itemLayoutView.findViewById(R.id.quizStateImageView)

            init {
                itemLayoutView.setOnClickListener(this)
            }

            @SuppressLint("SetTextI18n")
            fun update(item: Quiz, position: Int) {
                currentQuiz = item
                // Even and odd positions alternate between two background colours.
                itemView.setBackgroundColor(colorForId(if (position % 2 == 0) R.color.backgroundColor else R.color.alternateRowBackgroundColor))
                quizTitleTextView     .text     = item.title
                quizRatingBar         .rating   = item.rating.toFloat()
                ratingCountTextView   .text     = formatNumber(item.votes)
                answersTextView       .text     = R.string.playedXtimes.localize(formatNumber(item.quizStats?.views ?: 0L))
                updatedTextView       .text     = item.updatedDate()
                authorTextView        .text     = item.owner?.name ?: "-"
                quizStateImageView.also {
                    // The review state wins over reports. Resource 0 clears the icon and
                    // background so a recycled row does not keep a previous badge.
                    it.setImageResource(when {
                        item.state == QuizState.REVIEW.value -> R.drawable.icn_waiting_for_approval
                        item.reportCount > 0 -> R.drawable.icn_reports
                        else -> 0
                    })
                    it.setBackgroundResource(when {
                        item.state == QuizState.REVIEW.value -> R.drawable.waiting_for_approval_background
                        item.reportCount > 0 -> R.drawable.background_circle_error
                        else -> 0
                    })
                }
                // Disabled, banned and rejected quizzes are drawn at half opacity.
                itemView.alpha = if (item.state == QuizState.DISABLED.value  || item.state == QuizState.BANNED.value || item.state == QuizState.REJECTED.value) 0.5f else 1f
                // Glide shows the placeholder drawable until the quiz image loads into the row.
                GlideApp.with(this@MyQuizzesActivity).load(item.displayImage()).placeholder(R.drawable.icn_filter).into(quizImageView)
            }

            /**
             * currentQuiz is null until the first bind, so a tap before then does nothing.
             */
            override fun onClick(v: View) {
                currentQuiz?.also { doButtonOpenQuiz(it) }
            }
        }

        inner class EmptyViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView) {

            init {
                // The label is set once when the holder is created; the holder never binds any
                // data.
                itemLayoutView.findViewById<TextView>(R.id.noResultsTextView).text = R.string.noResults.localize()
            }
        }

        inner class LoadingViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView)

        abstract inner class ViewHolder internal constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView)
    }
}
