package pt.synotor.rxsociallogin.intenal.model

/**
 * Base of each platform's settings (keys and secrets) used to set up its sign-in.
 */
abstract class SocialConfig
