package common

import android.app.Activity
import ads.AdLoaderHelper

/** Preloads the app's interstitial ad for the screen that calls it. */
object AdLoader {
    fun load(activity: Activity) {
        AdLoaderHelper.preloadInterstitial(activity)
    }
}
