/*
 * Keeps the state of one quiz game in a process-wide singleton: the loaded quiz, the index of the
 * current question, the answers given per question, scores and streaks, and a timer status. init
 * starts a game from a Quiz, endQuestion records each answer and adds its points, and endTheGame
 * adds the totals to the user's stats and stores a Game record. Each mutating step writes the
 * whole state as JSON into preferences under one key. Every public accessor first runs
 * innerInit(true) if the object is not set up, so after the process is recreated the state is
 * rebuilt from that JSON. The game clock is kept in three preference timestamps, which the
 * gameTime methods shift on pause and resume.
 */
package pt.wm.timetoquiz.managers

import android.app.Activity
import com.synotor.wmanalytics.WMAnalyticsManager
import org.json.JSONObject
import org.json.JSONStringer
import pt.synotor.walkmebase.extended.JSONArray as ExtendedJSONArray
import pt.synotor.walkmebase.extended.JSONObject as ExtendedJSONObject
import pt.synotor.walkmebase.extended.JSONStringer as ExtendedJSONStringer
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.startActivity
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.PREF_GAME_TIME_TRIAL_END
import pt.wm.timetoquiz.PREF_GAME_TIME_TRIAL_PAUSE
import pt.wm.timetoquiz.PREF_GAME_TIME_TRIAL_START
import pt.wm.timetoquiz.managers.db.models.Game
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.previousLevel
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.utils.Constants

object GameManager {
    /**
     * Index of the next question to show. endQuestion advances it by one, and a restore takes it
     * from the saved "index".
     */
    var currentQuestionIndex = 0
        private set

    /**
     * Set to true only by loadAd and reset by init; nothing in this object reads it.
     */
    var hasLoadedAd = false
        private set

    /**
     * Returns the question at currentQuestionIndex, or null when no quiz is loaded or the index is
     * past the end of the list. A negative index is clamped to 0 first. Example: with 10 questions
     * and index 10, the result is null.
     */
    val currentQuestion: Question?
        get() {
            if (!this.isInited) {
                innerInit(true)
            }

            if (currentQuestionIndex < 0) {
                currentQuestionIndex = 0
            }

            val num = if (quiz != null && quiz!!.questions != null) quiz!!.questions.size else 0
            return if (currentQuestionIndex < num) quiz!!.questions[currentQuestionIndex] else null
        }

    private val NUMBER_OF_LIVES = 0
    /**
     * Holds one entry per question passed through endQuestion, true when it counted as correct.
     * Its size is numberOfQuestionsAnswered.
     */
    private var userAnswerBoolean: ArrayList<Boolean> = ArrayList()
    /**
     * Holds the raw answer strings in question order. viewedQuestions reports its size, and
     * endTheGame maps each entry to a database answer index.
     */
    private var userAnswers: ArrayList<String> = ArrayList()
    val answers: ArrayList<Boolean>
        get() {
            if (!this.isInited) {
                innerInit(true)
            }
            return this.userAnswerBoolean
        }

    /**
     * Counts every question the quiz holds, including any beyond numberOfQuestions. endQuestion
     * uses it to detect the last question and endTheGame uses it to detect a perfect game.
     */
    val numberOfTotalQuestions: Long
        get() {
            if (!this.isInited) {
                innerInit(true)
            }
            return if (quiz != null && quiz!!.questions != null) quiz!!.questions.size.toLong() else 0L
        }

    val numberOfQuestionsAnswered: Long
        get() {
            if (!this.isInited) {
                innerInit(true)
            }
            return this.answers.size.toLong()
        }

    private var bestQuestionScore: Long = 0
    private var _score: Long = 0
    private var nextScore: Long = 0
    private var _correctQuestions: Long = 0
    private var currentSerie: Long = 0
    private var bestSerie: Long = 0
    private var timerStatus: Int = 0 // 0 = not initialized ; 1 = initialized and playing ; 2 = initialized and paused ; 3 = finished
    private var previousLevel: Long = 0
    private var nextLevel: Long = 0
    private var previousScore: Long = 0
    private var lives = NUMBER_OF_LIVES
    /**
     * Number of questions in the list beyond the quiz's numberOfQuestions, derived in innerInit.
     */
    private var extraQuestions: Int = 0
    private var _canWatchVideo = true
    private var userAnswersScores: ArrayList<Int> = ArrayList()
    private var quiz: Quiz? = null
    /**
     * Stays false until innerInit finishes; every accessor checks it to trigger the lazy restore.
     */
    private var isInited = false
    private var didQuit = false

