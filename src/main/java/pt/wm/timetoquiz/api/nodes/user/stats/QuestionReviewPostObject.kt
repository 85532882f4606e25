/*
 * Wraps the language and the like and dislike changes into a review request. Constructing it calls
 * LikeInnerPostObject.build, which records the sent values on the given ratings.
 */
package pt.wm.timetoquiz.api.nodes.user.stats

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.models.IQuestionAPI
import pt.wm.timetoquiz.api.models.IQuestionRating
import pt.wm.timetoquiz.api.nodes.post.PostData

/**
 * Review a question POST object, sends the question likes and dislikes
 */
class QuestionReviewPostObject(
    language: String,
    questionLikes: List<IQuestionRating>,
    getQuestion: (Long) -> IQuestionAPI?
) : PostData(language) {
    @SerializedName("likes") internal var likes: List<LikeInnerPostObject>

    init {
        likes = LikeInnerPostObject.build(questionLikes, getQuestion)
    }
}
