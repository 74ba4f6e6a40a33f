package ads

import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import config.AdConfig
import yandex.AdRegistry
import java.util.Date

class AppOpenAdLoader2 : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // loadFailCount only goes from 0 to 1 here; a count already above 0 is left unchanged.
        if (AdFlags.loadFailCount == 0) AdFlags.loadFailCount++
        AdRegistry.loadAd()
        try {
            if (!MyAppIsland.isFirstRun && MyAppIsland.isInForeground &&
                AdConfig.isSplashAppOpenEnabled() &&
                !AdConfig.isActivityClosed(SplashActivity.instance)) {
                try { SplashActivity.instance?.cancelNavigation() } catch (_:Exception){}
                // With no ad to wait for, the splash navigation is rescheduled 1550 ms out so the
                // app still moves on.
                SplashActivity.instance?.scheduleNavigation(1550L)
            }
        } catch (_: Exception) {}
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        AdFlags.appOpenAd = ad
        AdFlags.appOpenLoadTime = Date().time
        AdFlags.loadFailCount = 0
        if (!MyAppIsland.isFirstRun && MyAppIsland.isInForeground &&
            !AdConfigHolder.isAdShowing && AdConfig.isSplashAppOpenEnabled()) {
            try { SplashActivity.instance?.cancelNavigation() } catch (_:Exception){}
            // Cleared before showing, otherwise showAppOpenAd would use up the flag and skip this
            // ad.
            AdFlags.skipNextShow = false
            AppOpenAdManager.showAppOpenAd(object : Disposable {
                override fun dispose() {}
            })
        }
        // otherwise the ad stays cached for a later show
    }
}
