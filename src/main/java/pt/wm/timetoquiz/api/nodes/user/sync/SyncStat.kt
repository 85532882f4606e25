/*
 * Holds one stats record from a sync, with counters for games, questions, scores and podium
 * places. Every counter is nullable, so a value that was never set stays null.
 */
package pt.wm.timetoquiz.api.nodes.user.sync

class SyncStat : Any() {

    var bestQuestionScore: Long? = null

    var bestScore: Long? = null

    var games: Long? = null

    var gamesPerfect: Long? = null

    var podiumFirstPlace: Long? = null

    var podiumSecondPlace: Long? = null

    var podiumThirdPlace: Long? = null

    var questionCorrect: Long? = null

    var questionTotal: Long? = null

    var score: Long? = null

    var scoreDay: Long? = null

    var scoreWeek: Long? = null

    /**
     * objectId starts at -1 and type starts as an empty string, so both are non-null even when
     * never assigned.
     */
    var objectId: Long = -1

    var type: String = ""

    private val additionalProperties: HashMap<String, Any> = HashMap()

    fun getAdditionalProperties(): Map<String, Any> {
        return additionalProperties
    }

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
