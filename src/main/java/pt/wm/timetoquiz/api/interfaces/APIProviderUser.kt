/*
 * Extends the provider with a user's profile values, a syncAll flag and a completedSync()
 * callback.
 */
package pt.wm.timetoquiz.api.interfaces

interface APIProviderUser : APIProvider {

    val country: String

    val userId: Long

    val hasRoot: Boolean

    val userName: String

    val photo: String

    fun completedSync()

    val syncAll: Boolean
}
