/*
 * One user row in a ranking, exposed as an APIRankingItem of type USER. Two getters derive values
 * on read: photoToUse converts the photo map to JSON once and caches it, and authPicture adds an
 * access_token parameter to Graph URLs lacking one.
 */
package pt.wm.timetoquiz.api.nodes.user.ranking

import org.json.JSONException
import org.json.JSONObject

import pt.wm.timetoquiz.api.apis.GlobalAPI
import pt.wm.timetoquiz.api.interfaces.APIProviderUser
import pt.wm.timetoquiz.api.interfaces.APIRankingItem
import pt.wm.timetoquiz.api.nodes.user.sync.SyncStat
import pt.wm.timetoquiz.tasks.SyncUserTask

class RankingSimpleUser : APIRankingItem {
    override var listPosition = 0
    override var section = 0

    companion object {
        /**
         * Copies id, score and name and fixes position at 1; any exception is printed and yields
         * null.
         */
        fun initWithRankingSelfUser(selfUser: RankingSelfUser): RankingSimpleUser? {

            try {
                val user = RankingSimpleUser()
                user.id = selfUser.id
                user.position = 1
                user.score = selfUser.score
                user.name = selfUser.name
                return user
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }

        /**
         * Gives 0 when the key is absent or null; a string such as "42" gives 42, and a
         * non-numeric one throws NumberFormatException.
         */
        fun getLong(stats: HashMap<String?, Any?>, field: String): Long {

            var value: Any? = stats[field]
            if (value != null) {
                //TODO: MAYBE TREAT IN THE RESPONSE THE CONVERSION TO LONG???
                // Any number, such as a Double parsed from JSON, is truncated to a long; only
                // other values go through toString.
                return (value as? Number)?.toLong() ?: value.toString().toLong()
            }

            return 0
        }
    }

    var name: String? = null

    var authType: String? = null

    var isPremium: String? = null

    var score: Long? = null

    var achievements: List<Int>? = null

    var language: String? = null

    var id: Long? = null

    var stats: List<SyncStat>? = null

    var position: Long? = null

    var avatar: String? = null

    var isInRest = false

    var photo: HashMap<String, Any?>? = null

    var photoToUse: JSONObject? = null
        /**
         * Built on first read and cached, so once set it ignores later changes to photo; stays
         * null while photo is null.
         */
        @Throws(JSONException::class)
        get() {
            if (field == null && photo != null) {

                field = SyncUserTask.convertToJSON(photo!!)
            }
            return field
        }

    override val type: APIRankingItem.RANKING_TYPE
        get() = APIRankingItem.RANKING_TYPE.USER

    /**
     * With a URL containing graph.facebook, a query like "?type=large" gets "&access_token=…"
     * appended, no query gets "?access_token=…"; null and other URLs pass unchanged.
     */
    var authPicture: String? = null
    get() {
            if (field == null) {
                return field
            }
            var url = field ?: ""
            if (url.contains("graph.facebook") && !url.contains("access_token")){
                url+=if (url.contains("?")) {
                    "&"
                } else {
                    "?"
                };
                url+="access_token=YOUR_APP_ID|YOUR_APP_SECRET";
            }
            return url
        }

    var isVip: String? = null

    var country: String? = null

    var extra: String? = null
    var extraValue: Long? = null

    private val additionalProperties = HashMap<String, Any>()

    fun getAdditionalProperties(): Map<String, Any> = additionalProperties

    fun setAdditionalProperty(name: String, value: Any) {
        this.additionalProperties[name] = value
    }

    /**
     * Acts only when id is null; apiProvider must be an APIProviderUser or the cast throws.
     */
    fun fillIfSelf() {

        if (id == null) {
            this.id = (GlobalAPI.apiProvider as APIProviderUser).userId
            name = (GlobalAPI.apiProvider as APIProviderUser).userName
        }

    }
}
