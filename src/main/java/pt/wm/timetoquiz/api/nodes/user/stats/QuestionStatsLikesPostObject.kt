/*
 * Puts answer stats and like and dislike changes into one request, and uses the same getQuestion
 * to find the questions for both lists.
 */
package pt.wm.timetoquiz.api.nodes.user.stats

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.models.IQuestionAPI
import pt.wm.timetoquiz.api.models.IQuestionRating
import pt.wm.timetoquiz.api.models.IQuestionStatsAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

/**
 * Update a user questions stats and preference POST object
 */
class QuestionStatsLikesPostObject(
    language: String,
    questionStats: List<IQuestionStatsAPI>,
    questionLikes: List<IQuestionRating>,
    getQuestion: (Long) -> IQuestionAPI?
) : PostData(language) {
    @SerializedName("questions") internal var stats: List<QuestionStatsInnerPostObject>
    @SerializedName("likes") internal var likes: List<LikeInnerPostObject>

    init {
        stats = QuestionStatsInnerPostObject.build(questionStats, getQuestion)
        // Building likes records the sent values on each rating, so a second construction with
        // unchanged ratings sends no likes for them.
        likes = LikeInnerPostObject.build(questionLikes, getQuestion)
    }
}