    private var hasEnded = false

    /**
     * Starts a game with the given quiz: resets all state without reading saved progress, then
     * overwrites the saved JSON. When resume is false, the user's current level is copied to
     * preferences as the previous level. Only when resume is false and logAnalytics is true is a
     * level-start event logged, listing which question types are enabled, and GameActivity
     * launched.
     */
    fun init(activity: Activity, quiz: Quiz, logAnalytics: Boolean = true, resume: Boolean = false) {
        this.hasLoadedAd = false
        this.quiz = quiz
        // Must come after the quiz assignment, because innerInit derives extraQuestions from the
        // quiz and saveGame serialises it.
        innerInit(false)
        this.saveGame()

        if (!resume) {
            PreferencesManager.previousLevel = App.user.currentLevel
        }

        if (!resume && logAnalytics) {
            WMAnalyticsManager.logLevelStart(
                "1", activity.localClassName, mapOf(
                    "text" to if (PreferencesManager.canUseTextQuestions()) "yes" else "no",
                    "images" to if (PreferencesManager.canUseImageQuestions()) "yes" else "no",
                    "sound" to if (PreferencesManager.canUseSongQuestions()) "yes" else "no"
                )
            )
            activity.startActivity(GameActivity::class.java)
        }
    }

    fun loadAd(activity: Activity) {
        if (!this.isInited) {
            innerInit(true)
        }
        this.hasLoadedAd = true
    }

