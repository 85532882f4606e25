/*
 * Login request body that adds credential and external-auth fields to UserPostObject; Gson writes
 * the username field under the JSON key "email".
 */
package pt.wm.timetoquiz.api.nodes.user.login

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.nodes.post.UserPostObject

/**
 * The id, name, country and achievements go to UserPostObject, and its third argument is always
 * null.
 */
open class LoginUserPost(id: Long?, name: String, @SerializedName("email")
                    internal var username: String, @SerializedName("password")
                    internal var password: String, @SerializedName("authType")
                    internal var authType: String, @SerializedName("authId")
                    internal var authId: String, @SerializedName("authPicture")
                    internal var authPicture: String,
                    country: String,
                    achievements: List<Int>): UserPostObject(id, name, null, country, achievements)
