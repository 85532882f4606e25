/*
 * Shows a ranking screen with week, weekly podium and all-time tabs, fetching each list in the
 * background and caching it per tab so that returning to a tab reuses the stored result. On
 * create, doInitialLoad may sync the user first and then hands off to doButtonLoadRanking, which
 * checks that tab's cache and in-flight flag before starting a RankingTask, or a QuizTask in quiz
 * mode. Each callback accepts only the result whose start time matches the one stored for its tab,
 * caches it and calls buildRanking. That swaps the RecyclerView adapter only if the tab is still
 * selected. The companion fields are shared state, and onDestroy clears isQuiz and quiz.
 */
package pt.wm.timetoquiz

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.api.enums.ErrorCode
import pt.wm.timetoquiz.api.nodes.user.podium.PodiumData
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingArray
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingSimpleUser
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.QuizTask
import pt.wm.timetoquiz.tasks.RankingTask
import pt.wm.timetoquiz.tasks.SyncUserTask
import pt.wm.timetoquiz.views.lists.ranking.RankingListAdapter
import pt.wm.timetoquiz.views.lists.ranking.podium.PodiumListAdapter

class RankingActivity : SuperActivity(), View.OnClickListener, RankingTask.RankingTaskDelegate, RankingListAdapter.OnRankingItemSelected {
    /**
     * Selected tab, one of the UserAPI load constants. setTabState and buildRanking compare
     * against it, so results for other tabs are cached but not shown.
     */
    private var currentRanking: Int = UserAPI.LOAD_WEEK
    /**
     * Each start time holds the pending request's millisecond timestamp for its tab, or 0 when
     * none is pending. For example, onRankingError resets startLoadWeek to 0, so a late week
     * response carrying 1700 no longer matches and is dropped.
     */
    private var startLoadAlways: Long = 0
    private var startLoadWeek: Long = 0
    private var startLoadPodiumWeek: Long = 0
    /**
     * A true flag stops a second request for the same tab while one is pending.
     */
    private var isLoadingAlways: Boolean = false
    private var isLoadingWeek: Boolean = false
    private var isLoadingPodiumWeek: Boolean = false
    /**
     * Cached results; null means not loaded yet. A callback that delivers null leaves the cache
     * empty, so the next visit to that tab fetches again.
     */
    private var rankingAlways: RankingArray? = null
    private var rankingWeek: RankingArray? = null
    private var rankingPodiumWeek: PodiumData? = null
    /**
     * While true, doButtonLoadRanking only updates tab state; the sync callback clears it and
     * loads.
     */
    private var isSyncing: Boolean = false

    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)
        setContentView(getLayoutId())
        setListeners()

        // Cleared at creation so doPostResumeInit reacts only to a reload request raised after
        // this screen opened.
        reload = false

        // Quiz mode hides the tab row, and the screen cannot load without a quiz, so it finishes.
        if (isQuiz) {
            if (quiz == null) {
                finish()
                return
            }

            findViewById<TableRow>(R.id.rankingTypeContainer).visibility = View.GONE
        }

        findViewById<RecyclerView>(R.id.rankingListView).adapter = null

        // doButtonLoadRanking is later called with idOverride, because this value already equals
        // the tab to load.
        currentRanking = intent.getIntExtra("intent_ranking_type", UserAPI.LOAD_WEEK)

        hideLoading()
        doInitialLoad()
    }

    override fun doPostResumeInit() {
        super.doPostResumeInit()
        // When reload is set while the podium tab is showing, the week and all-time caches are
        // dropped so they are fetched again when opened. The podium adapter refreshes its login
        // state, and the podium cache itself is kept.
        if (reload && currentRanking == UserAPI.LOAD_PODIUM_WEEK) {
            reload = false
            rankingWeek = null
            rankingAlways = null

            val adapter = findViewById<RecyclerView>(R.id.rankingListView).adapter
            if (adapter is PodiumListAdapter) adapter.updateLogin()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // These static flags are shared by every adapter instance, so clearing them stops their
        // timers once this screen is gone.
        RankingListAdapter.timerRunning = false
        PodiumListAdapter.timerRunning = false

        // Resets quiz mode so the next ranking screen opens in normal mode unless the fields are
        // set again.
        isQuiz = false
        quiz = null
    }

    private fun setListeners() {
        findViewById<AlphaImageButton>(R.id.backButton).setOnClickListener(this)
        findViewById<Button>(R.id.weekRankingButton).setOnClickListener(this)
        findViewById<Button>(R.id.rankingPodiumButton).setOnClickListener(this)
        findViewById<Button>(R.id.allTimeRankingButton).setOnClickListener(this)
    }

    override fun refreshView() {
        super.refreshView()

        findViewById<TextView>(R.id.screenTitleTextView).text = localize(R.string.ranking)
        findViewById<Button>(R.id.weekRankingButton).text = localize(R.string.week)
        findViewById<Button>(R.id.rankingPodiumButton).text = localize(R.string.podium)
        findViewById<Button>(R.id.allTimeRankingButton).text = localize(R.string.allTime)
        findViewById<AlphaImageButton>(R.id.backButton).contentDescription = localize(R.string.back)
    }

    override fun onClick(v: View?) {
        if (v == null || !userInteractionOn) return
        if (userInteractionOn) MediaUtils.play("click")

        // Tab buttons call doButtonLoadRanking without the override, so tapping the current tab
        // does nothing.
        when (v.id) {
            R.id.backButton -> doButtonBack()
            R.id.weekRankingButton -> doButtonLoadRanking(UserAPI.LOAD_WEEK)
            R.id.rankingPodiumButton -> doButtonLoadRanking(UserAPI.LOAD_PODIUM_WEEK)
            R.id.allTimeRankingButton -> doButtonLoadRanking(UserAPI.LOAD_ALWAYS)
        }
    }

    private fun showLoading() {
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
    }

    internal fun doInitialLoad() {
        // The sync is skipped in quiz mode, without a login, while another sync runs, or when
        // offline; the current tab then loads directly.
        if (isQuiz || !PreferencesManager.hasLogin() || SyncUserTask.isSyncing || !TestConnection.test()) {
            doButtonLoadRanking(currentRanking, true)
        }
        else {
            // The tab state and spinner are shown before the sync; isSyncing holds back any tab
            // load until the callback.
            isSyncing = true
            setTabState(currentRanking)
            showLoading()
            SyncUserTask.execute { _, error ->
                if (error != ErrorCode.SUCCESS.value() && error != 20 && !PreferencesManager.isSimulating()) {
                    // Reached when the sync returns neither success nor 20 and simulation is off.
                    // Try again reruns the whole initial load, and Close finishes the screen.
                    isSyncing = false
                    hideLoading()
                    PopUp.show(this@RankingActivity)
                    PopUp.setTitle(localize(R.string.error))
                    PopUp.setMessage(localize(R.string.generalError))
                    PopUp.setButtonTextAndListener(localize(R.string.tryAgain), { PopUp.hide(); doInitialLoad() }, 1)
                    PopUp.setButtonTextAndListener(localize(R.string.close), { PopUp.hide(true); finish() }, 2)
                }
                else {
                    // The flag must be cleared before loading, or doButtonLoadRanking would return
                    // early.
                    isSyncing = false
                    doButtonLoadRanking(currentRanking, true)
                }
            }
        }
    }

    private fun setTabState(selected: Int) {
        // The selected tab's button is disabled and the others are enabled; for example, LOAD_WEEK
        // disables only the week button.
        if (currentRanking != selected) return
        findViewById<Button>(R.id.weekRankingButton).isEnabled = selected != UserAPI.LOAD_WEEK
        findViewById<Button>(R.id.rankingPodiumButton).isEnabled = selected != UserAPI.LOAD_PODIUM_WEEK
        findViewById<Button>(R.id.allTimeRankingButton).isEnabled = selected != UserAPI.LOAD_ALWAYS
    }

    private fun buildRanking(selected: Int) {
        // A late result for a tab that is no longer selected stays cached but is not displayed.
        if (currentRanking != selected) return

        try {
            val recyclerView = findViewById<RecyclerView>(R.id.rankingListView)
            // A null cache passes null lists to the adapter. If building the adapter throws, the
            // trace is printed and the previous adapter stays.
            recyclerView.adapter = when (selected) {
                UserAPI.LOAD_ALWAYS -> RankingListAdapter(this, rankingAlways?.top, rankingAlways?.rest, selected)
                UserAPI.LOAD_PODIUM_WEEK -> PodiumListAdapter(this, rankingPodiumWeek?.podiums)
                else -> RankingListAdapter(this, rankingWeek?.top, rankingWeek?.rest, selected)
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun doButtonLoadRanking(selected: Int, idOverride: Boolean = false) {
        // idOverride lets the initial load and retry re-run the tab that is already selected.
        if (currentRanking == selected && !idOverride) return
        currentRanking = selected
        setTabState(selected)

        var isCached: Boolean = false
        var isLoading: Boolean = false

        // An unmatched value leaves both flags false, so the code goes on to the connection check
        // and load.
        when(selected) {
            UserAPI.LOAD_ALWAYS -> {
                isCached = rankingAlways != null
                isLoading = isLoadingAlways
            }
            UserAPI.LOAD_WEEK -> {
                isCached = rankingWeek != null
                isLoading = isLoadingWeek
            }
            UserAPI.LOAD_PODIUM_WEEK -> {
                isCached = rankingPodiumWeek != null
                isLoading = isLoadingPodiumWeek
            }
        }

        // The order is sync, then cache, then in-flight, then connectivity. A pending request
        // returns without changing the spinner.
        if (isSyncing) return
        if (isCached) {
            hideLoading()
            buildRanking(currentRanking)
        }
        else if (isLoading) return
        else if (!TestConnection.test()) {
            // -2 is the code onRankingError maps to the no-internet message.
            onRankingError(-2, selected)
            return
        }
        else {
            showLoading()
            findViewById<RecyclerView>(R.id.rankingListView).adapter = null
            // The same timestamp is stored for the tab and passed to the task, which echoes it
            // back to the callback for matching.
            val start: Long = System.currentTimeMillis()
            var score: Long = 0
            // All-time sends the user's total score, while week and podium send the week score.
            when(selected) {
                UserAPI.LOAD_ALWAYS -> {
                    startLoadAlways = start
                    isLoadingAlways = true
                    score = App.user.getStats().score
                }
                UserAPI.LOAD_WEEK -> {
                    startLoadWeek = start
                    isLoadingWeek = true
                    score = PreferencesManager.scoreForWeek()
                }
                UserAPI.LOAD_PODIUM_WEEK -> {
                    startLoadPodiumWeek = start
                    isLoadingPodiumWeek = true
                    score = PreferencesManager.scoreForWeek()
                }
            }

            // Quiz results are reported as the weekly ranking, using startLoadWeek as the compare
            // time, with the list as top and an empty rest. A null list gives an empty top.
            // Otherwise a RankingTask is started with this activity as delegate, the score passed
            // three times, and the start time.
            if (isQuiz) QuizTask.ranking(quiz!!.id, App.user.quizStats(quiz!!.id).score) { list: List<RankingSimpleUser>? ->
                onRankingWeekLoaded(startLoadWeek, RankingArray().apply {
                    top = list?.toMutableList() ?: ArrayList()
                    rest = ArrayList()
                })
            }
            else RankingTask(
                    this,
                    if (isQuiz) quiz!!.id else -1,
                    selected,
                    score,
                    score,
                    score,
                    start
            ).load()
        }
    }

    /**
     * Day results are ignored on this screen.
     */
    override fun onRankingDayLoaded(compareTime: Long, rankingResult: RankingArray?) {

    }

    override fun onRankingWeekLoaded(compareTime: Long, rankingResult: RankingArray?) {
        // Drops responses that do not match the pending week request.
        if (startLoadWeek != compareTime) return

        // Resetting to 0 makes a second delivery with the same time fail the check.
        startLoadWeek = 0
        rankingWeek = rankingResult
        isLoadingWeek = false
        hideLoading()

        buildRanking(UserAPI.LOAD_WEEK)
    }

    override fun onRankingAllLoaded(compareTime: Long, rankingResult: RankingArray?) {
        // Drops responses that do not match the pending all-time request.
        if (startLoadAlways != compareTime) return

        startLoadAlways = 0
        rankingAlways = rankingResult
        isLoadingAlways = false
        hideLoading()

        buildRanking(UserAPI.LOAD_ALWAYS)
    }

    override fun onPodiumDayLoaded(compareTime: Long, podiumResult: PodiumData?) {
    }

    override fun onPodiumWeekLoaded(compareTime: Long, podiumResult: PodiumData?) {
        // Drops responses that do not match the pending podium request.
        if (startLoadPodiumWeek != compareTime) return

        startLoadPodiumWeek = 0
        rankingPodiumWeek = podiumResult
        isLoadingPodiumWeek = false
        hideLoading()

        buildRanking(UserAPI.LOAD_PODIUM_WEEK)
    }

    protected fun getLayoutId(): Int {
        return R.layout.activity_ranking
    }

    /**
     * Clears the failed tab's pending state so a retry can start. Maintenance offers only OK,
     * which finishes the screen. Otherwise -2 shows the no-internet message and any other code
     * shows a general error, and Try again forces a reload of whichever tab is current now.
     */
    override fun onRankingError(error: Int, selection: Int) {
        hideLoading()
        when(selection) {
            UserAPI.LOAD_ALWAYS -> {
                startLoadAlways = 0
                isLoadingAlways = false
            }
            UserAPI.LOAD_WEEK -> {
                startLoadWeek = 0
                isLoadingWeek = false
            }
            UserAPI.LOAD_PODIUM_WEEK -> {
                startLoadPodiumWeek = 0
                isLoadingPodiumWeek = false
            }
        }

        PopUp.show(this)
        PopUp.setTitle(localize(R.string.error))

        if (error == ErrorCode.MAINTENANCE.value()) {
            PopUp.setMessage(localize(R.string.underMaintainance))
            PopUp.setButtonTextAndListener(localize(R.string.ok), { PopUp.hide(true); finish() }, 1)
        }
        else {
            PopUp.setMessage(localize(if (error == -2) R.string.errorNoInternet else R.string.generalError))
            PopUp.setButtonTextAndListener(localize(R.string.tryAgain), { PopUp.hide(); doButtonLoadRanking(currentRanking, true) }, 1)
            PopUp.setButtonTextAndListener(localize(R.string.close), { PopUp.hide(true); finish() }, 2)
        }
    }

    override fun onUserSelected(user: RankingSimpleUser) {
        if (userInteractionOn) MediaUtils.play("click")
        // Treated as the user's own profile only when both ids are non-null and equal; the profile
        // screen reads these static fields, so they are set before it starts.
        ProfileActivity.isSelf = user.id != null && user.id == App.user.id
        ProfileActivity.user = if (ProfileActivity.isSelf) App.user else user.toUser()
        startActivity(ProfileActivity::class.java)
    }

    override fun onLoginSelected() {
        // Opens login only when no login is stored.
        if (!PreferencesManager.hasLogin()) {
            startActivity(LoginActivity::class.java)
        }
    }

    /**
     * Static state shared with other screens; isQuiz and quiz must be set before this screen is
     * created.
     */
    companion object {
        public var isQuiz: Boolean = false
        public var quiz: Quiz? = null
        public var reload: Boolean = false
    }
}
