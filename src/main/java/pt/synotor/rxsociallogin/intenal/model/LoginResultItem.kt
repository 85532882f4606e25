package pt.synotor.rxsociallogin.intenal.model

/**
 * The account a social sign-in gave. Fields the platform did not share are empty strings.
 */
class LoginResultItem(
    private val platform: PlatformType,
    private val id: String,
    private val name: String,
    private val email: String,
    private val profilePicture: String
) {
    /**
     * Set once in the constructor and never changed.
     */
    fun getPlatform(): PlatformType = platform
    fun getId(): String = id
    fun getName(): String = name
    fun getEmail(): String = email
    fun getProfilePicture(): String = profilePicture
}
