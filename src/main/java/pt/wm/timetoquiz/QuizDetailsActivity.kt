package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView

import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingSimpleUser
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.managers.QuizManager
import pt.wm.timetoquiz.managers.db.enums.QuizState
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.QuizTask
import pt.wm.timetoquiz.utils.LoadingIndicator
import pt.wm.timetoquiz.views.lists.ranking.RankingListAdapter

/**
 * A quiz's page: its details, the top of its ranking, play and the full ranking. In edit mode (the
 * user's own quiz, from My Quizzes) it also edits the quiz, switches it on or off and opens the
 * questions that have reports. The quiz is handed over in the companion; when it is null the quiz
 * of the intent_quiz_code extra is loaded.
 */
class QuizDetailsActivity : SuperActivity(), View.OnClickListener, RankingListAdapter.OnRankingItemSelected {

    /**
     * The quiz and mode this screen was opened with. The companion fields are shared, so another
     * details screen opened on top may change them; they are set back on resume.
     */
    private var detailsQuiz: Quiz? = null
    /**
     * Local copies of the companion's quiz and edit, taken at creation.
     */
    private var detailsEdit = false

    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)
        setContentView(R.layout.activity_quiz_details)
        setListeners()

        // Any earlier reload request is dropped, since the ranking is loaded below anyway.
        reload = false
        // Copied before anything else can open a screen that overwrites the shared fields.
        detailsQuiz = quiz
        detailsEdit = edit

        // The ranking list stays empty until loadRanking's reply arrives.
        findViewById<RecyclerView>(R.id.quizRankingListView).adapter = null

        if (detailsQuiz == null) {
            // Nothing shows until the quiz is there.
            findViewById<LinearLayout>(R.id.quizDetailsBaseContainer).visibility = View.INVISIBLE
            loadQuiz()
        } else {
            updateQuizInfo()
            loadRanking()
        }
    }

    override fun doPostResumeInit() {
        super.doPostResumeInit()
        if (detailsQuiz != null) {
            // Puts this screen's quiz and mode back into the shared fields.
            quiz = detailsQuiz
            edit = detailsEdit
            // The quiz may have been changed by the screens above (edited, played, reports fixed).
            updateQuizInfo()
        }
        // The ranking is reloaded once per request, e.g. after a game of this quiz.
        if (reload) {
            // Cleared even while the quiz is still loading, because that load fetches the ranking
            // itself.
            reload = false
            if (detailsQuiz != null) loadRanking()
        }
    }

    private fun setListeners() {
        findViewById<AlphaImageButton>(R.id.backButton).setOnClickListener(this)
        findViewById<Button>(R.id.playButton).setOnClickListener(this)
        findViewById<Button>(R.id.rankingButton).setOnClickListener(this)
        findViewById<Button>(R.id.editButton).setOnClickListener(this)
        findViewById<Button>(R.id.deactivateQuizButton).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.reportsNotificationContainer).setOnClickListener(this)
    }

    override fun refreshView() {
        super.refreshView()

        findViewById<TextView>(R.id.screenTitleTextView).text = R.string.details.localize()
        findViewById<Button>(R.id.playButton).text = R.string.play.localize()
        findViewById<Button>(R.id.rankingButton).text = R.string.ranking.localize()
        findViewById<Button>(R.id.editButton).text = R.string.editQuiz.localize()
        findViewById<AlphaImageButton>(R.id.backButton).contentDescription = R.string.back.localize()
    }

    /**
     * Loads the quiz named by the intent's quiz code, as opened from a notification or a link.
     */
    private fun loadQuiz() {
        // -1 means the extra is missing, and with no quiz to show the screen closes.
        val quizId = intent.getLongExtra("intent_quiz_code", -1)
        if (quizId == -1L) {
            finish()
            return
        }

        if (!TestConnection.test()) {
            val popUp = PopUp.show(this)
            popUp.setTitle(R.string.error.localize())
            popUp.message = R.string.errorNoInternet.localize()
            // Try again runs loadQuiz from the start, so the connection is checked again.
            popUp.setButtonTextAndListener(R.string.tryAgain.localize(), {
                popUp.hide(true)
                loadQuiz()
            }, 1)
            popUp.setButtonTextAndListener(R.string.close.localize(), {
                popUp.hide(true)
                finish()
            }, 2)
            return
        }

        LoadingIndicator.show(this)
        QuizTask.get(quizId) callback@ {
            LoadingIndicator.hide(it != null)
            // A reply that arrives while the screen is closing is not shown.
            if (isFinishing) return@callback

            if (it == null) {
                PopUp.showError(this, R.string.generalError.localize(), R.string.error.localize()) {
                    PopUp.hide()
                    finish()
                }
                return@callback
            }

            // Only a quiz loaded by code is saved as the selected quiz; one handed over in the
            // companion is not.
            PreferencesManager.setSelectedQuiz(it.id)
            detailsQuiz = it
            // The shared field is set too, so doPostResumeInit writes back this quiz. The mode
            // stays as it was at creation.
            quiz = it
            findViewById<LinearLayout>(R.id.quizDetailsBaseContainer).visibility = View.VISIBLE
            updateQuizInfo()
            loadRanking()
        }
    }

    /**
     * Labels are joined to values in code rather than in format strings, hence the lint
     * suppression.
     */
    @SuppressLint("SetTextI18n")
    private fun updateQuizInfo() {
        // Does nothing until a quiz is present, for example on a resume before loadQuiz finishes.
        val currentQuiz = detailsQuiz ?: return

        findViewById<TextView>(R.id.quizTitleTextView).text = currentQuiz.title
        findViewById<AppCompatRatingBar>(R.id.quizRatingBar).rating = currentQuiz.rating.toFloat()
        findViewById<TextView>(R.id.ratingCountTextView).text = currentQuiz.votes.formatNumber()

        val category = currentQuiz.category?.name?.localize()
        val theme = currentQuiz.theme?.name?.localize()
        findViewById<TextView>(R.id.categoriesAndThemes).text = "$category - $theme"

        findViewById<TextView>(R.id.numberOfQuestions).text = "${R.string.questions.localize()}: " + currentQuiz.numberOfQuestions
        findViewById<TextView>(R.id.authorTextView).text = "${R.string.author.localize()}: ${currentQuiz.owner?.name ?: "-"}"
        findViewById<TextView>(R.id.updatedTextView).text = "${R.string.updated.localize()}: ${currentQuiz.updatedDate()}"
        // A quiz without stats reads as played 0 times.
        findViewById<TextView>(R.id.answersTextView).text = R.string.playedXtimes.localize(formatNumber(currentQuiz.quizStats?.views ?: 0L))

        // The access code is what players type or share to reach the quiz.
        val access = (if (currentQuiz.type == "public") R.string.publicQuiz else R.string.privateQuiz).localize()
        // A blank code shows only the access label; otherwise the result reads like "<label>:
        // X7K2".
        findViewById<TextView>(R.id.accessTextView).text = if (currentQuiz.accessCode.isBlank()) access else "$access: ${currentQuiz.accessCode}"

        GlideApp.with(this)
            .load(currentQuiz.displayImage())
            .placeholder(R.drawable.icn_filter)
            .into(findViewById<ImageView>(R.id.quizImageView))

        // Only an active quiz can be played.
        findViewById<Button>(R.id.playButton).visibility = if (currentQuiz.state == QuizState.ACTIVE.value) View.VISIBLE else View.GONE

        // The owner's controls show only in edit mode.
        findViewById<Button>(R.id.editButton).visibility = if (detailsEdit) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.deactivateQuizButton).visibility = if (detailsEdit) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.deactivateQuizButton).text =
            (if (currentQuiz.state == QuizState.ACTIVE.value) R.string.deactivateQuiz else R.string.activateQuiz).localize()

        // The reports row needs edit mode and at least one report. Its text is still set while it
        // is hidden.
        findViewById<LinearLayout>(R.id.reportsNotificationContainer).visibility = if (detailsEdit && currentQuiz.reportCount > 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.reportsNotificatintextView).text = "${R.string.reports.localize()} (${currentQuiz.reportCount})"
    }

    /**
     * Shows the top three of the quiz's ranking; the ranking button opens all of it.
     */
    private fun loadRanking() {
        val currentQuiz = detailsQuiz ?: return
        // Without a connection the ranking is skipped silently and stays empty until a later
        // reload.
        if (!TestConnection.test()) return

        // A reply is dropped if the screen is closing or the shown quiz is no longer this
        // instance. Otherwise at most three rows show: a list of 10 shows 3, and a null list is
        // passed on as null.
        QuizTask.ranking(currentQuiz.id, App.user.quizStats(currentQuiz.id).score) { list: List<RankingSimpleUser>? ->
            if (isFinishing || currentQuiz !== detailsQuiz) return@ranking
            findViewById<RecyclerView>(R.id.quizRankingListView).adapter = RankingListAdapter(this, list?.take(3), null, 0)
        }
    }

    override fun onClick(v: View?) {
        // Taps are ignored while interaction is disabled.
        if (v == null || !userInteractionOn) return
        if (userInteractionOn) MediaUtils.play("click")

        when (v.id) {
            R.id.backButton -> doButtonBack()
            R.id.playButton -> doButtonPlay()
            R.id.rankingButton -> doButtonRanking()
            R.id.editButton -> doButtonEdit()
            R.id.deactivateQuizButton -> doButtonToggleState()
            R.id.reportsNotificationContainer -> doButtonReports()
        }
    }

    private fun doButtonPlay() {
        val currentQuiz = detailsQuiz ?: return

        // When the quiz has more questions than one game uses, or none were loaded, a fresh copy
        // is fetched so a new set is drawn, which needs a connection. Otherwise the current
        // questions are reshuffled offline.
        if (currentQuiz.questions.isEmpty() || currentQuiz.numberOfQuestions < currentQuiz.totalQuestions) {
            // Only the fetch branch needs a connection; the reshuffle branch plays offline.
            if (!TestConnection.test()) {
                PopUp.showError(this, R.string.errorNoInternet.localize(), R.string.error.localize())
                return
            }

            LoadingIndicator.show(this)
            QuizTask.get(currentQuiz.id) callback@ {
                LoadingIndicator.hide(it != null)
                if (it == null) {
                    PopUp.showError(this, R.string.generalError.localize(), R.string.error.localize())
                    return@callback
                }
                // The fresh copy is played, and detailsQuiz keeps its old questions.
                GameManager.init(this, it, true)
            }
        } else {
            // Reshuffles the shown quiz in place before it is played.
            currentQuiz.reshuffle()
            GameManager.init(this, currentQuiz, true)
        }
    }

    private fun doButtonRanking() {
        // RankingActivity reads these shared fields, so they must be set before it starts.
        RankingActivity.isQuiz = true
        RankingActivity.quiz = detailsQuiz
        startActivity(RankingActivity::class.java)
    }

    private fun doButtonEdit() {
        val currentQuiz = detailsQuiz ?: return
        // Set before the start, because the editor reads its shared fields when it opens.
        CreateQuizActivity.isCreate = false
        CreateQuizActivity.quizToEdit = currentQuiz
        startActivity(CreateQuizActivity::class.java)
    }

    private fun doButtonToggleState() {
        val currentQuiz = detailsQuiz ?: return
        if (!TestConnection.test()) {
            PopUp.showError(this, R.string.errorNoInternet.localize(), R.string.error.localize())
            return
        }

        LoadingIndicator.show(this)
        QuizTask.toggleQuizState(currentQuiz.id) callback@ {
            LoadingIndicator.hide(it != null)
            if (it == null) {
                PopUp.showError(this, R.string.generalError.localize(), R.string.error.localize())
                return@callback
            }
            // The reply is merged into the shown instance, so the stored copy and this screen both
            // change.
            currentQuiz.updateFromServer(it)
            QuizManager.updateQuiz(currentQuiz)
            // The list of the user's quizzes shows each quiz's state.
            MyQuizzesActivity.setReload(true)
            // Switches the toggle label between deactivate and activate, and shows or hides play
            // for the new state.
            updateQuizInfo()
        }
    }

    private fun doButtonReports() {
        // The reports row only shows in edit mode once a quiz is present, so this opens with that
        // quiz.
        QuizQuestionsActivity.quiz = detailsQuiz
        startActivity(QuizQuestionsActivity::class.java)
    }

    override fun onUserSelected(user: RankingSimpleUser) {
        if (userInteractionOn) MediaUtils.play("click")
        // The user's own entry opens the full local profile, any other a profile built from the
        // ranking row.
        ProfileActivity.isSelf = user.id != null && user.id == App.user.id
        ProfileActivity.user = if (ProfileActivity.isSelf) App.user else user.toUser()
        startActivity(ProfileActivity::class.java)
    }

    override fun onLoginSelected() {
        // With a login already present, the tap does nothing.
        if (!PreferencesManager.hasLogin()) {
            startActivity(LoginActivity::class.java)
        }
    }

    companion object {
        /**
         * Set by the screen that opens this one. Fields, so callers may assign them directly or
         * through setQuiz and setEdit.
         */
        @JvmField var quiz: Quiz? = null
        @JvmField var edit: Boolean = false
        /**
         * Set by other screens to ask for a ranking reload. This screen clears it on resume and at
         * creation.
         */
        @JvmField var reload: Boolean = false

        fun setQuiz(quiz: Quiz?) {
            // Companion is needed here because the parameter has the same name as the field.
            Companion.quiz = quiz
        }

        fun setEdit(edit: Boolean) {
            // Qualified with Companion for the same reason: the parameter has the field's name.
            Companion.edit = edit
        }
    }
}