    /**
     * Resets every counter to a fresh game, taking the previous level and points from App.user.
     * With restore true, it then tries to rebuild the state from the saved JSON. If there is no
     * save, a checked key is missing, or a read throws, the fresh state is written back through
     * saveGame. isInited is set at the end in every case.
     */
    private fun innerInit(restore: Boolean) {
        this.currentQuestionIndex = 0
        this.bestQuestionScore = 0
        this._score = 0
        this._correctQuestions = 0
        this.currentSerie = 0
        this.bestSerie = 0
        this.timerStatus = 0
        this.previousLevel = App.user.currentLevel
        this.previousScore = App.user.currentLevelPoints
        this.lives = NUMBER_OF_LIVES
        this.nextLevel = 0
        this.nextScore = 0
        // Example: 12 questions loaded with numberOfQuestions 10 gives 2. With no quiz it gives 0.
        this.extraQuestions = (if (quiz != null && quiz!!.questions != null) quiz!!.questions.size else 0) - (quiz?.numberOfQuestions?.toInt() ?: 0)
        this._canWatchVideo = true
        this.hasEnded = false
        this.didQuit = false
        this.userAnswerBoolean = ArrayList()
        this.userAnswers = ArrayList()
        this.userAnswersScores = ArrayList()

        var inited = false
        if (restore) {
            val savedData = PreferencesManager.getSavedValue("game_user_prefs_saved_progress", "{}")
            // "{}" is both the default value and what saveGame writes after a failure, so it means
            // there is nothing to restore.
            if (savedData != "{}") {
                try {
                    val json = JSONObject(savedData)
                    // Only these five keys are checked here. The other keys are read with getX,
                    // which throws JSONException when a key is absent, and that leads to the catch
                    // below.
                    if (json.has("quiz") && json.has("answers") && json.has("index") && json.has("score") && json.has("correctQuestions")) {
                        val answers = json.getJSONArray("answers")
                        val quiz = json.getJSONObject("quiz")
                        val userAnswer = json.getJSONArray("userAnswer")
                        val scores = json.getJSONArray("scores")

                        val index = json.getInt("index")
                        val lives = json.getInt("lives")
                        val score = json.getLong("score")
                        val correctQuestions = json.getLong("correctQuestions")
                        val bestQuestionScore = json.getLong("bestQuestionScore")
                        val serie = json.getLong("serie")
                        val bestSerie = json.getLong("bestSerie")
                        val video = json.getBoolean("video")
                        val gameEnded = json.getBoolean("gameEnded")
                        val previousLevel = json.getLong("previousLevel")
                        val nextLevel = json.getLong("nextLevel")
                        val previousScore = json.getLong("previousScore")
                        val nextScore = json.getLong("nextScore")
                        val timerStatus = json.getInt("timerStatus")
                        val extraQuestions = json.getInt("extraQuestions")

                        for (i in 0..<answers.length()) {
                            this.userAnswerBoolean.add(answers.getBoolean(i))
                        }

                        for (i in 0..<userAnswer.length()) {
                            this.userAnswers.add(userAnswer.getString(i))
                        }

                        for (i in 0..<scores.length()) {
                            this.userAnswersScores.add(scores.getInt(i))
                        }

                        // The quiz comes from the save, replacing any quiz that init assigned
                        // before.
                        this.quiz = Quiz.fromJSON(quiz)
                        this.currentQuestionIndex = index
                        this.hasEnded = gameEnded
                        this._score = score
                        this._correctQuestions = correctQuestions
                        this.bestQuestionScore = bestQuestionScore
                        this.currentSerie = serie
                        this.bestSerie = bestSerie
                        this.previousLevel = previousLevel
                        this.nextLevel = nextLevel
                        this.previousScore = previousScore
                        this.lives = lives
                        this.nextScore = nextScore
                        this._canWatchVideo = video
                        this.timerStatus = timerStatus
                        this.extraQuestions = extraQuestions

                        inited = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Reverts to a fresh game, because the answer lists may already hold restored
                    // entries when a later read throws. The quiz field is not reset here.
                    this.userAnswerBoolean = ArrayList()
                    this.userAnswers = ArrayList()
                    this.userAnswersScores = ArrayList()
                    this.currentQuestionIndex = 0
                    this.bestQuestionScore = 0
                    this._correctQuestions = 0
                    this.timerStatus = 0
                    this._score = 0
                    this.currentSerie = 0
                    this.bestSerie = 0
                    this.previousLevel = App.user.currentLevel
                    this.nextLevel = 0
                    this.previousScore = App.user.currentLevelPoints
                    this.lives = NUMBER_OF_LIVES
                    this.nextScore = 0
                    this.extraQuestions = 0
                    this._canWatchVideo = true
                    this.hasEnded = false
                    inited = false
                }
            }
        }

        // Writes the fresh state so the next restore does not pick up older progress.
        if (!inited) {
            saveGame()
        }
        this.isInited = true
    }

    fun setPlaying(playing: Boolean) {

    }

    /**
     * Writes the full game state as one JSON object. The key names must match what innerInit
     * reads. On any exception the save is replaced with "{}", so the next restore starts fresh.
     */
    private fun saveGame() {
        try {
            val json = JSONStringer()
                .`object`()
                .key("index").value(currentQuestionIndex)
                .key("lives").value(lives)
                .key("score").value(_score)
                .key("extraQuestions").value(extraQuestions)
                .key("serie").value(currentSerie)
                .key("bestSerie").value(bestSerie)
                .key("previousScore").value(previousScore)
                .key("nextScore").value(nextScore)
                .key("quiz").value(quiz?.toJSON() ?: JSONObject("{}"))
                .key("previousLevel").value(previousLevel)
                .key("nextLevel").value(nextLevel)
                .key("video").value(_canWatchVideo)
                .key("correctQuestions").value(_correctQuestions)
                .key("bestQuestionScore").value(bestQuestionScore)
                .key("gameEnded").value(this.hasEnded)
                .key("timerStatus").value(this.timerStatus)
                .key("answers")
                .array()

            // The three arrays are filled in loops, so the stringer is built in steps. Each array
            // must be closed with endArray before the next key is added.
            for (answer in userAnswerBoolean) {
                json.value(answer)
            }
            json.endArray()
                .key("userAnswer")
                .array()
            for (answer in userAnswers) {
                json.value(answer)
            }

            json.endArray()
                .key("scores")
                .array()

            for (score in userAnswersScores) {
                json.value(score)
            }

            json.endArray().endObject()
            PreferencesManager.saveValue("game_user_prefs_saved_progress", json.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            PreferencesManager.saveValue("game_user_prefs_saved_progress", "{}")
        }
    }

    /**
     * Counts the answer strings recorded, which is one per call to endQuestion since the last
     * reset.
     */
    fun viewedQuestions(): Int {
        if (!this.isInited) {
            innerInit(true)
        }
        return userAnswers.size
    }

    /**
     * Uses up the single video allowance and writes it to preferences.
     */
    fun didWatchVideo() {
        if (!this.isInited) {
            innerInit(true)
        }
        this._canWatchVideo = false
        saveGame()
    }

    fun canWatchVideo(): Boolean {
        if (!this.isInited) {
            innerInit(true)
        }
        return this._canWatchVideo
    }

    /**
     * Records the answer to the question at index and returns the points it earned. Only answered
     * questions score, and the points fall linearly with the time taken: the cap is 2000 on the
     * last question and 1000 on the others. Example: if Constants.timeToAnswer were 10000 and
     * timeToAnswer 2500 on an ordinary question, the result is 1000*7500/10000 = 750.
     */
    fun endQuestion(index: Int, answered: Boolean, timeToAnswer: Long, timer: Long, answer: String): Long {
        if (!this.isInited) {
            innerInit(true)
        }

        var newScore: Long = 0

        if (answered) {
            val max_score = if (index >= numberOfTotalQuestions - 1) 2000 else 1000
            // Multiplying before dividing keeps precision, and the integer division truncates. A
            // timeToAnswer above Constants.timeToAnswer gives a negative value.
            newScore = ((max_score * (Constants.timeToAnswer - timeToAnswer)) / Constants.timeToAnswer)
        }

        this.currentQuestionIndex++
        this.userAnswers.add(answer)

        this._correctQuestions = this._correctQuestions + (if (answered) 1 else 0)
        this._score += newScore
        // The streak drops to 0 on an unanswered question. bestSerie keeps the longest streak
        // seen.
        this.currentSerie = if (answered) this.currentSerie + 1 else 0
        if (this.bestSerie < currentSerie) {
            this.bestSerie = currentSerie
        }
        this.userAnswerBoolean.add(answered)

        this.bestQuestionScore = if (newScore > bestQuestionScore) newScore else bestQuestionScore

        // Stores the running total after this question, inserted at position index rather than
        // appended.
        this.userAnswersScores.add(index, (this._score).toInt())

        saveGame()
        return newScore
    }

    /**
     * Finishes the game once: it stops the clock and marks the game as ended. Unless the player
     * quit with at most one answer, it also adds the game to the user's overall, category, theme
     * and quiz stats and records a Game entry. Later calls return at the hasEnded check.
     */
    fun endTheGame(didQuit: Boolean) {
        if (!this.isInited) {
            innerInit(true)
        }

        if (this.hasEnded) {
            return
        }
        gameTimeEnd()
        // This save runs before hasEnded is set. The saveGame at the end stores the ended flag and
        // the new level values.
        this.saveGame()
        this.hasEnded = true

        this.didQuit = didQuit

        // Same as !didQuit || answers.size > 1, so quitting after zero or one answers leaves the
        // stats untouched.
        if (!didQuit || (didQuit && this.answers.size > 1)) {
            PromoPopUpManager.didPlayGame()

            if (quiz != null) {
                val stats = App.user.getStats()
                val catStats = App.user.categoryStats(quiz!!.categoryId)
                // A themeId of -1 means the quiz has no theme, and the null-safe calls below then
                // skip the theme stats.
                val themeStats = if (quiz!!.themeId != -1L) App.user.themeStats(quiz!!.themeId) else null
                val quizStats = App.user.quizStats(quiz!!.id)

                stats.games++
                catStats.games++
                themeStats?.games = themeStats?.games?.plus(1) ?: 0
                quizStats.games++

                if (this._correctQuestions == this.numberOfTotalQuestions) {
                    stats.gamesPerfect++
                }

                if (this._score > 0) {
                    stats.addScore(this._score, this.bestQuestionScore)
                    catStats.score += this._score
                    themeStats?.score = themeStats?.score?.plus(this._score) ?: 0
                    quizStats.addScore(this._score, this.bestQuestionScore)
                    PreferencesManager.addTotalPointsWeek(this._score)
                }

                val totalQuestions = this.viewedQuestions()
                // Caps the correct count at the number of questions viewed, so the incorrect count
                // built below cannot go negative.
                val totalQuestionsCorrect = if (this._correctQuestions > totalQuestions) totalQuestions.toLong() else this._correctQuestions
                // The incorrect count itself is computed for scoreJson.
                val totalQuestionsViewed = totalQuestions.toLong()

                stats.questionTotal += totalQuestionsViewed
                catStats.questionTotal += totalQuestionsViewed
                themeStats?.questionTotal = themeStats?.questionTotal?.plus(totalQuestionsViewed) ?: 0
                quizStats.questionTotal += totalQuestionsViewed

                stats.questionCorrect = stats.questionCorrect + totalQuestionsCorrect
                catStats.questionCorrect = catStats.questionCorrect + totalQuestionsCorrect
                themeStats?.questionCorrect = (themeStats?.questionCorrect?.plus(totalQuestionsCorrect) ?: 0)
                quizStats.questionCorrect = quizStats.questionCorrect + totalQuestionsCorrect

                stats.update()
                catStats.update()
                themeStats?.update()
                quizStats.update()

                // Read after the stats updates, to pair with the previousLevel and previousScore
                // taken when the game was initialised.
                this.nextScore = App.user.currentLevelPoints
                this.nextLevel = App.user.currentLevel

                val questionIDs: ArrayList<Long> = ArrayList()

                val scoreJson = ExtendedJSONObject(ExtendedJSONStringer()
                    .`object`()
                    .key("totalQuestionsCorrect").value(totalQuestionsCorrect)
                    .key("totalQuestions").value(totalQuestions)
                    .key("totalQuestionsIncorrect").value(totalQuestionsViewed - totalQuestionsCorrect)
                    .endObject().toString())

                val ids = ExtendedJSONArray()
                val answers = ExtendedJSONArray()
                val versions = ExtendedJSONArray()
                // Adds one entry per quiz question, in order. A question with no recorded answer
                // gets -1.
                for ((i, q) in quiz!!.questions.withIndex()) {
                    questionIDs.add(q.id)
                    ids.put(q.id)
                    if (userAnswers.size > i) {
                        answers.put(q.dbAnswerIndex(userAnswers[i]))
                    }
                    else {
                        answers.put(-1)
                    }
                    versions.put(q.version)
                }

                scoreJson.put("ids", ids)
                scoreJson.put("answers", answers)
                scoreJson.put("versions", versions)

                Game.createGame(App.user.id, quiz!!.id, quiz!!.categoryId, quiz!!.themeId,
                    this._score, this.bestQuestionScore, this.bestSerie,
                    scoreJson, questionIDs, quiz!!.difficultyId, totalQuestionsCorrect, totalQuestionsViewed, "normal")
            }
        }
        // Writes hasEnded, nextLevel and nextScore, which were set above.
        saveGame()

    }

    fun getCorrectQuestions(): Long {
        if (!this.isInited) {
            innerInit(true)
        }
        return this._correctQuestions
    }

    fun getIncorrectQuestions(): Long {
        if (!this.isInited) {
            innerInit(true)
        }
        // Answered questions minus correct ones. Entries are only added in endQuestion, so this
        // equals the number of false entries.
        return this.numberOfQuestionsAnswered - this._correctQuestions
    }

    fun getScore(): Long {
        if (!this.isInited) {
            innerInit(true)
        }
        return this._score
    }

    /**
     * Throws if no quiz is loaded or i is outside the question list.
     */
    fun getQuestionAt(i: Int): Question {
        if (!this.isInited) {
            innerInit(true)
        }
        return quiz!!.questions[i]
    }

    fun getQuestionAnswerAt(i: Int): String {
        if (!this.isInited) {
            innerInit(true)
        }
        // Returns an empty string for a question with no recorded answer.
        return if (i < this.userAnswers.size) this.userAnswers[i] else ""
    }

    fun difficulty(): Long {
        if (!this.isInited) {
            innerInit(true)
        }
        // Falls back to a fixed difficulty when no quiz is loaded, and maxScore does the same with
        // a fixed total.
        return quiz?.difficultyId ?: 1
    }

    fun maxScore(): Long {
        if (!this.isInited) {
            innerInit(true)
        }
        return quiz?.maxScore() ?: 8000
    }

    /**
     * Throws if no quiz could be loaded, either given or restored.
     */
    fun currentQuiz(): Quiz {
        if (!this.isInited) {
            innerInit(true)
        }
        return this.quiz!!
    }

    /**
     * Status 0 starts the clock by stamping start and pause with the same time, and status 2
     * resumes through gameTimeRestart. timerStatus changes made by these timer methods reach
     * preferences only at the next saveGame.
     */
    fun gameTimeStarted() {
        when(this.timerStatus) {
            0 -> { // not yet initialized so can start everything
                this.timerStatus = 1
                val timeStamp = System.currentTimeMillis()
                PreferencesManager.saveValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_PAUSE, timeStamp)
                PreferencesManager.saveValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_START, timeStamp)
            }
            1 -> { // is playing so no need to do anything
            }
            2 -> { // is paused so should now resume the game clock
                this.gameTimeRestart()
            }
            3 -> { // game is ended
            }
        }
    }

