package pt.wm.timetoquiz.api.nodes.quiz.myquiz

import pt.wm.timetoquiz.managers.db.models.Quiz

class MyQuizzesData {

    var createdQuizzes: Long = 0  // Total of quiz that user created.
    var activeQuizzes: Long = 0  // Total of quiz that user made available to other players.
    var quizRating: Float = 0f  // Current average rating of user's quizzes.
    var quizVotes: Long = 0  // Total of votes on user's quizzes.

    /**
     * Stays null when the response carries no list, so callers must handle null apart from an
     * empty list.
     */
    var quizList: List<Quiz>? = null

    /**
     * Empty until a response supplies one.
     */
    var searchToken: String = ""

    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
