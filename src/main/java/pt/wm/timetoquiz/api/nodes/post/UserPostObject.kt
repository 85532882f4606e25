/*
 * Describes a user for posting; when callers omit the last three values, they are read at
 * construction time from App.user and the in-app manager.
 */
package pt.wm.timetoquiz.api.nodes.post

import com.google.gson.annotations.SerializedName

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.inapp.InAppManager
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.supers.App

/**
 * Open for subclassing. boughtStarterPacker becomes "yes" if App.user.boughtStarterPack equals
 * "yes" or InAppManager.hasInApp returns true for the localized starter-pack sku.
 */
open class UserPostObject(
 @SerializedName("id") internal var id:Long?,
 @SerializedName("name") internal var name:String,
 @SerializedName("photo") internal var photo:String?,
 @SerializedName("country") internal var country:String?,
 @SerializedName("achievements") internal var achievements:List<Int>,
 @SerializedName("isPremium") internal var isPremium:String =  if(App.user.isPremiumBool()) "yes" else "no",
 @SerializedName("isVip") internal var isVip:String =  if(App.user.isVip()) "yes" else "no",
 @SerializedName("boughtStarterPacker") internal var boughtStarterPacker:String =  if(App.user.boughtStarterPack == "yes" || InAppManager.hasInApp(R.string.inAppStarterPackSku.localize())) "yes" else "no")
