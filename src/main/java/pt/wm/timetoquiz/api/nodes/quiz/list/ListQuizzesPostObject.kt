/*
 * Request body for one page of a quiz listing, narrowed by category, theme and a filter string.
 */
package pt.wm.timetoquiz.api.nodes.quiz.list

import com.google.gson.annotations.SerializedName
import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

/**
 * page is a Long counter, and usedIds goes out as a JSON array of numbers; searchToken has the
 * same name as the field QuizArray returns.
 */
open class ListQuizzesPostObject(@SerializedName("id")
							internal var userId: Long, @SerializedName("category")
							internal var category: Long, @SerializedName("theme")
							internal var theme: Long, @SerializedName("filter")
							internal var filter: String, @SerializedName("page")
							internal var page: Long, @SerializedName("searchToken")
							internal var searchToken: String, @SerializedName("usedIds")
							internal var usedIds: List<Long>) : PostData(GlobalAPI.language())
