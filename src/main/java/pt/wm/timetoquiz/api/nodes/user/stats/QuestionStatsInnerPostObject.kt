/*
 * Maps stored answer stats into entries for the server. Each stat gets the version of the question
 * that getQuestion finds through its innerQuestionId.
 */
package pt.wm.timetoquiz.api.nodes.user.stats

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.models.IQuestionAPI
import pt.wm.timetoquiz.api.models.IQuestionStatsAPI

/**
 * Updated answer stats for a question
 */
class QuestionStatsInnerPostObject internal constructor(
    @field:SerializedName("questionId") internal var id: Long?,
    @field:SerializedName("questionDB") internal var questionDB: String?,
    @field:SerializedName("version") internal var version: Long?,
    @field:SerializedName("correct") internal var correct: Long?,
    @field:SerializedName("wrong1") internal var wrong1: Long?,
    @field:SerializedName("wrong2") internal var wrong2: Long?,
    @field:SerializedName("wrong3") internal var wrong3: Long?
) {
    companion object {
        fun build(
            dbStats: List<IQuestionStatsAPI>,
            getQuestion: (Long) -> IQuestionAPI?
        ): List<QuestionStatsInnerPostObject> {
            // mapNotNull drops every stat whose question lookup returns null, so the result can be
            // shorter than dbStats. An empty input gives an empty list.
            return dbStats.mapNotNull { stat ->
                val question = getQuestion(stat.innerQuestionId) ?: return@mapNotNull null
                // The id, database and answer counts all come from the stat; only version is read
                // from the question that was found.
                QuestionStatsInnerPostObject(
                    stat.questionId,
                    stat.questionDB,
                    question.version,
                    stat.correctAnswer,
                    stat.wrongAnswer1,
                    stat.wrongAnswer2,
                    stat.wrongAnswer3
                )
            }
        }
    }
}
