/*
 * Contract exposing a user id, premium value and in-app hooks.
 */
package pt.synotor.walkmebase.interfaces

interface BaseUser {
    val id : Long

    val premium: String

    fun consumeInApps()

    fun extraPremiumChecks(): Boolean
}
