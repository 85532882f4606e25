/*
 * Shows the end-of-game summary for the quiz held by GameManager: score, gold won, question counts
 * and the user's rating for the quiz, plus buttons to replay, review, view the ranking, share, and
 * a list of related quizzes. doPostCreateInit sets the layout, wires the listeners, and starts the
 * staggered animations in setStats. It also credits gold to App.user, refreshes the current quiz's
 * vote data after a user sync, and calls load for related quizzes. load fills the shared quizList
 * off the main thread, then clears QuizzesAdapter's isLoading flag on the main thread, which
 * switches the list between its loading, empty and quiz rows. Clicks are ignored until the last
 * stat icon finishes animating. A broadcast receiver closes the screen on either of two actions.
 */
package pt.wm.timetoquiz

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.YoYo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.formatPoints
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.managers.network.WMConnectivityManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.QuizTask
import pt.wm.timetoquiz.tasks.SyncUserTask
import pt.wm.timetoquiz.utils.LoadingIndicator
import pt.wm.timetoquiz.views.animation.EaseInInterpolator
import pt.wm.timetoquiz.views.animation.EaseOutInterpolator
import pt.wm.timetoquiz.views.animation.PopAnimator
import pt.wm.timetoquiz.views.dialogs.InAppDialog

/**
 * One instance serves as the click listener for every button, the rating-bar listener, and the
 * delegate for the in-app purchase dialog.
 */
class FinalActivity : SuperActivity(), View.OnClickListener, RatingBar.OnRatingBarChangeListener, InAppDialog.InAppDelegate {

	/**
	 * Timestamp of the latest related-quizzes request. It is written on an IO coroutine, and any
	 * callback carrying a different time is treated as stale and dropped.
	 */
	var currentLoadTime: Long = 0
	/**
	 * Related quizzes read by QuizzesAdapter. It is cleared and refilled in the moreQuizzes
	 * callback before isLoading is turned off.
	 */
	private val quizList = ArrayList<Quiz>()

	override fun doPostCreateInit(savedInstanceState: Bundle?) {
		super.doPostCreateInit(savedInstanceState)

		// Must come first, because every later step looks up views by id.
		setContentView(layoutId)

		setListeners()

		setStats()

		updateGoldInfo()

		// Integer arithmetic: a score of 2500 gives 2500 / 1000 = 2, then 2 * 5 = 10 gold. Any
		// score under 1000 gives 0, so nothing is added. setStats repeats this formula and must
		// stay in step with it.
		val goldWon = GameManager.getScore() / 1000 * 5
		if (goldWon > 0){
			App.user.addGold(goldWon, comment = "EndGame")
		}

		// After the user sync, the quiz is fetched again and its vote score, votes, user rating
		// and stats are copied into GameManager's quiz. A null result leaves those fields
		// unchanged.
		SyncUserTask.execute { _, _ ->
			QuizTask.get(GameManager.currentQuiz().id) callback@ {
				it?: return@callback
				GameManager.currentQuiz().voteScore = it.voteScore
				GameManager.currentQuiz().votes = it.votes
				GameManager.currentQuiz().userRating = it.userRating
				GameManager.currentQuiz().quizStats = it.quizStats
			}
		}

		// The adapter is attached before load runs so that load can flag it. It starts with
		// isLoading true, showing a single loading row.
		findViewById<RecyclerView>(R.id.moreQuizListView).adapter = QuizzesAdapter()

		load()

		// Either action finishes this activity. onDestroy unregisters the receiver.
		registerReceiver(broadcastReceiver, IntentFilter(packageName + "killFinal").apply {
			addAction("kill_code_running_quizzes_pt.wm.timetoquiz")
		})

		QuizDetailsActivity.reload = true

	}

	override fun onDestroy() {
		super.onDestroy()

		// Any exception from unregistering is swallowed, so destruction always completes.
		try {
			unregisterReceiver(broadcastReceiver)
		}catch (e: Exception){}
	}

