// Stand-in for the IronSource ad SDK, which these machines can't have: no network and no real ads.
// A banner is an empty view; an interstitial is ready once loaded, until it is shown.
package com.ironsource.mediationsdk

import android.app.Activity
import android.widget.FrameLayout

object IronSource {
    private var interstitialReady = false

    fun init(activity: Activity, appKey: String) {}

    fun createBanner(activity: Activity, size: ISBannerSize) = IronSourceBannerLayout(activity, size)

    fun loadBanner(banner: IronSourceBannerLayout?) {}

    fun destroyBanner(banner: IronSourceBannerLayout?) {}

    fun loadInterstitial() {
        interstitialReady = true
    }

    fun isInterstitialReady() = interstitialReady

    fun showInterstitial() {
        interstitialReady = false
    }
}

class ISBannerSize private constructor(val description: String) {
    companion object {
        val BANNER = ISBannerSize("BANNER")
    }
}

class IronSourceBannerLayout(activity: Activity, val size: ISBannerSize) : FrameLayout(activity)
