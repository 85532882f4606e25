/*
 * Turns local question ratings into like and dislike changes for the server and skips any rating
 * whose question lookup returns null. A rating's previousValueSentToServer is -1 before its first
 * send, then 1 after a like or 0 after a dislike. build reads that value, picks the changes to
 * send and records the new value through updateSentToServerValue. So if the ratings are unchanged,
 * a second call skips them.
 */
package pt.wm.timetoquiz.api.nodes.user.stats

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.models.IQuestionAPI
import pt.wm.timetoquiz.api.models.IQuestionRating

/**
 * A like for a question
 */
class LikeInnerPostObject internal constructor(
    @field:SerializedName("questionId") internal var id: Long?,
    @field:SerializedName("version") internal var version: Long?,
    @field:SerializedName("liked") internal var likes: Long?,
    @field:SerializedName("disliked") internal var dislikes: Long?,
    @field:SerializedName("db") internal var questionDB: String?
) {
    companion object {
        fun build(
            ratings: List<IQuestionRating>,
            getQuestion: (Long) -> IQuestionAPI?
        ): List<LikeInnerPostObject> {
            val toReturn: MutableList<LikeInnerPostObject> = mutableListOf()
            for (questionRating in ratings) {
                // A rating whose question can't be found is dropped, and its sent value stays as
                // it was.
                val question: IQuestionAPI = getQuestion(questionRating.innerQuestionId) ?: continue
                val alreadySentOnce = questionRating.previousValueSentToServer != -1
                val like: Long?
                val dislike: Long?
                if (alreadySentOnce) {
                    // Already sent this question before, only send a change
                    if (questionRating.isLike && questionRating.previousValueSentToServer == 0) {
                        // Like
                        like = 1L
                        // Switching from a sent dislike to a like adds one like and takes back one
                        // dislike: sent value 0 and now liked gives like=1, dislike=-1.
                        dislike = -1L
                        questionRating.updateSentToServerValue(1)
                    } else if (!questionRating.isLike && questionRating.previousValueSentToServer == 1) {
                        // Dislike
                        dislike = 1L
                        like = -1L
                        // Recording 0 means a later call with the same dislike lands in the skip
                        // branch below.
                        questionRating.updateSentToServerValue(0)
                    } else {
                        // They're the same value and already set
                        continue
                    }
                } else {
                    // On the first send the rating counts once: a like gives like=1, dislike=0,
                    // and a dislike gives the reverse.
                    like = if (questionRating.isLike) 1L else 0L
                    dislike = if (!questionRating.isLike) 1L else 0L
                    questionRating.updateSentToServerValue(if (questionRating.isLike) 1 else 0)
                }

                // The entry's id is questionRating.questionId, but the lookup used
                // innerQuestionId; version and db come from the question that was found.
                toReturn.add(
                    LikeInnerPostObject(
                        questionRating.questionId,
                        question.version,
                        like,
                        dislike,
                        question.db
                    )
                )
            }

            return toReturn
        }
    }
}