	private val broadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			finish()
		}
	}

	/**
	 * Every view here routes to onClick, except the rating bar, which routes to onRatingChanged.
	 */
	private fun setListeners() {

		findViewById<AlphaImageButton>(R.id.backButton).setOnClickListener(this)

		findViewById<LinearLayout>(R.id.goldContainer).setOnClickListener(this)

		findViewById<AppCompatRatingBar>(R.id.quizRatingBar).setOnRatingBarChangeListener(this)

		findViewById<Button>(R.id.playAgainButton).setOnClickListener(this)
		findViewById<Button>(R.id.reviewGameButton).setOnClickListener(this)
		findViewById<Button>(R.id.rankingButton).setOnClickListener(this)
		findViewById<Button>(R.id.shareButton).setOnClickListener(this)

	}

	@SuppressLint("SetTextI18n")
	private fun setStats() {

		// Makes onClick ignore taps until the onEnd of the last pop animation sets this back to
		// true.
		userInteractionOn = false

		App.user.setSelfToView(this, image = findViewById(R.id.userImageView))

		// With max set to maxScore, a progress value equal to the score fills the bar in
		// proportion to it.
		findViewById<ContentLoadingProgressBar>(R.id.scoreProgressBar).max = GameManager.maxScore().toInt()

		findViewById<TextView>(R.id.scoreTextView).text = "${GameManager.getScore().formatNumber()}/${GameManager.maxScore().formatPoints()}"

		findViewById<ContentLoadingProgressBar>(R.id.scoreProgressBar).progress = 0

		// Uses the same score / 1000 * 5 formula as doPostCreateInit.
		findViewById<TextView>(R.id.totalGoldWonTitleTextView).text = "${R.string.goldWon.localize()}: ${(GameManager.getScore() / 1000 * 5).formatNumber()}"

		findViewById<TextView>(R.id.totalQuestionsValueImageView).text = GameManager.viewedQuestions().formatNumber()

		findViewById<TextView>(R.id.correctQuestionsValueTextView).text = GameManager.getCorrectQuestions().formatNumber()

		findViewById<TextView>(R.id.wrongQuestionsValueTextView).text = GameManager.getIncorrectQuestions().formatNumber()

		findViewById<AppCompatRatingBar>(R.id.quizRatingBar).rating = GameManager.currentQuiz().userRating.toFloat()

		//animate score from 0 to score
		ValueAnimator.ofInt(0, GameManager.getScore().toInt()).apply {
			addUpdateListener { findViewById<ContentLoadingProgressBar?>(R.id.scoreProgressBar)?.progress = it.animatedValue as Int }
			duration = (1200 * GameManager.getScore() / GameManager.maxScore())
			interpolator = EaseInInterpolator()
			startDelay = 1000
			start()
		}

		//hide icons of result
		(findViewById<ImageView>(R.id.goldWonImageView).parent as View).scaleX = 0F
		(findViewById<ImageView>(R.id.goldWonImageView).parent as View).scaleY = 0F

		(findViewById<ImageView>(R.id.totalQuestionsImageView).parent as View).scaleX = 0F
		(findViewById<ImageView>(R.id.totalQuestionsImageView).parent as View).scaleY = 0F

		(findViewById<ImageView>(R.id.correctQuestionsImageView).parent as View).scaleX = 0F
		(findViewById<ImageView>(R.id.correctQuestionsImageView).parent as View).scaleY = 0F

		(findViewById<ImageView>(R.id.wrongQuestionsImageView).parent as View).scaleX = 0F
		(findViewById<ImageView>(R.id.wrongQuestionsImageView).parent as View).scaleY = 0F

		//animate icons of stats
		YoYo.with(PopAnimator(750, 1.5f, 0f, 1f)).apply {
			// The four icon containers pop in at 1000, 1150, 1300 and 1450 ms, each lasting 750
			// ms. They are preset to scale 0 above so they stay hidden until their turn.
			duration(750)
			delay(1000)
			interpolate(EaseOutInterpolator())
			// Resets the scale to 0 as the pop starts. The final-screen sound plays 1000 ms later.
			onStart {
				(findViewById<ImageView>(R.id.goldWonImageView).parent as View).scaleX = 0F
				(findViewById<ImageView>(R.id.goldWonImageView).parent as View).scaleY = 0F
				Utils.runAfterDelay(1000){
					MediaUtils.play("finalScreen")
				}
			}
		}.playOn(findViewById<ImageView>(R.id.goldWonImageView).parent as View)

		// Second icon, 150 ms after the first.
		YoYo.with(PopAnimator(750, 1.5f, 0f, 1f)).apply {
			duration(750)
			delay(1150)
			interpolate(EaseOutInterpolator())
			onStart {
				(findViewById<ImageView>(R.id.totalQuestionsImageView).parent as View).scaleX = 0F
				(findViewById<ImageView>(R.id.totalQuestionsImageView).parent as View).scaleY = 0F
			}
		}.playOn(findViewById<ImageView>(R.id.totalQuestionsImageView).parent as View)

		YoYo.with(PopAnimator(750, 1.5f, 0f, 1f)).apply {
			duration(750)
			delay(1300)
			interpolate(EaseOutInterpolator())
			onStart {
				(findViewById<ImageView>(R.id.correctQuestionsImageView).parent as View).scaleX = 0F
				(findViewById<ImageView>(R.id.correctQuestionsImageView).parent as View).scaleY = 0F
			}
		}.playOn(findViewById<ImageView>(R.id.correctQuestionsImageView).parent as View)

		YoYo.with(PopAnimator(750, 1.5f, 0f, 1f)).apply {
			duration(750)
			delay(1450)
			interpolate(EaseOutInterpolator())
			onStart {
				(findViewById<ImageView>(R.id.wrongQuestionsImageView).parent as View).scaleX = 0F
				(findViewById<ImageView>(R.id.wrongQuestionsImageView).parent as View).scaleY = 0F
			}
			// Runs when the last pop ends, about 2200 ms after setStats starts, which is the
			// earliest point at which buttons respond.
			onEnd {

				userInteractionOn = true

				// amountToDisplay below is this value divided by 5. For example, 10 gold gives 2.
				val goldWonInt = GameManager.getScore() / 1000 * 5
				val goldWon = goldWonInt.toFloat()
				if (goldWon > 0) {

					// Converts the coin image's position into decor-view coordinates by adding
					// each ancestor's x/y up to the decor view. For example, a coin at (20,10)
					// inside a container at (100,300) inside a child at (0,80) gives (120,390).
					val origin = PointF(findViewById<ImageView>(R.id.goldWonCoinsImageView).x, findViewById<ImageView>(R.id.goldWonCoinsImageView).y)
					val rootView = window.decorView as ViewGroup
					var view: ViewGroup = findViewById<ImageView>(R.id.goldWonCoinsImageView).parent as ViewGroup
					while (view != rootView) {
						origin.x += view.x
						origin.y += view.y
						view = view.parent as ViewGroup
					}

					// Animates from the coin image's position and size toward coinsImageView. The
					// winGold sound plays on each update, and updateGoldInfo runs at the end to
					// show the balance the gold was added to in doPostCreateInit.
					doGoldAnimation2(
							window,
							target = findViewById(R.id.coinsImageView),
							origin.x, origin.y,
							width = findViewById<ImageView>(R.id.goldWonCoinsImageView).width.toFloat(),
							height = findViewById<ImageView>(R.id.goldWonCoinsImageView).height.toFloat(),
							targetTextView = findViewById(R.id.goldValueTextView),
							goldEarned = goldWonInt,
							amountToDisplay = goldWonInt / 5,
							onAnimEnd = {
								updateGoldInfo()
							},
							onAnimUpdate = {
								MediaUtils.play("winGold")
							},
							autoUpdate = true,
							animate = false
					)
				} else {
					// No gold was won, so it just shows the current balance.
					updateGoldInfo()
				}

			}
		}.playOn(findViewById<ImageView>(R.id.wrongQuestionsImageView).parent as View)

	}

	/**
	 * Marks the adapter as loading first. Without a connection, it registers an observer that
	 * calls load again and returns without fetching.
	 */
	private fun load(){

		(findViewById<RecyclerView>(R.id.moreQuizListView).adapter as? QuizzesAdapter)?.apply {
			isLoading = true
		}

		if (!TestConnection.test()){

			WMConnectivityManager.addObserver(this){ load() }

			return
		}

		GlobalScope.launch(Dispatchers.IO) {

			// The stamp is taken before the request and checked in the callback, so only the
			// newest load applies. For example, if loads start at 1000 and 1200, a result tagged
			// 1000 is dropped.
			currentLoadTime = System.currentTimeMillis()

			QuizTask.moreQuizzes( GameManager.currentQuiz().categoryId, GameManager.currentQuiz().themeId, GameManager.currentQuiz().id, loadTime = currentLoadTime){ quizzes, _, time ->
				if (time != currentLoadTime){
					return@moreQuizzes
				}
				// A null result leaves the list empty, so the adapter then shows its no-results
				// row. The list is changed on the callback thread, and the adapter is notified
				// only afterwards on the main thread.
				quizList.clear()
				quizzes?.let { quizList.addAll(it) }
				GlobalScope.launch(Dispatchers.Main){

					(findViewById<RecyclerView>(R.id.moreQuizListView).adapter as? QuizzesAdapter)?.apply {
						isLoading = false
					}
				}
			}
		}
	}

	/**
	 * Applies localized texts to the titles, buttons and the back button's content description.
	 */
	override fun refreshView() {
		super.refreshView()

		findViewById<TextView>(R.id.screenTitleTextView).text = R.string.summary.localize()

		findViewById<TextView>(R.id.totalQuestionsValueTextView).text = R.string.totalQuestions.localize()

		findViewById<TextView>(R.id.correctQuestionsTitleTextView).text = R.string.correctAnswer.localize()

		findViewById<TextView>(R.id.wrongQuestionsTitleTextView).text = R.string.wrongQuestions.localize()

		findViewById<TextView>(R.id.rateQuizTitleTextView).text = R.string.rateThisQuiz.localize()

		findViewById<Button>(R.id.playAgainButton).text = R.string.playAgain.localize()
		findViewById<Button>(R.id.reviewGameButton).text = R.string.reviewGame.localize()
		findViewById<Button>(R.id.rankingButton).text = R.string.ranking.localize()
		findViewById<Button>(R.id.shareButton).text = R.string.share.localize()

		findViewById<TextView>(R.id.relatedQuizTitleTextView).text = R.string.moreQuizzes.localize()

		findViewById<AlphaImageButton>(R.id.backButton).contentDescription = R.string.back.localize()

	}

	/**
	 * Shows App.user.goldBars. It is called at start, after the gold animation, and after a
	 * purchase.
	 */
	fun updateGoldInfo() {
		findViewById<TextView>(R.id.goldValueTextView).text = App.user.goldBars.formatNumber()
	}

	override fun onClick(view: View?) {

		// A null view, or interaction that is still locked, ends here, so the next check always
		// passes.
		if (view == null || !userInteractionOn) {
			return
		}

		if (userInteractionOn) {
			MediaUtils.play("click")
		}

		when (view.id) {

			R.id.backButton -> { doButtonBack() }

			R.id.goldContainer -> { doButtonGold() }

			R.id.playAgainButton -> { doButtonPlay() }

			R.id.reviewGameButton -> { doButtonReviewGame() }

			R.id.rankingButton -> { doButtonRanking() }

			R.id.shareButton -> { doButtonShare() }

		}

	}

	/**
	 * Only user changes act. The resets to progress below are not user changes, so they do not
	 * re-enter this flow.
	 */
	override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {

		if (!fromUser){
			return
		}

		// Without a login, the stars are cleared and a popup offers login (option 1) or close
		// (option 2).
		if (!PreferencesManager.hasLogin()){
			ratingBar?.progress = 0

			if (!fromUser){
				return
			}

			val up = PopUp.show(this)
			up.title = R.string.warning.localize()
			up.message = R.string.needLogin.localize()
			up.setButtonTextAndListener(R.string.login.localize(), {
				up.hide(true)
				startActivity<LoginActivity>()
			}, buttonOption = 1)
			up.setButtonTextAndListener(R.string.close.localize(), {
				up.hide()
			}, buttonOption = 2)

			return
		}

		// Without a connection, the stars are restored to the stored user rating.
		if (!TestConnection.test()){
			ratingBar?.progress = GameManager.currentQuiz().userRating
			PopUp.showError(this, R.string.errorNoInternet.localize())
			return
		}

			LoadingIndicator.show(this)
			// rating.toLong() drops the fraction, so 3.5 stars is sent as 3. On success, the
			// returned vote data replaces the current quiz's fields.
			QuizTask.rate(GameManager.currentQuiz().id, rating.toLong()) {
				LoadingIndicator.hide(it != null)

				if (it != null) {
					GameManager.currentQuiz().voteScore = it.voteScore
					GameManager.currentQuiz().votes = it.votes
					GameManager.currentQuiz().userRating = it.userRating
					GameManager.currentQuiz().quizStats = it.quizStats
				}

			}

	}

	private fun doButtonGold() {
		InAppDialog(this).showDialog(this)
	}

	/**
	 * If a game uses fewer questions than the quiz holds, the quiz is fetched again before
	 * restarting; otherwise the held quiz is reshuffled locally. If the fetch fails, it stays on
	 * this screen. On success, GameManager.init runs before finish.
	 */
	private fun doButtonPlay() {

		if (GameManager.currentQuiz().numberOfQuestions < GameManager.currentQuiz().totalQuestions) {

			if (!TestConnection.test()){

				PopUp.showError(this, title = R.string.error.localize(), error = R.string.errorNoInternet.localize())

				return
			}

				LoadingIndicator.show(this)
				QuizTask.get(GameManager.currentQuiz().id) corpo@ {
					LoadingIndicator.hide(it != null)
					it?: return@corpo
					GameManager.init(this, it, true)

					finish()
				}

			} else {

				GameManager.currentQuiz().reshuffle()
				GameManager.init(this, GameManager.currentQuiz(), true)

				finish()
			}

	}

	private fun doButtonReviewGame() {
		startActivity<ReviewQuestionsActivity>()
	}

	private fun doButtonRanking() {
		// RankingActivity reads these static fields, so they must be set before it starts.
		RankingActivity.isQuiz = true
		RankingActivity.quiz = GameManager.currentQuiz()
		startActivity<RankingActivity>()
	}

	private fun doButtonShare() {

		// Only public quizzes, or ones owned by the current user, are shared, as their access code
		// in plain text through a chooser. Otherwise the tap does nothing.
		if (GameManager.currentQuiz().type == "public" || GameManager.currentQuiz().ownerId == App.user.id) {
			val shareIntent = Intent().apply {
				action = Intent.ACTION_SEND
				putExtra(Intent.EXTRA_SUBJECT, R.string.appName.localize())
				putExtra(Intent.EXTRA_TEXT, GameManager.currentQuiz().accessCode)
				type = "text/plain"
			}
			val shareIntentChooser = Intent.createChooser(shareIntent, null)
			startActivity(shareIntentChooser)
		}

	}

	/**
	 * InAppDelegate callbacks: refresh the balance after a purchase, and supply the coin view, the
	 * gold text and the window to the dialog.
	 */
	override fun onPurchaseComplete() {
		updateGoldInfo()
	}

	override fun goldView(): ImageView = findViewById(R.id.coinsImageView)

	override fun goldTextView(): TextView = findViewById(R.id.goldValueTextView)

	override fun animationWindow(): Window = window


	/**
	 * Stores the selection and sets QuizDetailsActivity's static fields before launching it.
	 */
	private fun doButtonOpenQuiz(quiz: Quiz) {
		PreferencesManager.setSelectedQuiz(quiz.id)

		QuizDetailsActivity.edit = false
		QuizDetailsActivity.quiz = quiz

		startActivity<QuizDetailsActivity>()
	}

	protected val layoutId: Int
		get() = R.layout.activity_final

	/**
	 * Three view types: 0 is a loading row, 1 is a no-results row, and 2 is a quiz row. While
	 * loading or empty, it shows exactly one row.
	 */
	inner class QuizzesAdapter : RecyclerView.Adapter<QuizzesAdapter.ViewHolder>() {

		/**
		 * Setting this rebinds the whole list so the rows switch type.
		 */
		var isLoading: Boolean = true
			set(value) {
				field = value
				notifyDataSetChanged()
			}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			return when (viewType) {
				0 -> {
					val view = LayoutInflater.from(parent.context).inflate(R.layout.simple_progressdialog_small, parent, false)
					LoadingViewHolder(view)
				}
				1 -> {
					val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_no_results, parent, false)
					EmptyViewHolder(view)
				}
				else -> {
					val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_quiz, parent, false)
					QuizViewHolder(view)
				}
			}
		}

		override fun onBindViewHolder(itemViewHolder: ViewHolder, position: Int) {

			// In the loading and empty states, position 0 has no quiz behind it.
			if (quizList.isEmpty()) {
				return
			}

			when (itemViewHolder) {
				is QuizViewHolder -> {
					itemViewHolder.update(quizList[position], position)
				}
			}

		}

		override fun getItemCount(): Int {
			return if (isLoading || quizList.size == 0) 1 else quizList.size
		}

		/**
		 * For example, not loading with three quizzes gives three rows of type 2, and an empty
		 * list gives one row of type 1.
		 */
		override fun getItemViewType(position: Int): Int {

			return when {
				isLoading -> 0
				quizList.isEmpty() -> 1
				else -> 2
			}
		}

		@SuppressLint("SetTextI18n")
		inner class EmptyViewHolder(itemLayoutView: View): ViewHolder(itemLayoutView){
			init {
				itemLayoutView.findViewById<TextView>(R.id.noImageTextView).text = R.string.noResults.localize()
			}
		}

		inner class LoadingViewHolder(itemLayoutView: View): ViewHolder(itemLayoutView)

		inner class QuizViewHolder(itemLayoutView: View): ViewHolder(itemLayoutView), View.OnClickListener {

			private val quizImageView: ImageView = itemLayoutView.findViewById(R.id.quizImageView)
			private val quizTitleTextView: TextView = itemLayoutView.findViewById(R.id.quizTitleTextView)
			private val quizRatingBar: AppCompatRatingBar = itemLayoutView.findViewById(R.id.quizRatingBar)
			private val ratingCountTextView: TextView = itemLayoutView.findViewById(R.id.ratingCountTextView)
			private val answersTextView: TextView = itemLayoutView.findViewById(R.id.answersTextView)
			private val updatedTextView: TextView = itemLayoutView.findViewById(R.id.updateTextView)
			private val authorTextView: TextView = itemLayoutView.findViewById(R.id.authorTextView)
			private val quizStateImageView: ImageView = itemLayoutView.findViewById(R.id.quizStateImageView)

			var currentQuiz: Quiz? = null

			/**
			 * The whole row is clickable. currentQuiz stays null until update, so early taps do
			 * nothing.
			 */
			init { itemLayoutView.setOnClickListener(this) }

			init {
				quizStateImageView.visibility = View.INVISIBLE
			}

			@SuppressLint("SetTextI18n")
			fun update(quiz: Quiz, position: Int){

				currentQuiz = quiz

				// Rows alternate background colour by position parity.
				itemView.setBackgroundColor(if (position % 2 == 0) R.color.backgroundColor.colorForId() else R.color.alternateRowBackgroundColor.colorForId())

				quizTitleTextView.text = quiz.title

				quizRatingBar.rating = quiz.rating.toFloat()

				ratingCountTextView.text = quiz.votes.formatNumber()

				// A missing stats object shows 0 answers, and a missing owner shows "-".
				answersTextView.text = "${R.string.answered.localize()}: ${quiz.quizStats?.views?:0}"

				updatedTextView.text = "${R.string.updated.localize()}: ${quiz.updatedDate()}"

				authorTextView.text = "${R.string.author.localize()}: ${quiz.owner?.name?:"-"}"

				// Shows the placeholder icon until the quiz image loads.
				GlideApp.with(this@FinalActivity)
						.load(quiz.displayImage())
						.placeholder(R.drawable.icn_filter)
						.into(quizImageView)

			}

			override fun onClick(v: View) {
				currentQuiz?.also {
					this@FinalActivity.doButtonOpenQuiz(it)
				}
			}
		}

		/**
		 * Common base type, so one adapter type parameter covers all three holders.
		 */
		abstract inner class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView)

	}



}
