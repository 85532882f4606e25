/*
 * Models a quiz both as a Room row in the quiz table and as the JSON exchanged through toJSON and
 * fromJSON. Category and theme are fetched on first read through App.DB() from their ids and
 * cached in the object, and updateFromServer clears that cache when an id changes so the next read
 * reloads. Fields marked @Ignore, such as vote counts, stats and the owner object, are not stored
 * as Room columns and travel only in memory and in JSON. The image helpers read
 * renderProperties["image"] and fall back to the theme, then the category.
 */
package pt.wm.timetoquiz.managers.db.models

import android.util.Base64
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import org.json.JSONObject
import org.json.JSONStringer
import pt.wm.timetoquiz.displayDateOnly
import pt.wm.timetoquiz.managers.db.enums.QuizState
import pt.wm.timetoquiz.supers.App

@Entity(tableName = "quiz")
class Quiz {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var title: String = ""

    var categoryId: Long = 0
    // Loaded lazily from the local database
    @Ignore
    var category: Category? = null
        get() {
            // An id of -1 skips the lookup, while the default 0 still queries; if the DAO returns
            // null the field stays null, so every later read queries again.
            if (field == null && categoryId != (-1L))
                field = App.DB().categoryDao().get(categoryId)
            return field
        }
    var themeId: Long = 0
    // Loaded lazily from the local database
    @Ignore
    var theme: Theme? = null
        get() {
            if (field == null && themeId != (-1L))
                field = App.DB().themeDao().get(themeId)
            return field
        }

    var ownerId: Long = -1
    @Ignore
    var owner: User? = null
    var difficultyId: Long = 0
    var numberOfQuestions: Long = 7
    var language: String = ""
    var gameLimitPerUser: Long = -1
    var accessCode: String = ""
    var type: String = "public"
    var state: String = QuizState.ACTIVE.value

    var dateCreated: Long = 0
    var dateUpdated: Long = 0
    var dateEnd: Long = 0

    var renderProperties = HashMap<String, String>()

    // Stats
    @Ignore var votes: Long = 0
    @Ignore var voteScore: Long = 0
    /**
     * Average vote: voteScore 17 over votes 4 gives 4.25; with no votes the divisor becomes 1.0,
     * so rating equals voteScore instead of dividing by zero.
     */
    val rating: Double
        get() = voteScore / (if (votes == 0L) 1.0 else votes.toDouble())
    @Ignore var reportCount: Int = 0

    @Ignore var quizStats: QuizStats? = null
    @Ignore var userRating: Int = 0

    @Ignore var totalQuestions: Int = 0

    var questions: MutableList<Question> = mutableListOf()
    /**
     * Counts only questions whose isComplete() is true and compares them with a fixed threshold of
     * 7, whatever numberOfQuestions says; six complete questions plus any number of incomplete
     * ones gives false.
     */
    val hasEnoughQuestions: Boolean
        get() {
            var questionsReady = 0
            questions.forEach {
                if(it.isComplete()) questionsReady++
            }
            return questionsReady >= 7
        }

    /**
     * Shows the creation date until an update time is set, since dateUpdated stays 0 otherwise.
     */
    fun updatedDate(): String {
        return if (dateUpdated == 0L) displayDateOnly(dateCreated)
        else displayDateOnly(dateUpdated)
    }

    /**
     * One thousand per question plus a fixed 1000, so the default of 7 questions gives 8000.
     */
    fun maxScore(): Long { return (numberOfQuestions * 1000) + 1000 }

    // Falls back to the theme image, then to the category image
    fun displayImage(): ByteArray? {
        // A missing or empty image entry leaves url blank, which triggers the fallback below; a
        // fallback image is returned already decoded by the theme or category.
        var url = if (renderProperties.containsKey("image")) renderProperties["image"] ?: "" else ""
        if (url.isBlank()) {
            theme?.displayImage()?.let { return it }
            if (url.isBlank()) category?.displayImage()?.let { return it }
        }
        // A malformed string makes decode throw IllegalArgumentException.
        return if (url.isNotBlank()) Base64.decode(url, Base64.NO_WRAP) else null
    }
    /**
     * Same lookup order as displayImage but returns the raw stored string without decoding; with
     * searchUp false only this quiz's own entry is used, and the result is empty when nothing is
     * found.
     */
    fun displayImageUrl(searchUp: Boolean = true): String {
        var url = if (renderProperties.containsKey("image")) renderProperties["image"] ?: "" else ""
        if(searchUp) {
            if (url.isBlank()) {
                theme?.let { url = it.displayImageUrl() }
                if (url.isBlank()) {
                    category?.let { url = it.displayImageUrl() }
                }
            }
        }
        return url
    }

    /**
     * Each question reshuffles itself first, then the question order is shuffled in place.
     */
    fun reshuffle() {
        questions.forEach { it.reshuffle() }
        questions.shuffle()
    }

