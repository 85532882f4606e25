/*
 * The three platforms that login accepts and that results report.
 */
package pt.synotor.rxsociallogin.intenal.model

enum class PlatformType {
    FACEBOOK, TWITTER, GOOGLE
}
