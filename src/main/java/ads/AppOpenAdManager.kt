package ads

import android.text.TextUtils

import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import config.AdConfig
import fallback.FallbackAdState
import app.keywords.AppPrefs
import yandex.AdRegistry

import java.util.Date

object AppOpenAdManager {
    fun loadAppOpenAd() {
        // Falls back to the application instance when no activity has been recorded.
        if (AdFlags.currentActivity == null) AdFlags.currentActivity = MyAppIsland.instance
        var checkPrem = false
        // The premium check uses currentActivity, then appContext; any exception counts as
        // non-premium.
        try { val a = AdFlags.currentActivity ?: AdFlags.appContext!!; checkPrem = AppPrefs.isPremiumUser(a) } catch (e: Exception) {}
        if (checkPrem) {}
        else if (isAppOpenAdAvailable()) {
            // A cached ad that is still valid is shown instead of loading a new one, except on
            // first run or while an interstitial is showing.
            if (!MyAppIsland.isFirstRun && !AdConfigHolder.isAdShowing && AdConfig.isSplashAppOpenEnabled()) {
                SplashActivity.instance?.cancelNavigation()
                AdFlags.skipNextShow = false
                showAppOpenAd(object : Disposable {
                    override fun dispose() {}
                })
            }
        } else {
            try {
                AdFlags.appOpenLoadCallback = AppOpenAdLoader2()
                var network = 0
                // Only adNetwork "google" (network 1) loads an app-open ad here; "fb" (2) and any
                // other value load nothing.
                try { if (!TextUtils.isEmpty(AdConfig.adNetwork()) && AdConfig.adNetwork() == "google") network = 1 else if (!TextUtils.isEmpty(AdConfig.adNetwork()) && AdConfig.adNetwork() == "fb") network = 2 } catch (e: Exception) {}
                if (network == 1 && !AdConfig.isAppOpenDisabled()) {
                    val req = AdRequest.Builder().build()
                    if (AdFlags.appOpenLoadCallback != null && MyAppIsland.instance != null)
                        AppOpenAd.load(MyAppIsland.instance!!, SplashActivity.adUnitId4.toString(), req, AdFlags.appOpenLoadCallback!!)
                }
            } catch (e: Exception) {}
        }
    }

    /**
     * A cached ad expires 4 hours after loading: 4 × 3,600,000 ms = 14,400,000 ms.
     */
    fun isAppOpenAdAvailable(): Boolean = AdFlags.appOpenAd != null && Date().time - AdFlags.appOpenLoadTime < 4 * 3600000L

    fun showAppOpenAd(disposable: Disposable) {
        var checkPrem = false
        try { val a = AdFlags.currentActivity ?: AdFlags.appContext!!; checkPrem = AppPrefs.isPremiumUser(a) } catch (e: Exception) {}
        try {
            // Paths that show nothing dispose at once. The AdMob path leaves disposal to
            // FullScreenAdCallback, the fallback hands the disposable to AdRegistry.showAd, and an
            // ad already showing leaves it untouched.
            if (checkPrem) { AdFlags.isAppOpenShowing = false; disposable.dispose() }
            else if (AdFlags.skipNextShow) { AdFlags.skipNextShow = false; disposable.dispose() }
            else if (!AdConfig.isAppOpenDisabled()) {
                if (!AdFlags.isAppOpenShowing) {
                    if (isAppOpenAdAvailable()) {
                        // Set before show() so a second call during presentation is ignored.
                        AdFlags.isAppOpenShowing = true
                        AdFlags.appOpenAd?.fullScreenContentCallback = FullScreenAdCallback(disposable, 0)
                        val activity = AdFlags.appContext
                        if (activity != null) AdFlags.appOpenAd?.show(activity)
                        else { AdFlags.isAppOpenShowing = false; disposable.dispose() }
                        AdFlags.loadFailCount = 0
                    } else if (FallbackAdState.interstitialLoaded != null) {
                        AdRegistry.showAd(disposable)
                        // On first run, every third pass without a cached app-open ad resets
                        // loadFailCount and retries the load.
                        if (MyAppIsland.isFirstRun && ++AdFlags.loadFailCount >= 3) { AdFlags.loadFailCount = 0; loadAppOpenAd() }
                    } else if (AdFlags.showInterstitialPending) {
                        if (AdConfigHolder.instance == null) AdConfigHolder.instance = AdConfigHolder()
                        AdFlags.showInterstitialPending = false
                        loadAppOpenAd()
                        disposable.dispose()
                    } else {
                        if (MyAppIsland.isFirstRun && ++AdFlags.loadFailCount >= 3) { AdFlags.loadFailCount = 0; loadAppOpenAd() }
                        disposable.dispose()
                    }
                }
            } else disposable.dispose()
        } catch (e: Exception) {}
    }
}
