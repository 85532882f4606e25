/*
 * A ranking request body: Gson writes user id, ranking type, score and page under the given names,
 * with language taken from GlobalAPI.language() at construction.
 */
package pt.wm.timetoquiz.api.nodes.user.ranking

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

open class RankingPostObject(@field:SerializedName("id") internal var userId: Long?, @field:SerializedName("rankingType") internal var rankingType: Int?, @field:SerializedName("score") internal var score: Long?, @field:SerializedName("page")
internal var page: Int) : PostData(GlobalAPI.language())
