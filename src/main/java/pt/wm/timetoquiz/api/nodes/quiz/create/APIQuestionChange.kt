/*
 * Describes one question edit to send as JSON. A new question sets its fields directly and keeps
 * the type "new". buildUpdate instead compares an old and a new Question and fills only the fields
 * that differ, leaving the rest null. hasChanges tells whether such an update carries anything
 * besides its id.
 */
package pt.wm.timetoquiz.api.nodes.quiz.create

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.managers.db.models.Question

class APIQuestionChange(@SerializedName("questionId") internal var questionId: Long? = null, @SerializedName("question") internal var question: String? = null, @SerializedName("explanation") internal var explanation: String? = null, @SerializedName("image") internal var image: String? = null, @SerializedName("position") internal var position: Long? = null, @SerializedName("answers") internal var answers: ArrayList<String>? = null, @SerializedName("type") internal var type: String = "new", @SerializedName("index") internal var index: Long? = null, @SerializedName("correctAnswer") internal var correctAnswer: String? = null, @SerializedName("wrongAnswer1") internal var wrongAnswer1: String? = null, @SerializedName("wrongAnswer2") internal var wrongAnswer2: String? = null, @SerializedName("wrongAnswer3") internal var wrongAnswer3: String? = null) {

    /**
     * True only when questionId is set and at least one content field is non-null. Position,
     * answers, index and type are not checked, so an update built from two identical questions
     * gives false.
     */
    val hasChanges: Boolean
        get() {
            return questionId != null && (question != null || explanation != null || image != null || correctAnswer != null || wrongAnswer1 != null || wrongAnswer2 != null || wrongAnswer3 != null)
        }
    companion object {
        /**
         * Sets type to "update" and copies the old question's id and position. It then copies each
         * of seven fields from newQuestion only when it differs from the old value. For example,
         * if only wrongAnswer2 changed, every other content field stays null.
         */
        fun buildUpdate(oldQuestion: Question, newQuestion: Question): APIQuestionChange {
            val change = APIQuestionChange()
            change.type = "update"
            change.questionId = oldQuestion.id
            // The old position is stored in index, not in position, which stays null.
            change.index = oldQuestion.position
            if (oldQuestion.image != newQuestion.image) {
                change.image = newQuestion.image
            }
            if (oldQuestion.question != newQuestion.question) {
                change.question = newQuestion.question
            }
            if (oldQuestion.correctAnswer != newQuestion.correctAnswer) {
                change.correctAnswer = newQuestion.correctAnswer
            }
            if (oldQuestion.wrongAnswer1 != newQuestion.wrongAnswer1) {
                change.wrongAnswer1 = newQuestion.wrongAnswer1
            }
            if (oldQuestion.wrongAnswer2 != newQuestion.wrongAnswer2) {
                change.wrongAnswer2 = newQuestion.wrongAnswer2
            }
            if (oldQuestion.wrongAnswer3 != newQuestion.wrongAnswer3) {
                change.wrongAnswer3 = newQuestion.wrongAnswer3
            }
            if (oldQuestion.explanation != newQuestion.explanation) {
                change.explanation = newQuestion.explanation
            }
            return change
        }
    }
}
