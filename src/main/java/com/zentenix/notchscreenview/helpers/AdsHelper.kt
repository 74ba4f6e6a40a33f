package com.zentenix.notchscreenview.helpers

import android.app.Activity
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import config.AdConfig

/**
 * The banner at the foot of the live-score screens: a Google banner when the configured ad network
 * is Google, otherwise the app's native banner in the same two containers.
 */
object AdsHelper {

    fun loadBannerAd(activity: Activity, frame: FrameLayout, container: RelativeLayout) {
        try {
            if (!TextUtils.isEmpty(AdConfig.adNetwork()) && AdConfig.adNetwork() == "google") {
                AdLoaderHelper.loadAd(activity, frame, container, 1, false)
            } else {
                NativeAdLoader2.loadBannerAd(activity, container, frame, 1)
            }
        } catch (e: Exception) {
        }
    }
}
