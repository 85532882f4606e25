package pt.wm.timetoquiz.api.nodes.quiz.search

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.nodes.quiz.list.ListQuizzesPostObject

/**
 * Adds only the "query" key; paging, filter, token and used ids go to the list request unchanged.
 */
class SearchQuizzesPostObject(page: Long, @SerializedName("query")
                                internal var query: String, pageSize: Long, typeId: Long, filter: String, userId: Long, searchToken: String, usedIds: List<Long>) :
        ListQuizzesPostObject(page, pageSize, typeId, filter, userId, searchToken, usedIds)
