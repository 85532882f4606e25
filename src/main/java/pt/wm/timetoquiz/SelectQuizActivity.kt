/*
 * Shows a paged, searchable list of quizzes with popular or recent ordering, category, theme and
 * text filters, and a banner ad at the bottom. Filter buttons, the two choice dialogs, typing in
 * the search field and scrolling to the end all change categoryId, themeId, query, filter or
 * currentPage and then call load. load checks the connection, asks QuizManager.getQuizzes, drops
 * replies whose loadTime is not the newest, and merges the rest into quizList, which the inner
 * QuizzesAdapter reads directly. The views are bound by setContentView in doPostCreateInit, so
 * anything that touches them, including the filter property setters, must run after it.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.DisplayMetrics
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

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import kotlinx.android.synthetic.main.activity_quiz_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.managers.QuizManager
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.managers.network.WMConnectivityManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.utils.Constants
import pt.wm.timetoquiz.views.dialogs.ChoseCategoryDialog
import pt.wm.timetoquiz.views.dialogs.ChoseThemeDialog

/**
 * Activity with a quiz list
 */
@SuppressLint("SetTextI18n")
class SelectQuizActivity : SuperActivity(), View.OnClickListener {

    /**
     * Shared by every instance of the activity; when it is true on resume, the list is redrawn
     * once and the flag is reset.
     */
    companion object {
        private var reload = false
    }

    /**
     * Stamp of the newest request. A reply carrying another stamp is dropped; for example, with
     * requests stamped 100 and then 250, a late reply for 100 fails 100 != 250 and leaves the list
     * alone.
     */
    private var currentLoadTime = 0L
    /**
     * True from the start of a request until its reply is handled; while set, load returns early
     * unless called with ignoreValidators.
     */
    var isLoading = false
    /**
     * Backing data of QuizzesAdapter; a page-1 reply clears it, later pages append, and ids are
     * never repeated.
     */
    val quizList = arrayListOf<Quiz>()

    /**
     * -1 means no category filter. Because the setter touches a view, it may only be assigned once
     * the layout is set.
     */
    private var categoryId = -1L
        set(value) {
            field = value
            updateRemoveFilterVisibility()
        }

    private var themeId = -1L
        set(value) {
            field = value
            updateRemoveFilterVisibility()
        }

    /**
     * Text from the search field; anything shorter than 3 characters counts as no search in load
     * and in updateRemoveFilterVisibility.
     */
    var query = ""
        set(value) {
            field = value
            updateRemoveFilterVisibility()
        }

    private var filter = QuizFilter.POPULAR
    /**
     * Token returned with the last reply and sent back when the next unfiltered popular page is
     * requested.
     */
    private var currentSearchToken = ""
    /**
     * Page number starting at 1; each filter change resets it to 1, and paging raises it just
     * before the request.
     */
    private var currentPage = 1L

