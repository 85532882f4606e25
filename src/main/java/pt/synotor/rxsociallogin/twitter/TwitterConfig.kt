/*
 * Holds the consumer key and secret for Twitter sign-in as a SocialConfig, filled in one step by
 * the apply factory.
 */
package pt.synotor.rxsociallogin.twitter

import pt.synotor.rxsociallogin.intenal.model.SocialConfig

class TwitterConfig: SocialConfig() {

    var consumerKey: String = ""
    var consumerSecret: String = ""

    companion object {
        /**
         * Internal, so only code in the same module can build a config this way.
         */
        internal fun apply(consumerKey: String, consumerSecret: String): TwitterConfig {
            val config = TwitterConfig()
            config.consumerKey = consumerKey
            config.consumerSecret = consumerSecret
            return config
        }
    }

}
