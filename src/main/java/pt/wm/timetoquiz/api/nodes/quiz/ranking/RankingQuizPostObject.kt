/*
 * Request body linking a user, a quiz and a score; Gson writes the user id under the JSON key
 * "id".
 */
package pt.wm.timetoquiz.api.nodes.quiz.ranking

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

/**
 * Open so it can be subclassed; the language comes from GlobalAPI.language() when an instance is
 * built.
 */
open class RankingQuizPostObject(@SerializedName("id")
                            internal var userId: Long,
                            @SerializedName("quizId")
                            internal var quizId: Long,
                            @SerializedName("score")
                            internal var score: Long): PostData(GlobalAPI.language())
