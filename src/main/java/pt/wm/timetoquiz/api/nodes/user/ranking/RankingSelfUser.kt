package pt.wm.timetoquiz.api.nodes.user.ranking

/**
 * The current user's own entry in a ranking reply: id, score and name only.
 */
class RankingSelfUser {
    /**
     * Each field stays null when the reply omits it; none has a default.
     */
    var id: Long? = null

    var score: Long? = null

    var name: String? = null

    /**
     * Extra named values; a repeated name keeps the later value.
     */
    private val additionalProperties = HashMap<String, Any>()

    fun getAdditionalProperties(): Map<String, Any> = additionalProperties

    fun setAdditionalProperty(name: String, value: Any) {
        this.additionalProperties[name] = value
    }
}
