/*
 * Gathers app and device facts into one object for posting. build takes the app values from the
 * caller and reads brand, model and OS version from android.os.Build. It turns the two booleans
 * into "yes"/"no" strings and attaches the shared cheat flags.
 */
package pt.wm.timetoquiz.api.nodes.post

import android.os.Build

import com.google.gson.annotations.SerializedName

class DevicePostObject
{

    @SerializedName("appCheats")
    internal var appCheats:CheatsPostObject? = null

    @SerializedName("appVersion")
    internal var version:String = ""

    @SerializedName("appPackage")
    internal var appPackage:String = ""

    @SerializedName("deviceOS")
    internal var platform:String = ""

    @SerializedName("deviceBrand")
    internal var deviceBrand:String = ""

    @SerializedName("deviceModel")
    internal var deviceModel:String = ""

    @SerializedName("deviceRoot")
    internal var deviceRoot:String = ""

    @SerializedName("deviceOSVersion")
    internal var deviceVersion:String = ""

    @SerializedName("appDebug")
    internal var appDebug:String = ""

    @SerializedName("country")
    internal var country:String = ""

    companion object
    {
        fun build(appPackage:String, version:String, platform:String, country:String, isDebug:Boolean, isRooted:Boolean):DevicePostObject
        {
            var device = DevicePostObject()

            device.appPackage = appPackage
            device.version = version
            device.platform = platform
            device.country = country

            device.deviceBrand = Build.MANUFACTURER
            device.deviceModel = Build.MODEL

            // Joins the release name and the API level, so "13" and 33 give "13 (33)"; a null
            // release becomes "-".
            device.deviceVersion = (Build.VERSION.RELEASE ?: "-") + " (" + Build.VERSION.SDK_INT + ")"

            device.deviceRoot = if(isRooted) "yes" else "no"
            device.appDebug = if(!isDebug) "no" else "yes"

            // Every device object gets this same instance, so a change to its flags shows up in
            // all of them.
            device.appCheats = CheatsPostObject.build()

            return device
        }
    }
}
