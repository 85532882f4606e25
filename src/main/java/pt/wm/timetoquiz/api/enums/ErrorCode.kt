/*
 * Lists the numeric result codes an API response can carry, and maps an integer back to a constant
 * or to a readable message.
 */
package pt.wm.timetoquiz.api.enums

enum class ErrorCode private constructor(internal val value: Int) {
    SUCCESS(0),

    INVALID_ACCESS(1),

    INVALID_DATA(2),

    GENERAL_ERROR(3),

    LOGIN_DATA_INVALID(4),

    ACCOUNT_EXISTS(5),

    MAINTENANCE(6),

    DEBUG_ERROR(7),

    FACEBOOK_SIGN_UP_REQUIRED(8),

    FACEBOOK_RECOVER_PASSWORD(9);

    fun value(): Int {
        return value
    }

    companion object {

        /**
         * Any unmatched value falls back to GENERAL_ERROR. Since 7 has no branch, getType(7)
         * returns GENERAL_ERROR, not DEBUG_ERROR.
         */
        fun getType(value: Int): ErrorCode {
            when (value) {
                0 -> return SUCCESS
                1 -> return INVALID_ACCESS
                2 -> return INVALID_DATA
                3 -> return GENERAL_ERROR
                4 -> return LOGIN_DATA_INVALID
                5 -> return ACCOUNT_EXISTS
                6 -> return MAINTENANCE
                8 -> return FACEBOOK_SIGN_UP_REQUIRED
                9 -> return FACEBOOK_RECOVER_PASSWORD
            }

            return GENERAL_ERROR
        }
    }

    /**
     * Returns "" for any code without a branch, which here means DEBUG_ERROR (7).
     */
    fun getError(): String {
        when (value) {
            0 -> return "Success"
            1 -> return "Invalid access (could not decrypt message, key invalid or session expired)"
            2 -> return "Invalid data send (missing required parameters)"
            3 -> return "General error"
            4 -> return "Login data invalid"
            5 -> return "Create account, account already exists"
            6 -> return "API is in maintenance"
            8 -> return "Sign up is required"
            9 -> return "User has Facebook login"
        }

        return ""
    }
}
