package ads

import android.app.Activity

/** Starts the app-open ad flow from the splash screen, once per process. */
class AppOpenAds {

    fun start(activity: Activity) {
        AdFlags.appContext = activity
        if (AdFlags.currentActivity == null) AdFlags.currentActivity = activity
        AppOpenAdManager.loadAppOpenAd()
    }

    companion object {
        @JvmField
        var instance: AppOpenAds? = null
        @JvmField
        var primaryAdId: String? = null
    }
}
