/*
 * Holds a podium count and a list of PodiumItem entries; both stay null until set.
 */
package pt.wm.timetoquiz.api.nodes.user.podium

class PodiumData {

    var numberOfPodiums: Long? = null
    var podiums: List<PodiumItem>? = null

    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

}
