package com.synotor.wmads.interfaces

import android.app.Activity

/**
 * Callbacks a full-screen network uses to report when its ad is shown and hidden back to the
 * caller.
 */
interface IWMFullScreenAdDelegate {
    /**
     * The activity the network shows its full-screen ad over.
     */
    fun getActivityContext(): Activity
    fun adDidShow()
    fun adDidHide()
}
