/*
 * Request body for fetching more quizzes related to a given quiz, within a category and theme.
 */
package pt.wm.timetoquiz.api.nodes.quiz.more

import com.google.gson.annotations.SerializedName
import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

/**
 * Same shape as ListQuizzesPostObject, but quizId takes the place of filter and page.
 */
class MoreQuizzesPostObject(@SerializedName("id")
							internal var userId: Long, @SerializedName("quizId")
							internal var quizId: Long, @SerializedName("category")
							internal var category: Long, @SerializedName("theme")
							internal var theme: Long, @SerializedName("searchToken")
							internal var searchToken: String, @SerializedName("usedIds")
							internal var usedIds: List<Long>) : PostData(GlobalAPI.language())
