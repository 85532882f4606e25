/*
 * Request body for reporting a question. Gson writes the id as "questionId", along with the
 * database, version, comment and type codes, and sends deviceOS as "Android" unless another
 * platform is passed. The language goes to PostData.
 */
package pt.wm.timetoquiz.api.nodes.question.report

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.nodes.post.PostData

class ReportPostObject(language: String, @SerializedName("questionId") internal var id: Long?, @SerializedName("questionDB") internal var questionDB: String?, @SerializedName("version") internal var version: Long?, @SerializedName("comment") internal var comment: String, @SerializedName("types") internal var types: List<Int>, @SerializedName("deviceOS") internal var platform: String = "Android"): PostData(language)
