package com.synotor.wmads.networks

/**
 * The AdMob network. Nothing creates one: WMAdManager only tests whether the current reward video ad is one.
 */
abstract class WMAdMob : WMSuperAd()
