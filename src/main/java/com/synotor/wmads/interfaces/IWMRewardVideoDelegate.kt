/*
 * Callbacks that a reward-video ad network uses to get the host Activity and report playback,
 * errors and rewards.
 */
package com.synotor.wmads.interfaces

import android.app.Activity

interface IWMRewardVideoDelegate {
    fun getActivityContext(): Activity
    fun onVideoError()
    fun onWillDisplayRewardVideo()
    fun videoDidHide()
    fun onWillStartRewardVideo()
    fun rewardVideoGiveReward(rewardGiven: Boolean)
}