    /**
     * Content is set first because the listeners, setters and search setup all use the bound
     * views, and the adapter is attached before load so the casts in load find it.
     */
    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)

        setContentView(layoutId)

        setListeners()

        updateRemoveFilterVisibility()

        setUpSearch()

        quizListView.adapter = QuizzesAdapter()

        quizListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The argument is read only as a direction, so a positive value asks whether the
                // list can still move down. Paging is asked for only when the size is a whole
                // number of pages: with a limit of 20, 40 items request page 3, while 35 items
                // mean the last page was short and nothing more is requested.
                if (!isLoading && !quizListView.canScrollVertically(
                        Math.ceil(Constants.QUIZ_LIST_LIMIT * 0.1).toInt()) && !quizList.isEmpty()
                    && quizList.size % Constants.QUIZ_LIST_LIMIT == 0
                    && (quizListView.adapter as? QuizzesAdapter)?.isLoading != true) {
                    this@SelectQuizActivity.load(true)
                }
            }
        })

        // First request, for page 1 with no filters.
        load()

        buildAdView()

        // Any broadcast with this action closes the activity; the receiver is released in
        // onDestroy.
        registerReceiver(broadcastReceiver,
            IntentFilter("kill_code_running_quizzes_pt.wm.timetoquiz"))
    }

    override fun doPostResumeInit() {
        super.doPostResumeInit()

        if (reload) {
            reload = false
            // notifyDataSetChanged is called on the list adapter.
            quizListView.adapter?.notifyDataSetChanged()
        }

        // Runs on every resume; the view with id 1 stops a second banner from being added.
        buildAdView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering throws if the receiver is not registered, so the error is ignored.
        try {
            unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
        }

        try {
            // Observers are removed under both keys that load and buildAdView register them with.
            WMConnectivityManager.removeObserver(this)
            adContainer?.let {
                WMConnectivityManager.removeObserver(it)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * All six clickable views are routed to onClick, which dispatches by view id.
     */
    private fun setListeners() {
        backButton.setOnClickListener(this)
        popularFilterButton.setOnClickListener(this)
        recentFilterButton.setOnClickListener(this)
        categoriesFilterButton.setOnClickListener(this)
        themesFilterButton.setOnClickListener(this)
        removeFiltersContainer.setOnClickListener(this)
    }

    private fun setUpSearch() {
        // The text field inside the SearchView, styled white, with the size given in pixels from
        // the medium text dimension.
        val autoComplete: SearchView.SearchAutoComplete = searchView.findViewById(R.id.search_src_text)
        autoComplete.setTextColor(ContextCompat.getColor(this, R.color.whiteColor))
        autoComplete.setHintTextColor(ContextCompat.getColor(this, R.color.whiteColor))
        autoComplete.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.textSizeMedium).toFloat())

        // The search, done and Enter keys only close the keyboard and consume the event; loading
        // is driven by text changes, not by submitting.
        autoComplete.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {

                autoComplete.clearFocus()
                searchView.clearFocus()
                Utils.closeKeyboard(this)
                return@setOnEditorActionListener true
            }

            false
        }

        // Returns false so the SearchView still runs its own close handling after the page and
        // query are reset.
        searchView.setOnCloseListener {
            Utils.closeKeyboard(this)
            screenTitleTextView.visibility = View.VISIBLE
            currentPage = 1
            query = ""
            false
        }

        searchView.setOnSearchClickListener {
            screenTitleTextView.visibility = View.INVISIBLE
        }

        val closeButton = searchView.findViewById<ImageView>(R.id.search_close_btn)
        // Clearing the text through setQuery triggers onQueryTextChange, which reloads when the
        // old query had 3 or more characters; query is then set to empty again.
        closeButton.setOnClickListener {
            autoComplete.setText("")
            searchView.setQuery("", false)
            autoComplete.clearFocus()
            searchView.clearFocus()
            searchView.isIconified = true
            Utils.closeKeyboard(this)
            screenTitleTextView.visibility = View.VISIBLE
            query = ""
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(newQuery: String): Boolean {
                autoComplete.clearFocus()
                searchView.clearFocus()
                Utils.closeKeyboard(this@SelectQuizActivity)
                // Returning false leaves the submit to the SearchView's default handling.
                return false
            }

            // grew and emptied compare against the previous query, so they are computed before
            // query is replaced. For example, "ab" to "abc" loads, "abc" to "ab" loads the
            // unfiltered list again (it did not grow and has 2 characters), "a" to "ab" does not
            // load, and "abc" to "" loads because the search was emptied.
            override fun onQueryTextChange(newQuery: String): Boolean {
                val grew = (query.length < newQuery.length)
                val emptied = (query.length >= 3
                    && newQuery.isEmpty())

                // The page resets even when no load follows, so the next load starts from page 1.
                currentPage = 1
                query = newQuery

                if (query.length >= 3 || emptied
                    || !grew && query.length >= 2) {

                    this@SelectQuizActivity.load()
                }

                return false
            }
        })

        // Puts the stored query back into the field without submitting it.
        searchView.setQuery(this.query, false)

        autoComplete.clearFocus()
        searchView.clearFocus()
    }

    /**
     * Applies the localized strings to every label, the search hint and the back button
     * description.
     */
    override fun refreshView() {
        super.refreshView()

        screenTitleTextView.text = R.string.quizList.localize()
        popularFilterButton.text = R.string.popular.localize()
        recentFilterButton.text = R.string.recent.localize()
        categoriesFilterButton.text = R.string.categories.localize()
        themesFilterButton.text = R.string.themes.localize()
        removeFiltersButton.text = R.string.removeFilters.localize()

        searchView.queryHint = R.string.search.localize()
        backButton.contentDescription = R.string.back.localize()
    }

    /**
     * getMore asks for the next page. ignoreValidators skips the busy and no-more-pages checks, as
     * the retry button and manager callbacks need to.
     */
    private fun load(getMore: Boolean = false, ignoreValidators: Boolean = false) {
        if (!ignoreValidators && (isLoading || getMore && !QuizManager.hasMore)) {
            return
        }

        // Offline: a first-page load shows a popup offering to retry, which skips the checks, or
        // to close the activity. The request is then retried either when connectivity returns,
        // through an observer that removes itself, or, while QuizManager is still in its first
        // load, from the manager's callback.
        if (!TestConnection.test()) {
            if (!getMore) {
                PopUp.show(this).apply {
                    title = R.string.error.localize()
                    message = R.string.errorNoInternet.localize()

                    setButtonTextAndListener(
                        R.string.tryAgain.localize(), { _ ->
                        PopUp.hide(true)
                        this@SelectQuizActivity.load(getMore, true)
                    }, 1)

                    setButtonTextAndListener(
                        R.string.close.localize(), { _ ->
                        PopUp.hide(true)
                        this@SelectQuizActivity.finish()
                    }, 2)
                }
            }

            if (QuizManager.didLoad || !QuizManager.isLoading) {
                WMConnectivityManager.addObserver(this) {
                    WMConnectivityManager.removeObserver(this@SelectQuizActivity)
                    this@SelectQuizActivity.load(getMore, ignoreValidators)
                }
            } else {
                QuizManager.addCallback(this) {
                    this@SelectQuizActivity.load(ignoreValidators = true)
                }
            }

            return
        }

        // Set before both paths, so a second call returns early until a reply arrives.
        isLoading = true

        // The unfiltered popular list is the only case that uses the search token and runs on a
        // background coroutine.
        if (filter == QuizFilter.POPULAR
            && categoryId == -1L && themeId == -1L && query.length < 3) {

            // While the manager's first load is still running, the request is retried from its
            // callback with the checks skipped, since isLoading is already true.
            if (!QuizManager.didLoad && QuizManager.isLoading) {
                QuizManager.addCallback(this) {
                    this@SelectQuizActivity.load(ignoreValidators = true)
                }
            } else {
                (quizListView.adapter as? QuizzesAdapter)?.isLoading = !getMore
                // The page increment and the time stamp are set inside the coroutine, just before
                // the request.
                GlobalScope.launch(Dispatchers.IO) {
                    if (getMore) {
                        currentPage += 1L
                    }

                    currentLoadTime = System.currentTimeMillis()

                    QuizManager.getQuizzes(
                        filter,
                        page = currentPage,
                        searchToken = currentSearchToken,
                        loadTime = currentLoadTime
                    ) { newQuizList, searchToken, loadTime ->
                        if (loadTime != currentLoadTime) {
                            return@getQuizzes
                        }

                        // The reply may come on the IO thread; the list the adapter reads is
                        // changed on the main thread. An empty reply while paging leaves the list
                        // and the token untouched and only ends the load.
                        GlobalScope.launch(Dispatchers.Main) {
                            // The list and the token are changed only on a first-page load or when
                            // paging returns quizzes.
                            if (!getMore || !newQuizList.isEmpty()) {
                                currentSearchToken = searchToken

                                // Page 1 replaces the list; other pages add to it.
                                if (currentPage == 1L) {
                                    this@SelectQuizActivity.quizList.clear()
                                }

                                // Drops quizzes already listed: with ids 1, 2 and 3 shown and a
                                // reply of 3 and 4, only 4 is added.
                                val finalList =
                                    newQuizList.filterNot { quizList.any { quiz -> quiz.id == it.id } }

                                quizList.addAll(finalList)

                                (quizListView.adapter as? QuizzesAdapter)?.let {
                                    // The manager calls back twice (cache, then server); the setter
                                    // refreshes only on a change, so the second reply is redrawn here.
                                    it.isLoading = false
                                    it.notifyDataSetChanged()
                                }
                            }
                            // Cleared even after an empty paging reply, so scrolling can ask again
                            // later.
                            isLoading = false
                        }
                    }
                }
            }
            return
        }

        // Filtered path: the request is made on the calling thread and the reply is handled
        // directly in the callback, with no switch of dispatcher.
        if (getMore) {
            currentPage += 1L
        }

        currentLoadTime = System.currentTimeMillis()

        (quizListView.adapter as? QuizzesAdapter)?.isLoading = !getMore

        // Ids of the quizzes shown before the request, sent as usedIds; on page 1 they are taken
        // before the list is cleared.
        val quizIdList = arrayListOf<Long>()
        this@SelectQuizActivity.quizList.forEach {
            quizIdList.add(it.id)
        }

        QuizManager.getQuizzes(
            filter,
            categoryId = categoryId,
            themeId = themeId,
            query = query,
            page = currentPage,
            usedIds = quizIdList,
            loadTime = currentLoadTime
        ) { newQuizList, searchToken, loadTime ->
            if (loadTime != currentLoadTime) {
                return@getQuizzes
            }

            // Every reply that passes the stamp check replaces the token here, even an empty one.
            currentSearchToken = searchToken

            if (currentPage == 1L) {
                this@SelectQuizActivity.quizList.clear()
            }

            val finalList = newQuizList.filterNot { quizList.any { quiz -> quiz.id == it.id } }
            quizList.addAll(finalList)

            (quizListView.adapter as? QuizzesAdapter)?.let { adapter ->
                // The manager calls back twice (cache, then server); the setter refreshes only on a
                // change, so the second reply is redrawn here.
                adapter.isLoading = false
                adapter.notifyDataSetChanged()
            }

            // Cleared after every reply that passes the stamp check.
            isLoading = false
        }
    }

    /**
     * Ignores null views and clicks made while user interaction is off, plays the click sound,
     * then dispatches by view id.
     */
    override fun onClick(v: View?) {
        v ?: return

        if (!userInteractionOn) {
            return
        }

        if (userInteractionOn) {
            MediaUtils.play("click")
        }

        when (v.id) {
            R.id.backButton -> doButtonBack()
            R.id.popularFilterButton -> doButtonFilterPopular()
            R.id.recentFilterButton -> doButtonFilterRecent()
            R.id.categoriesFilterButton -> doButtonFilterCategory()
            R.id.themesFilterButton -> doButtonFilterTheme()
            R.id.removeFiltersContainer -> doButtonRemoveFilters()
        }
    }

    /**
     * The chosen ordering button is disabled so it can't be picked again, and the category and
     * theme buttons turn orange while their filter is set.
     */
    private fun checkFilterStatus() {
        popularFilterButton.isEnabled = filter != QuizFilter.POPULAR
        recentFilterButton.isEnabled = filter != QuizFilter.RECENT
        categoriesFilterButton.setBackgroundResource(
            if (categoryId == -1L) R.drawable.button_filter_and_ranking else R.drawable.button_orange)
        themesFilterButton.setBackgroundResource(
            if (themeId != -1L) R.drawable.button_orange else R.drawable.button_filter_and_ranking)
    }

    /**
     * Same test as load uses for the unfiltered path, minus the ordering: the button shows only
     * when a category, a theme or a query of 3 or more characters is set.
     */
    private fun updateRemoveFilterVisibility() {
        removeFiltersContainer.visibility =
            if (categoryId == -1L && themeId == -1L && query.length < 3) View.GONE else View.VISIBLE
    }

    /**
     * Nothing happens if popular is already the ordering; otherwise the ordering changes, the list
     * reloads from page 1 and the buttons are updated.
     */
    private fun doButtonFilterPopular() {
        if (filter != QuizFilter.POPULAR) {
            filter = QuizFilter.POPULAR
            currentPage = 1
            load()
            checkFilterStatus()
        }
    }

    /**
     * Same steps as the popular button, for recent ordering.
     */
    private fun doButtonFilterRecent() {
        if (filter != QuizFilter.RECENT) {
            filter = QuizFilter.RECENT
            currentPage = 1
            load()
            checkFilterStatus()
        }
    }

    /**
     * The dialog returns -1 when nothing was chosen. A chosen category drops the theme filter when
     * the theme's categories don't include it.
     */
    private fun doButtonFilterCategory() {
        ChoseCategoryDialog(this) { category ->
            if (category != -1L) {
                categoryId = category
                currentPage = 1

                val currentTheme = App.DB().themeDao().get(themeId)
                currentTheme?.categories?.let { categories ->
                    if (!categories.contains(categoryId.toInt())) {
                        themeId = -1
                    }
                }

                load()

                checkFilterStatus()
            }
        }.showDialog(this)
    }

    private fun doButtonFilterTheme() {
        // The record for the current category is passed so the dialog can use it when offering
        // themes.
        val category = App.DB().categoryDao().get(categoryId)
        ChoseThemeDialog(this, category) { theme ->
            if (theme != -1L) {
                themeId = theme
                currentPage = 1
                load()
                checkFilterStatus()
            }
        }.showDialog(this)
    }

    /**
     * Clears the category, theme and query filters but keeps the current ordering, then reloads
     * from page 1.
     */
    private fun doButtonRemoveFilters() {
        categoryId = -1
        themeId = -1
        currentPage = 1
        query = ""
        load()
        checkFilterStatus()
    }

    /**
     * The quiz reaches the details screen through that activity's static fields, set before it
     * starts, with edit set to false; its id is also stored in preferences.
     */
    private fun doButtonOpenQuiz(quiz: Quiz) {
        if (userInteractionOn) {
            MediaUtils.play("click")
        }

        PreferencesManager.setSelectedQuiz(quiz.id)
        QuizDetailsActivity.quiz = quiz
        QuizDetailsActivity.edit = false
        this.startActivity(QuizDetailsActivity::class.java)
    }

    /**
     * Three row types: 0 is the spinner, 1 is the no-results row and 2 is a quiz. While loading,
     * or when the list is empty, it shows exactly one row.
     */
    inner class QuizzesAdapter : RecyclerView.Adapter<QuizzesAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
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
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_list_quiz, parent, false)
                    QuizViewHolder(view)
                }
            }
        }

        /**
         * Starts true so the spinner shows until the first reply, and it redraws only when the
         * value changes.
         */
        var isLoading = true
            set(value) {
                val refresh = field != value
                field = value

                if (refresh) {
                    notifyDataSetChanged()
                }
            }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // With an empty list, the single row is a spinner or the no-results row, so there is
            // nothing to bind.
            if (quizList.isEmpty()) {
                return
            }

            if (holder is QuizViewHolder) {
                holder.update(quizList[position], position)
            }
        }

        override fun getItemCount(): Int {
            // For example, not loading with 0 quizzes gives 1 row (no results), and not loading
            // with 25 quizzes gives 25.
            return if (isLoading || quizList.size == 0) 1 else quizList.size
        }

        override fun getItemViewType(position: Int): Int {
            // The type depends only on the adapter state, never on the position, so every row has
            // the same type at any one time.
            return when {
                isLoading -> 0
                (quizList.isEmpty()) -> 1
                else -> 2
            }
        }

        /**
         * Shared base type so onCreateViewHolder can return any of the three holders.
         */
        abstract inner class ViewHolder(itemLayoutView: View) :
            RecyclerView.ViewHolder(itemLayoutView)

        inner class LoadingViewHolder(itemLayoutView: View) :
            ViewHolder(itemLayoutView)

        inner class EmptyViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView) {
            init {
                // The localized text is set once, when the holder is created.
                itemLayoutView.findViewById<TextView>(R.id.noResultsTextView).text =
                    R.string.noResults.localize()
            }
        }

        inner class QuizViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView),
            View.OnClickListener {

            private val quizImageView =
                itemLayoutView.findViewById<ImageView>(R.id.itemImageView)
            private val quizTitleTextView =
                itemLayoutView.findViewById<TextView>(R.id.itemNameTextView)
            private val quizRatingBar =
                itemLayoutView.findViewById<AppCompatRatingBar>(R.id.quizRatingBar)
            private val ratingCountTextView =
                itemLayoutView.findViewById<TextView>(R.id.votesTextView)
            private val answersTextView =
                itemLayoutView.findViewById<TextView>(R.id.answersTextView)
            private val updatedTextView =
                itemLayoutView.findViewById<TextView>(R.id.updatedTextView)
            private val authorTextView =
                itemLayoutView.findViewById<TextView>(R.id.authorTextView)
            private val quizStateImageView =
                itemLayoutView.findViewById<ImageView>(R.id.quizStateImageView)

            /**
             * Replaced on every bind, so a recycled row opens the quiz it now shows.
             */
            private var currentQuiz: Quiz? = null

            init {
                itemLayoutView.setOnClickListener(this)
                quizStateImageView.visibility = View.INVISIBLE
            }

            fun update(item: Quiz, position: Int) {
                currentQuiz = item

                // Even positions use the normal background and odd positions the alternate one:
                // position 0 gets backgroundColor and position 1 gets alternateRowBackgroundColor.
                itemView.setBackgroundColor(when {
                    position % 2 == 0 -> R.color.backgroundColor
                    else -> R.color.alternateRowBackgroundColor
                }.colorForId())

                quizTitleTextView.text = item.title
                quizRatingBar.rating = item.rating.toFloat()
                ratingCountTextView.text = item.votes.formatNumber()
                // A quiz with no stats shows 0 plays, and one with no owner shows "-" as the
                // author.
                answersTextView.text = R.string.playedXtimes.localize(
                    (item.quizStats?.views ?: 0L).formatNumber())
                updatedTextView.text = item.updatedDate()

                authorTextView.text = item.owner?.name ?: "-"

                // The image is loaded through Glide tied to this activity, with the filter icon as
                // placeholder until it arrives.
                GlideApp.with(this@SelectQuizActivity)
                    .load(item.displayImage())
                    .placeholder(R.drawable.icn_filter)
                    .into(quizImageView)
            }

            override fun onClick(v: View) {
                currentQuiz?.let {
                    this@SelectQuizActivity.doButtonOpenQuiz(it)
                }
            }
        }
    }

    /**
     * Premium users get no banner, and any existing one (the view with id 1) is removed. Offline,
     * an observer keyed on the container rebuilds the banner when the connection returns, but only
     * while the activity is running. Online, the banner is built only if none exists yet.
     */
    @SuppressLint("MissingPermission")
    private fun buildAdView() {
        if (PreferencesManager.isPremium) {
            adContainer.visibility = View.GONE
            if (adContainer.findViewById<View>(1) != null) {
                adContainer.removeAllViews()
            }

            return
        }

        if (!TestConnection.test()) {
            WMConnectivityManager.addObserver(adContainer) {
                if (this@SelectQuizActivity.isRunning) {
                    buildAdView()
                }
            }
            return
        }

        if (adContainer.findViewById<View>(1) == null) {
            WMConnectivityManager.removeObserver(adContainer)
            adContainer.visibility = View.VISIBLE

            val adView = AdView(this)
            // The id 1 marks that a banner was already added; the checks above look it up.
            adView.id = 1

            adView.adUnitId = R.string.admobBannerId.localize()

            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            adView.adSize = getAdSize()
            adView.loadAd(adRequest)

            // A loaded or shown banner hides the fragment with id adFragment; a failed load shows
            // it again in its place.
            adView.adListener = object : AdListener() {

                override fun onAdImpression() {
                    val adFragment = supportFragmentManager.findFragmentById(R.id.adFragment)
                    adFragment?.view?.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    onAdImpression()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)

                    val adFragment = supportFragmentManager.findFragmentById(R.id.adFragment)
                    adFragment?.view?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * For example, a container not yet laid out on a 1080-pixel screen with density 2.75 gives
     * 1080 / 2.75 = 392.7, passed as 392 dp.
     */
    private fun getAdSize(): AdSize {
        // Use the container width, or the screen width if the container has not been laid out yet.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adWidthPixels = with(adContainer) {
            if (width.toFloat() == 0f) {
                outMetrics.widthPixels.toFloat()
            } else {
                width.toFloat()
            }
        }

        val adWidth = (adWidthPixels / density)

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth.toInt())
    }

    /**
     * Layout used by setContentView in doPostCreateInit.
     */
    val layoutId = R.layout.activity_quiz_list

    /**
     * Finishes the activity on any intent with the action it was registered for.
     */
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@SelectQuizActivity.finish()
        }
    }

    /**
     * The ordering buttons set POPULAR and RECENT. The value is passed to QuizManager.getQuizzes,
     * and load treats POPULAR as a special case.
     */
    enum class QuizFilter {
        POPULAR, RECENT, CATEGORY, THEME
    }
}
