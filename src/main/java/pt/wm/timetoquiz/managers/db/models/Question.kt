/*
 * Holds one quiz question with a correct answer and three wrong ones, shuffles them into a display
 * order on first use, and tracks which wrong answers have been hidden. getAnswers builds the
 * shuffled list once and keeps a copy in originalAnswers. hideAnswer removes entries from the live
 * list only, so lookups against the copy keep their positions. reshuffle and updateFromServer drop
 * both lists so that the next call shuffles again. toJSON and fromJSON carry the stored fields
 * across, clone copies through them, and the image is kept as Base64 text and decoded into bytes
 * on first request.
 */
package pt.wm.timetoquiz.managers.db.models

import android.util.Base64
import kotlin.random.Random
import pt.synotor.walkmebase.extended.JSONObject
import pt.synotor.walkmebase.extended.JSONStringer
import pt.synotor.walkmebase.utils.Utils

class Question {
    var id: Long = 0
    var quizId: Long = 0
    var version: Long = 0
        private set
    var categoryId: Long = -1L
    var themeId: Long = -1L
    var position: Long = 0

    var question: String = ""

    var correctAnswer = ""
    var wrongAnswer1 = ""
    var wrongAnswer2 = ""
    var wrongAnswer3 = ""

    private var _imageBytes: ByteArray? = null
    var image: String = ""

    fun hasImage(): Boolean {
        return !Utils.isEmpty(image)
    }

    fun clearImage() {
        image = ""
        _imageBytes = null
    }

    /**
     * Decodes the Base64 image once and caches the bytes. The cache is reset by clearImage, and by
     * updateFromServer when the image text changes; with no image it returns an empty array.
     */
    val imageBytes: ByteArray
        get() {
            if (!hasImage())
                return byteArrayOf()

            if (_imageBytes == null) {
                _imageBytes = Base64.decode(image, Base64.NO_WRAP)
            }
            return _imageBytes ?: byteArrayOf()
        }

    var explanation: String = ""

    private var isWrongAnswer1Visible = true
    private var isWrongAnswer2Visible = true
    private var isWrongAnswer3Visible = true

    val questionReports: MutableList<QuestionReport> = arrayListOf()

    /**
     * Blank means empty or whitespace only, so all five texts need at least one visible character.
     */
    fun isComplete() : Boolean {
        return question.isNullOrBlank().not() && correctAnswer.isNullOrBlank().not() && wrongAnswer1.isNullOrBlank().not()
                && wrongAnswer2.isNullOrBlank().not() && wrongAnswer3.isNullOrBlank().not()
    }

    /**
     * A null value means no shuffle has happened yet; getAnswers fills it in, and hiding shrinks
     * it.
     */
    private var answers: MutableList<String>? = null
    private var originalAnswers: MutableList<String>? = null
    var isNull = false
    /**
     * This is shared by the shuffle and by both index getters, and each of them overwrites it.
     */
    private var correctAnswerIndex: Int = 0

    fun getAnswers(): List<String> {
        if (answers == null) {
            answers = arrayListOf()

            val list = arrayListOf<String>()
            list.add(correctAnswer)
            list.add(wrongAnswer1)
            list.add(wrongAnswer2)
            list.add(wrongAnswer3)

            // draw the answers in random order, remembering where the correct one lands
            var i = 0
            // Each round picks from whatever is left, so the four draws choose among 4, 3, 2 and 1
            // entries. i is the slot the drawn entry takes in answers.
            while (list.size > 0) {
                val random = Random.nextInt(list.size)
                if (list[random].equals(correctAnswer, true)) {
                    correctAnswerIndex = i
                }

                answers!!.add(list[random])
                list.removeAt(random)
                i++
            }
            // The copy is taken before any hiding, so it holds all four answers in their shuffled
            // order.
            originalAnswers =
                ArrayList(answers!!)      // keep a copy of the original answers
        }

        return answers!!
    }

    fun getOriginalAnswers(): List<String> {
        if (this.originalAnswers == null)
            getAnswers()
        return this.originalAnswers!!
    }

    /**
     * Searches the copy that is never hidden, so the result stays stable after hideAnswer. If
     * nothing matches, it returns whatever index was last stored.
     */
    val correctAnswerOriginalIndex: Int
        get() {

            for (i in 0 until getOriginalAnswers().size) {

                if (getOriginalAnswers()[i].equals(correctAnswer, true)) {
                    correctAnswerIndex = i
                    break
                }
            }

            return correctAnswerIndex
        }

    /**
     * Searches the live list, which shrinks as answers are hidden. For example, if the correct
     * answer is at 2 and the answer at 0 is hidden, this returns 1.
     */
    fun getCorrectAnswerIndex(): Int {

        for (i in 0 until getAnswers().size) {

            if (answers!![i].equals(correctAnswer, true)) {
                correctAnswerIndex = i
                break
            }
        }

        return correctAnswerIndex
    }

    fun isCorrectAnswer(answer: String): Boolean {
        return answer.equals(correctAnswer, true)
    }

    fun hideAnswer(answer: String) {
        for (i in 0 until getAnswers().size) {

            if (answers!![i].equals(answer, true)) {
                hideAnswer(i)
                break
            }
        }
    }