    /**
     * Moves from playing to paused and stores the moment of the pause.
     */
    fun gameTimePaused() {
        when(this.timerStatus) {
            0 -> { // not yet initialized so ignore completly the tick
            }
            1 -> { // is playing so should start paused timer
                this.timerStatus = 2
                PreferencesManager.saveValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_PAUSE, System.currentTimeMillis())
            }
            2 -> { // is paused so no need to do anything
            }
            3 -> { // game is ended so no need to do anything
            }
        }
    }

    /**
     * Resumes from a pause by moving the start timestamp forward by the length of the pause, so
     * that end minus start leaves the pause out. Example: start 1000, paused at 5000 and resumed
     * at 8000 gives a new start of 4000, and pause is set to the same value.
     */
    fun gameTimeRestart() {
        val timerStatus = this.timerStatus
        when(timerStatus) {
            0 -> { // not yet initialized so ignore completely the restart tick
            }
            1 -> {
            } // is playing so no need to do anything
            2 -> { // is paused so should now resume the game clock
                this.timerStatus = 1
                val timeStamp = System.currentTimeMillis()
                val timeStampPaused = PreferencesManager.getSavedValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_PAUSE, 0L)
                val timeStampStart = PreferencesManager.getSavedValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_START, 0L)
                if (timerStatus == 2) { // just to be sure
                    val newTimeStampStart: Long = timeStampStart + (timeStamp - timeStampPaused)
                    PreferencesManager.saveValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_START, newTimeStampStart)
                    PreferencesManager.saveValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_PAUSE, newTimeStampStart)
                }
            }
            3 -> { } // game is ended so no need to do anything
        }
    }

    /**
     * Ends the clock from any status. If the clock is paused, it first adds the pause to the start
     * stamp the same way gameTimeRestart does, then stamps the end time. Example: start 1000,
     * paused at 5000 and ended at 6000 stores start 2000 and end 6000.
     */
    private fun gameTimeEnd() {
        val timerStatus = this.timerStatus
        this.timerStatus = 3
        val timeStamp = System.currentTimeMillis()
        val timeStampPaused = PreferencesManager.getSavedValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_PAUSE, 0L)
        val timeStampStart = PreferencesManager.getSavedValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_START, 0L)
        if (timerStatus == 2) {
            val newTimeStampStart: Long = timeStampStart + (timeStamp - timeStampPaused)
            PreferencesManager.saveValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_START, newTimeStampStart)
            PreferencesManager.saveValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_PAUSE, newTimeStampStart)
        }
        PreferencesManager.saveValueLongNoEnc(PreferencesManager.PREF_GAME_TIME_TRIAL_END, timeStamp)
    }
}
