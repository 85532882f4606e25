/*
 * Mutable holder for a version number, categories, config entries, podiums text and themes, all
 * null until set. Extra named values are kept in a private map that is exposed read-only.
 */
package pt.wm.timetoquiz.api.nodes.question.version

import pt.wm.timetoquiz.managers.db.models.Category
import pt.wm.timetoquiz.managers.db.models.Theme

class VersionData{

    var version: Int? = null
    var categories: ArrayList<Category>? = null
    var config: HashMap<String, Any>? = null
    var podiums: String? = null
    var themes: ArrayList<Theme>? = null

    private val additionalProperties = HashMap<String, Any>()

    fun getAdditionalProperties(): Map<String, Any> {
        return this.additionalProperties
    }

    fun setAdditionalProperty(name: String, value: Any) {
        this.additionalProperties[name] = value
    }
}
