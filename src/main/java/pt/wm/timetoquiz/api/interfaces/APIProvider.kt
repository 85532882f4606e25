/*
 * Supplies the app-level settings the API layer reads, such as credentials, endpoint, debug mode,
 * language and app identity.
 */
package pt.wm.timetoquiz.api.interfaces

interface APIProvider {

    val apiKey: String

    val apiVersion: String

    val apiUrl: String

    val isDebug: Boolean

    val language: String

    val apiAppName: String

    val appPackage: String

    val appVersion: String
}
