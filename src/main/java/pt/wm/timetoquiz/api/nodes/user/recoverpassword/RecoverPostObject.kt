/*
 * Request body carrying an email, which Gson writes as "email", plus the language given to
 * PostData.
 */
package pt.wm.timetoquiz.api.nodes.user.recoverpassword

import com.google.gson.annotations.SerializedName

import pt.wm.timetoquiz.api.nodes.post.PostData

class RecoverPostObject(language: String, email: String) : PostData(language) {

    @SerializedName("email")
    internal var email: String = email


}
