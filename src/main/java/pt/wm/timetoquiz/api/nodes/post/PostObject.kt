/*
 * Wraps a posted payload with a timestamp, language and app name.
 */
package pt.wm.timetoquiz.api.nodes.post

import com.google.gson.annotations.SerializedName

class PostObject
{
	// Nullable, so a caller may pass null instead of a time.
	@SerializedName("timestamp")
	internal var timeStamp:Long?

	@SerializedName("language")
	internal var language:String

	@SerializedName("data")
	internal var data:PostData? = null

	@SerializedName("appName")
	internal var appName:String

	constructor(timeStamp:Long?, language:String, data:PostData?, appName:String)
	{
		this.timeStamp = timeStamp
		this.language = language
		this.data = data
		this.appName = appName
	}

	// Leaves data null, for posts that send only the envelope fields.
	constructor(timeStamp:Long?, language:String, appName:String)
	{
		this.timeStamp = timeStamp
		this.language = language
		this.appName = appName
	}
}
