/*
 * Base for posted payloads: subclasses pass the language, and each instance records the display
 * density when it is constructed.
 */
package pt.wm.timetoquiz.api.nodes.post

import com.google.gson.annotations.SerializedName

import pt.synotor.walkmebase.utils.Utils
import pt.wm.timetoquiz.getDisplayDensity

abstract class PostData(
	@SerializedName("language")
	protected var language:String)
{
	@SerializedName("density")
	internal var density:String

	init
	{
		this.density = Utils.getDisplayDensity()
	}
}
