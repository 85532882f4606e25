/*
 * Adds a free-text query, written under the JSON key "query", to the quiz-listing request body;
 * every other argument goes straight to ListQuizzesPostObject.
 */
package pt.wm.timetoquiz.api.nodes.quiz.search

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.nodes.quiz.list.ListQuizzesPostObject

class SearchQuizzesPostObject(userId: Long, @SerializedName("query")
                                internal var query: String, category: Long, theme: Long, filter: String, page: Long, searchToken: String, usedIds: List<Long>) :
        ListQuizzesPostObject(userId, category, theme, filter, page, searchToken, usedIds)