    /**
     * Merges another copy of the quiz into this instance; id, ownerId, owner and language are left
     * untouched.
     */
    fun updateFromServer(quiz: Quiz) {
        // Nulling the cached object makes the lazy getter load the new category on its next read;
        // the theme line below works the same way.
        if (categoryId != quiz.categoryId) { categoryId = quiz.categoryId; category = null }
        if (themeId != quiz.themeId) { themeId = quiz.themeId; theme = null }
        if (title != quiz.title) { title = quiz.title }

        if (difficultyId != quiz.difficultyId) { difficultyId = quiz.difficultyId }
        if (numberOfQuestions != quiz.numberOfQuestions) { numberOfQuestions = quiz.numberOfQuestions }
        if (gameLimitPerUser != quiz.gameLimitPerUser) { gameLimitPerUser = quiz.gameLimitPerUser }
        if (accessCode != quiz.accessCode) { accessCode = quiz.accessCode }
        if (type != quiz.type) { type = quiz.type }
        if (state != quiz.state) { state = quiz.state }

        if (dateCreated != quiz.dateCreated) { dateCreated = quiz.dateCreated }
        if (dateUpdated != quiz.dateUpdated) { dateUpdated = quiz.dateUpdated }
        if (dateEnd != quiz.dateEnd) { dateEnd = quiz.dateEnd }

        if (votes != quiz.votes) { votes = quiz.votes }
        if (voteScore != quiz.voteScore) { voteScore = quiz.voteScore }
        // Unlike the scalar fields, quizStats is replaced even when the incoming value is null.
        this.quizStats = quiz.quizStats
        if (this.userRating != quiz.userRating) { userRating = quiz.userRating }
        if (reportCount != quiz.reportCount) { reportCount = quiz.reportCount }

        if (totalQuestions != quiz.totalQuestions) { totalQuestions = quiz.totalQuestions }

        // An empty incoming list keeps the local questions; otherwise this quiz takes the incoming
        // list object itself, so later changes through either reference affect both.
        // renderProperties below is always taken over the same way.
        if (quiz.questions.isNotEmpty()) { questions = quiz.questions }
        renderProperties = quiz.renderProperties
    }

    /**
     * Builds the text with JSONStringer and parses it back into a JSONObject; category and theme
     * objects are not written, only their ids.
     */
    fun toJSON(): JSONObject {
        val stringer = JSONStringer()
                .`object`()

                .key("id").value(id)
                .key("title").value(title)
                .key("ownerId").value(ownerId)
                .key("categoryId").value(categoryId)
                .key("themeId").value(themeId)

                .key("difficultyId").value(difficultyId)
                .key("language").value(language)
                .key("numberOfQuestions").value(numberOfQuestions)
                .key("gameLimitPerUser").value(gameLimitPerUser)
                .key("accessCode").value(accessCode)

                .key("type").value(type)
                .key("state").value(state)

                .key("dateCreated").value(dateCreated)
                .key("dateUpdated").value(dateUpdated)
                .key("dateEnd").value(dateEnd)

                .key("votes").value(votes)
                .key("voteScore").value(voteScore)
                .key("reportCount").value(reportCount)
                .key("userRating").value(userRating)
                .key("totalQuestions").value(totalQuestions)

        // owner and quizStats keys appear only when set, matching the has() checks in fromJSON.
        if (owner != null) stringer.key("owner").value(owner!!.toJSON())
        if (quizStats != null) stringer.key("quizStats").value(quizStats!!.toJSON())

        // Each question is nested as the object its own toJSON returns.
        stringer.key("questions").array()
        questions.forEach { stringer.value(it.toJSON()) }
        stringer.endArray()

        stringer.key("renderProperties").`object`()
        renderProperties.forEach { (key, value) -> stringer.key(key).value(value) }
        stringer.endObject()

        stringer.endObject()

        return JSONObject(stringer.toString())
    }

    companion object {
        /**
         * Missing scalar keys fall back to the optLong, optInt and optString defaults of 0 or
         * empty, not to the class defaults such as numberOfQuestions 7 or ownerId -1. The
         * questions array and the renderProperties object are required, because getJSONArray and
         * getJSONObject throw JSONException when they are absent.
         */
        fun fromJSON(json: JSONObject) : Quiz {
            val quiz = Quiz()
            quiz.id = json.optLong("id")
            quiz.title = json.optString("title")
            quiz.ownerId = json.optLong("ownerId")
            quiz.categoryId = json.optLong("categoryId")
            quiz.themeId = json.optLong("themeId")

            quiz.difficultyId = json.optLong("difficultyId")
            quiz.language = json.optString("language")
            quiz.numberOfQuestions = json.optLong("numberOfQuestions")
            quiz.gameLimitPerUser = json.optLong("gameLimitPerUser")
            quiz.accessCode = json.optString("accessCode")

            quiz.type = json.optString("type")
            quiz.state = json.optString("state")

            quiz.dateCreated = json.optLong("dateCreated")
            quiz.dateUpdated = json.optLong("dateUpdated")
            quiz.dateEnd = json.optLong("dateEnd")

            quiz.votes = json.optLong("votes")
            quiz.voteScore = json.optLong("voteScore")
            quiz.reportCount= json.optInt("reportCount")
            quiz.userRating= json.optInt("userRating")
            quiz.totalQuestions= json.optInt("totalQuestions")

            if (json.has("owner")) quiz.owner = User.fromJSON(json.getJSONObject("owner"))
            if (json.has("quizStats")) quiz.quizStats = QuizStats.fromJSON(json.getJSONObject("quizStats"))

            json.getJSONArray("questions").apply {
                // Each element is read as a string and handed to Question.fromJSON to parse.
                for (i in 0 until length()) quiz.questions.add(Question.fromJSON(getString(i)))
            }

            val props = json.getJSONObject("renderProperties")
            val keys = props.keys()
            // Values are read with getString, so a non-string value is stored in its string form.
            while (keys.hasNext()) { val key = keys.next(); quiz.renderProperties[key] = props.getString(key) }
            return quiz
        }
    }
}
