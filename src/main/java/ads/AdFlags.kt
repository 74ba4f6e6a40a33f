package ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.appopen.AppOpenAd

/** Process-wide ad state shared by the app-open, interstitial and native flows. */
object AdFlags {
    /** Ads switched off for this run. Nothing turns it on; every alias reads the same value. */
    @JvmField
    var adsDisabled = false
    var isDisabled: Boolean
        get() = adsDisabled
        set(value) { adsDisabled = value }
    var suppressAdShow: Boolean
        get() = adsDisabled
        set(value) { adsDisabled = value }

    @JvmField
    var adClicked = false

    // App-open ad
    @JvmField
    var appOpenAd: AppOpenAd? = null
    @JvmField
    var appOpenLoadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    @JvmField
    var appOpenLoadTime = 0L
    @JvmField
    var appOpenShown = false
    @JvmField
    var isAppOpenShowing = false
    @JvmField
    var loadFailCount = 0
    @JvmField
    var showInterstitialPending = false

    /**
     * Skips the next app-open ad. Set when the user is sent to another app or a settings screen,
     * so coming back does not show an app-open ad.
     */
    @JvmField
    var skipNextShow = false
    var skipAppOpenAd: Boolean
        get() = skipNextShow
        set(value) { skipNextShow = value }
    var isExternalActivityOpen: Boolean
        get() = skipNextShow
        set(value) { skipNextShow = value }
    var isExternalScreenOpen: Boolean
        get() = skipNextShow
        set(value) { skipNextShow = value }
    var customTabOpened: Boolean
        get() = skipNextShow
        set(value) { skipNextShow = value }

    @JvmField
    var isCallEndVisible = false

    /** The foreground screen, or the application while none is known. */
    @JvmField
    var currentActivity: Context? = null
    @JvmField
    var appContext: Activity? = null
}
