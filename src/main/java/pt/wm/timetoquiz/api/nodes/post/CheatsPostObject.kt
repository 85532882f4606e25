/*
 * Holds three string cheat flags, "0" by default, in one shared instance.
 */
package pt.wm.timetoquiz.api.nodes.post

import com.google.gson.annotations.SerializedName

class CheatsPostObject
{

    @SerializedName("cheats_on")
    internal var cheatsOn:String = "0"

    @SerializedName("always_right")
    internal var alwaysRight:String = "0"

    @SerializedName("show_correct")
    internal var showCorrect:String = "0"

    companion object
    {
        // Filled at companion init, where build sees null and creates the instance that all later
        // build calls return.
        private var _object:CheatsPostObject? = build()

        fun build():CheatsPostObject {

            if(_object == null) {
                _object = CheatsPostObject()
            }
            return _object!!
        }
    }
}
