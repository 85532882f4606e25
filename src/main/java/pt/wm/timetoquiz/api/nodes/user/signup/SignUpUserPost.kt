/*
 * Builds a sign-up request on LoginUserPost, passing null as the first argument, "simple" as the
 * fifth and empty strings for the sixth and seventh.
 */
package pt.wm.timetoquiz.api.nodes.user.signup

import pt.wm.timetoquiz.api.nodes.user.login.LoginUserPost

class SignUpUserPost(
    name: String,
    username: String,
    password: String,
    country: String,
    achievements: List<Int>
) : LoginUserPost(
    null,
    name,
    username,
    password,
    "simple",
    "",
    "",
    country,
    achievements
)
