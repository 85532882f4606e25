package pt.synotor.walkmebase.utils

/**
 * Logging used by the library and the app; hands each message on to android.util.Log.
 */
object Log {

    fun e(tag: String, msg: String) {
        android.util.Log.e(tag, msg)
    }

    /**
     * The throwable's stack trace is logged after the message.
     */
    fun e(tag: String, msg: String, tr: Throwable) {
        android.util.Log.e(tag, msg, tr)
    }

    fun i(tag: String, msg: String) {
        android.util.Log.i(tag, msg)
    }
}
