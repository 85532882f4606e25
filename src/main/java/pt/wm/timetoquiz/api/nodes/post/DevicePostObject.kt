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
        // Only these six values come from the caller. Brand, model and OS version are read from
        // android.os.Build.
        fun build(appPackage:String, version:String, platform:String, country:String, isDebug:Boolean, isRooted:Boolean):DevicePostObject
        {
            var o = DevicePostObject()

            o.appPackage = appPackage
            o.version = version
            o.platform = platform
            o.country = country

            o.deviceBrand = Build.MANUFACTURER
            o.deviceModel = Build.MODEL

            // For example, release "13" on SDK 33 gives "13 (33)", and a null release becomes "-".
            o.deviceVersion = (Build.VERSION.RELEASE ?: "-") + " (" + Build.VERSION.SDK_INT + ")"

            // Flags are sent as "yes"/"no" strings rather than booleans.
            o.deviceRoot = if(isRooted) "yes" else "no"
            o.appDebug = if(!isDebug) "no" else "yes"

            // Attaches the shared cheats instance by reference, so later changes to it appear in
            // every device object built.
            o.appCheats = CheatsPostObject.build()

            return o
        }
    }
}
