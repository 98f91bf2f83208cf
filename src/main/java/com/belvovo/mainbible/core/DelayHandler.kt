package com.belvovo.mainbible.core

import android.util.Log
import java.util.Calendar

object DelayHandler {
    private var currentTime: Calendar? = null
    private var lastShownTime: Calendar? = null

    //Delay between two subsequent Interstitial Ads.
    private val DELAY = 2 * 60 * 1000f

    fun updateLastShownTimeStamp() {
        lastShownTime = Calendar.getInstance()
    }

    //Check if enough time is elapsed between two Interstitial Ads.
    fun canShowAd(): Boolean {
        if (lastShownTime == null) return true

        currentTime = Calendar.getInstance()
        Log.d(Consts.TAG, "canShowAd: Delay = ${currentTime!!.timeInMillis - lastShownTime!!.timeInMillis}")
        return currentTime!!.timeInMillis - lastShownTime!!.timeInMillis > DELAY
    }
}