    /**
     * Only wrong answers are removed, so the correct answer is never hidden. An index past the end
     * is ignored.
     */
    private fun hideAnswer(i: Int) {
        if (getAnswers().size <= i)
            return

        if (answers!![i].equals(wrongAnswer1, true)) {
            isWrongAnswer1Visible = false
            answers!!.removeAt(i)
        } else if (answers!![i].equals(wrongAnswer2, true)) {
            isWrongAnswer2Visible = false
            answers!!.removeAt(i)
        } else if (answers!![i].equals(wrongAnswer3, true)) {
            isWrongAnswer3Visible = false
            answers!!.removeAt(i)
        }
    }

    /**
     * Maps a position in the shuffled copy to the stored slot: 0 for correct, then 1 to 3 for the
     * wrong answers in order. Negative positions pass through unchanged. For example, if
     * originalAnswers[2] equals wrongAnswer2, this returns 2.
     */
    fun getIndexForAnswer(i: Int): Int {
        if (i < 0)
            return i

        val answer = getOriginalAnswers()[i]
        var index = 3
        if (answer.equals(correctAnswer, true))
            index = 0
        else if (answer.equals(wrongAnswer1, true))
            index = 1
        else if (answer.equals(wrongAnswer2, true))
            index = 2

        return index
    }

    /**
     * Reads answers directly, so getAnswers must have run first. It returns -1 when the answer is
     * hidden or absent.
     */
    fun getIndexForAnswer(answer: String): Int {
        for ((index, shownAnswer) in answers!!.withIndex()) {
            if (shownAnswer.equals(answer, true))
                return index
        }
        return -1
    }

    /**
     * The correct answer, slot 0, always counts as visible.
     */
    fun isAnswerVisible(i: Int): Boolean {
        val index = getIndexForAnswer(i)
        return index == 0 || index == 1 && isWrongAnswer1Visible || index == 2 && isWrongAnswer2Visible || index == 3 && isWrongAnswer3Visible
    }

    fun answerForMultiPlayerIndex(i: Int): String {
        return when (i) {
            0 -> correctAnswer
            1 -> wrongAnswer1
            2 -> wrongAnswer2
            else -> wrongAnswer3
        }
    }

    /**
     * Unlike the other lookups, this compares with exact case, and any text that matches nothing
     * falls to slot 3.
     */
    fun dbAnswerIndex(answer: String): Int {
        var index = 3
        if (answer == correctAnswer)
            index = 0
        else if (answer == wrongAnswer1)
            index = 1
        else if (answer == wrongAnswer2)
            index = 2

        return index
    }

    /**
     * Clears the copy too, otherwise getOriginalAnswers would keep the old order; a new game shows every answer again.
     */
    fun reshuffle() {
        answers = null
        originalAnswers = null
        isWrongAnswer1Visible = true
        isWrongAnswer2Visible = true
        isWrongAnswer3Visible = true
        getAnswers()        // force a shuffle
    }

    fun toJSON(): String {
        val stringer = JSONStringer().`object`()
            .key("id").value(id)
            .key("quizId").value(quizId)
            .key("categoryId").value(categoryId)
            .key("themeId").value(themeId)
            .key("position").value(position)
            .key("question").value(question)
            .key("image").value(image)
            .key("explanation").value(explanation)
            .key("answers").array()

        // An empty wrong answer 3 is left out, and an empty answer 2 too unless an answer 3
        // follows it, so the array holds two to four entries; fromJSON reads them back by position.
        stringer
            .value(correctAnswer)
            .value(wrongAnswer1)

        if (!Utils.isEmpty(wrongAnswer2) || !Utils.isEmpty(wrongAnswer3))
            stringer.value(wrongAnswer2)
        if (!Utils.isEmpty(wrongAnswer3))
            stringer.value(wrongAnswer3)

        stringer.endArray().endObject()

        return stringer.toString()
    }

    /**
     * Goes through JSON, so version, visibility flags, reports and shuffle state are not carried
     * over. The copy shuffles afresh on first use.
     */
    fun clone(): Question {
        return Question.fromJSON(this.toJSON())
    }

    /**
     * id, quizId, categoryId, themeId and the visibility flags are left as they are.
     */
    fun updateFromServer(newQuestion: Question) {
        this.question = newQuestion.question
        correctAnswer = newQuestion.correctAnswer
        wrongAnswer1 = newQuestion.wrongAnswer1
        wrongAnswer2 = newQuestion.wrongAnswer2
        wrongAnswer3 = newQuestion.wrongAnswer3
        this.explanation = newQuestion.explanation
        position = newQuestion.position

        if (image != newQuestion.image) {
            image = newQuestion.image
            _imageBytes = null
        }

        // force a shuffle next
        answers = null
        originalAnswers = null
    }

    companion object {
        fun fromJSON(string: String): Question {
            val question = Question()

            val root = JSONObject(string)

            question.id = root.optLong("id", 0)
            // quizId, question and answers are read with get, while the other fields fall back to
            // defaults through opt.
            question.quizId = root.getLong("quizId")
            question.categoryId = root.optLong("categoryId", -1)
            question.themeId = root.optLong("themeId", -1)
            question.position = root.optLong("position", 0)
            question.question = root.getString("question")
            question.image = root.optString("image", "")
            question.explanation = root.optString("explanation", "")

            val answers = root.getJSONArray("answers")

            question.correctAnswer = answers.getString(0)
            question.wrongAnswer1 = answers.getString(1)
            // A missing or empty entry leaves that wrong answer at its empty default.
            if (answers.length() > 2 && !Utils.isEmpty(answers.getString(2)))
                question.wrongAnswer2 = answers.getString(2)
            if (answers.length() > 3 && !Utils.isEmpty(answers.getString(3)))
                question.wrongAnswer3 = answers.getString(3)
            question.isNull = false

            return question
        }
    }
}
