package pt.wm.timetoquiz.api.nodes.user.reportcount

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.nodes.post.PostData

/**
 * POST object to fetch the report count for a user
 */
class GetReportCountPostObject internal constructor(
    @field:SerializedName("id")
    internal var userId: Long
) : PostData(GlobalAPI.language())
