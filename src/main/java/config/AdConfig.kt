package config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import ads.AdCallback
import ads.InterstitialManager
import app.keywords.AppPrefs
import com.google.firebase.analytics.FirebaseAnalytics
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland

/**
 * The app's ad and premium-offer settings and the helpers every screen uses with them: which
 * network serves ads, whether ads may show at all (never to premium or ad-free users), the
 * interstitial frequency counters, analytics events, and the "show an ad, then go on" entry
 * points. The settings start at their defaults and are replaced once remote config has loaded.
 *
 * The constructor argument only tells apart the instances screens create before showing an ad.
 */
class AdConfig(val mode: Int) {

    companion object {
        @JvmField
        var instance: AdConfig? = null
        @JvmField
        var adInstance: AdConfig? = null

        /** Id used for the interstitial of the deal screens. */
        @JvmField
        var IAD: String = ""

        // ---- Settings (defaults until remote config replaces them) ----

        /** Network serving banners and native ads: "google", "fb", "yandex" or "custom". */
        @JvmField
        var adNetwork: String = ""
        /** Network serving interstitials: "google" or "fb". */
        @JvmField
        var interstitialSource: String = ""
        @JvmField
        var adMode: Int = 0
        @JvmField
        var bannerSize: Int = 0
        @JvmField
        var fbFallback: Boolean = false
        @JvmField
        var bannerFallback: Boolean = true
        @JvmField
        var nativeEnabled: Boolean = true
        @JvmField
        var appOpenEnabled: Boolean = true
        @JvmField
        var splashAppOpenEnabled: Boolean = true
        @JvmField
        var adFrequencyValue: Int = 1
        @JvmField
        var adSkipCountSetting: Int = 0
        @JvmField
        var adShowCounterSetting: Int = 1
        @JvmField
        var yandexInterstitialId: String? = null
        /** Yandex app-open ad block. */
        @JvmField
        var yandexAppOpenId: String? = null
        /** Facebook native banner placement. */
        @JvmField
        var facebookNativeId: String? = null
        @JvmField
        var fallbackAdUnitId: String? = null
        @JvmField
        var adUnitIdRequired: Boolean = true
        @JvmField
        var rewardWithoutAd: Boolean = true
        @JvmField
        var premiumFirst: Boolean = false
        @JvmField
        var premiumScreenEnabled: Boolean = true
        @JvmField
        var startCount: Int = 0
        @JvmField
        var stepEnabled: Boolean = false
        @JvmField
        var showStartDialog: Boolean = false

        // Plan prices reported with purchase events.
        @JvmField
        var weeklyPriceValue: Double? = null
        @JvmField
        var monthlyPriceValue: Double? = null
        @JvmField
        var yearlyPriceValue: Double? = null
        @JvmField
        var lifetimePriceValue: Double? = null

        /** Set once remote config has been fetched and applied. */
        @JvmField
        var isConfigReady: Boolean = false

        /** When the last interstitial wait ended (elapsedRealtime). */
        @JvmField
        var lastAdTimestamp: Long = 0L

        // ---- Analytics ----

        @JvmStatic
        fun logEvent(context: Context?, screen: String, action: String) {
            val bundle = Bundle()
            bundle.putString(screen, action)
            logEvent(context, screen, bundle)
        }

        @JvmStatic
        fun logEvent(event: String, params: Bundle?) {
            logEvent(MyAppIsland.instance, event, params)
        }

        private fun logEvent(context: Context?, event: String, params: Bundle?) {
            try {
                if (MyAppIsland.analytics == null && context != null) {
                    MyAppIsland.analytics = FirebaseAnalytics.getInstance(context.applicationContext)
                }
                MyAppIsland.analytics?.logEvent(event.replace(' ', '_'), params)
            } catch (_: Exception) {
            }
        }

        @JvmStatic
        fun log(context: Context?, screen: String, action: String) = logEvent(context, screen, action)

        /** The event is logged under the screen with the user's plan appended to the action. */
        @JvmStatic
        fun logPremiumTier(context: Context?, screen: String, action: String) {
            val tier = try {
                if (context != null && AppPrefs.isPremium(context)) "Premium" else "Free"
            } catch (_: Exception) {
                "Free"
            }
            logEvent(context, screen, action + "_" + tier)
        }

        private fun planParams(price: Double?): Bundle {
            val bundle = Bundle()
            bundle.putString("currency", "INR")
            if (price != null) bundle.putDouble("value", price)
            return bundle
        }

        @JvmStatic fun getWeeklyParams(): Bundle = planParams(weeklyPriceValue)
        @JvmStatic fun getMonthlyParams(): Bundle = planParams(monthlyPriceValue)
        @JvmStatic fun getYearlyParams(): Bundle = planParams(yearlyPriceValue)
        @JvmStatic fun getLifetimeParams(): Bundle = planParams(lifetimePriceValue)

        @JvmStatic fun weeklyPrice(): Double? = weeklyPriceValue
        @JvmStatic fun monthlyPrice(): Double? = monthlyPriceValue
        @JvmStatic fun yearlyPrice(): Double? = yearlyPriceValue
        @JvmStatic fun lifetimePrice(): Double? = lifetimePriceValue

        // ---- Remote config ----

        @JvmStatic
        fun setRemoteConfigReady(ready: Boolean) {
            isConfigReady = ready
        }

        @JvmStatic
        fun setRemoteConfigLoaded(loaded: Boolean) = setRemoteConfigReady(loaded)

        // ---- Network ----

        @JvmStatic fun getAdNetwork(): String = adNetwork
        @JvmStatic fun adNetwork(): String = adNetwork
        @JvmStatic fun provider(): String = adNetwork
        @JvmStatic fun getNetwork(): String = adNetwork
        @JvmStatic fun getInterstitialSource(): String = interstitialSource
        @JvmStatic fun getAdMode(): Int = adMode

        /** 1 for Google, 2 for Facebook, 0 for anything else. */
        @JvmStatic
        fun adType(): Int = when {
            adNetwork.startsWith("google") -> 1
            adNetwork.startsWith("fb") -> 2
            else -> 0
        }

        @JvmStatic fun getBannerSize(): Int = bannerSize
        @JvmStatic fun isFbFallback(): Boolean = fbFallback

        private fun appContext(context: Context?): Context? = context ?: MyAppIsland.instance

        @JvmStatic
        fun isYandexEnabled(context: Context? = null): Boolean =
            adNetwork.equals("yandex", true) && !isAdsBlocked(context)

        @JvmStatic fun isYandex(context: Context?): Boolean = isYandexEnabled(context)
        @JvmStatic fun isYandexAd(context: Context?): Boolean = isYandexEnabled(context)
        @JvmStatic fun shouldShowYandexAds(context: Context?): Boolean = isYandexEnabled(context)
        @JvmStatic fun isYadexAdds(): Boolean = isYandexEnabled()
        @JvmStatic fun useYandexAds(): Boolean = isYandexEnabled()
        @JvmStatic fun isNativeActive(context: Context?): Boolean = nativeEnabled && isYandexEnabled(context)

        @JvmStatic
        fun isAdmobEnabled(): Boolean = adNetwork.startsWith("google") && !isAdsBlocked()

        @JvmStatic
        fun isFacebookAdsEnabled(): Boolean = adNetwork.startsWith("fb") && !isAdsBlocked()

        @JvmStatic fun isFBAdds(): Boolean = isFacebookAdsEnabled()
        @JvmStatic fun useFacebookAds(): Boolean = isFacebookAdsEnabled()
        @JvmStatic fun isFacebookEnabled(): Boolean = isFacebookAdsEnabled()

        /** Custom mode shows the app's own links instead of network ads. */
        @JvmStatic
        fun isCustomAdMode(): Boolean = adNetwork.equals("custom", true)

        // ---- Who may see ads ----

        /** True for premium and ad-free users: they see no ads and no premium popups. */
        @JvmStatic
        fun isAdFree(context: Context?): Boolean {
            val c = appContext(context) ?: return false
            return try {
                AppPrefs.isPremium(c) || AppPrefs.isAdRemoved(c)
            } catch (_: Exception) {
                false
            }
        }

        @JvmStatic fun isPremium(): Boolean = isPremiumUser()

        @JvmStatic
        fun isPremiumUser(): Boolean {
            val c = MyAppIsland.instance ?: return false
            return try {
                AppPrefs.isPremium(c)
            } catch (_: Exception) {
                false
            }
        }

        @JvmStatic fun isAdsBlocked(context: Context? = null): Boolean = isAdFree(context)
        @JvmStatic fun isAdsDisabled(context: Context? = null): Boolean = isAdFree(context)
        @JvmStatic fun shouldSkipAds(context: Context?): Boolean = isAdFree(context)

        /** Ads are on unless the user is ad-free; defaultValue is used when that can't be read. */
        @JvmStatic
        fun isAdsEnabled(defaultValue: Boolean): Boolean = try {
            !isAdFree(null)
        } catch (_: Exception) {
            defaultValue
        }

        /** True while no ad may be shown: ad-free users, or no network. */
        @JvmStatic
        fun isInterstitialBlocked(activity: Activity?): Boolean =
            isAdFree(activity) || !isConnected(activity)

        @JvmStatic fun useInterstitialAds(activity: Activity?): Boolean = !isInterstitialBlocked(activity)

        /** A banner is not shown in place of a missing native ad for ad-free users. */
        @JvmStatic fun canShowBanner(activity: Activity?): Boolean = isAdFree(activity)

        @JvmStatic fun isBannerFallbackEnabled(): Boolean = bannerFallback && !isAdsBlocked()
        @JvmStatic fun isNativeDisabled(): Boolean = !nativeEnabled || isAdsBlocked()
        @JvmStatic fun isAppOpenEnabled(): Boolean = appOpenEnabled && !isAdsBlocked()
        @JvmStatic fun isAppOpenDisabled(): Boolean = !isAppOpenEnabled()
        @JvmStatic fun isSplashAppOpenEnabled(): Boolean = splashAppOpenEnabled && isAppOpenEnabled()

        private fun isConnected(context: Context?): Boolean {
            val c = appContext(context) ?: return false
            return try {
                val manager = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                manager.activeNetworkInfo?.isConnectedOrConnecting == true
            } catch (_: Exception) {
                false
            }
        }

        // ---- Interstitial counters ----

        @JvmStatic fun adFrequency(): Int = adFrequencyValue
        @JvmStatic fun getAdFrequency(): Int = adFrequencyValue
        @JvmStatic fun adSkipCountValue(): Int = adSkipCountSetting
        @JvmStatic fun getAdSkipCount(): Int = adSkipCountSetting
        @JvmStatic fun adShowCounterValue(): Int = adShowCounterSetting
        @JvmStatic fun getAdShowCounter(): Int = adShowCounterSetting

        // ---- Ad unit ids ----

        @JvmStatic fun getYandexInterstitialId(): String? = yandexInterstitialId
        @JvmStatic fun getInterstitialBlockId(): String? = yandexInterstitialId
        @JvmStatic fun interstitialAdId(): String = SplashActivity.adUnitId3 ?: ""
        @JvmStatic fun getInterstitialAdId(): String = interstitialAdId()
        @JvmStatic fun getBackAdId(): String = interstitialAdId()
        @JvmStatic fun exitAdUnit(): String = interstitialAdId()
        @JvmStatic fun getFallbackAdUnitId(): String? = fallbackAdUnitId
        @JvmStatic fun isAdUnitIdRequired(): Boolean = adUnitIdRequired
        @JvmStatic fun allowRewardWithoutAd(): Boolean = rewardWithoutAd

        /** True when the rewarded ad unit comes from the app detail (remote config) only. */
        @JvmStatic
        fun usesAppDetailAdId(activity: Activity?): Boolean =
            MyAppIsland.instance?.getDetailApp() != null && TextUtils.isEmpty(SplashActivity.adUnitId6)

        // ---- Premium offers (never to premium users) ----

        @JvmStatic fun showPremiumFirst(): Boolean = premiumFirst && !isPremiumUser()
        @JvmStatic fun isPremiumScreenEnabled(): Boolean = premiumScreenEnabled && !isPremiumUser()
        @JvmStatic fun isPremiumScreenNeeded(context: Context?): Boolean = premiumScreenEnabled && !isAdFree(context)
        @JvmStatic fun shouldShowPremium(context: Context?): Boolean = isPremiumScreenNeeded(context)
        @JvmStatic fun shouldOfferPremium(context: Context?): Boolean = isPremiumScreenNeeded(context)

        /** A trial is over once the user is neither premium nor inside an extended premium period. */
        @JvmStatic
        fun isTrialExpired(context: Context?): Boolean {
            val c = appContext(context) ?: return false
            return try {
                !AppPrefs.isPremium(c) && !AppPrefs.isPremiumOrExtended(c)
            } catch (_: Exception) {
                false
            }
        }

        // ---- Screen flow ----

        @JvmStatic fun shouldShowDialog(): Boolean = showStartDialog && !isPremiumUser()
        @JvmStatic fun getStartCount(): Int = startCount
        @JvmStatic fun isStepEnabled(): Boolean = stepEnabled

        @JvmStatic
        fun isActivityClosed(activity: Activity?): Boolean =
            activity == null || activity.isFinishing || activity.isDestroyed

        @JvmStatic
        fun canCheckUpdate(activity: Activity?): Boolean = !isActivityClosed(activity) && isConnected(activity)

        /** Opens a custom banner's link. */
        @JvmStatic
        fun loadBanner(activity: Activity, url: String?, newTask: Boolean) {
            if (url.isNullOrEmpty()) return
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (_: Exception) {
            }
        }

        // ---- Show an interstitial, then go on ----

        /**
         * Shows an interstitial when one may be shown, and calls callback.onAdClosed once it is
         * closed or skipped. Ad-free users go straight on.
         */
        @JvmStatic
        fun showInterstitial(activity: Activity, callback: AdCallback?) {
            if (isAdFree(activity)) {
                callback?.onAdClosed()
                return
            }
            if (InterstitialManager.instance == null) InterstitialManager.instance = InterstitialManager()
            InterstitialManager.instance!!.showInterstitial(activity, callback, true)
        }

        @JvmStatic fun runWithAd(activity: Activity, callback: AdCallback?) = showInterstitial(activity, callback)
        @JvmStatic fun showAdThen(activity: Activity, callback: AdCallback?) = showInterstitial(activity, callback)
        @JvmStatic fun request(activity: Activity, callback: AdCallback?) = showInterstitial(activity, callback)
        @JvmStatic fun runAfterConfig(activity: Activity, callback: AdCallback?) = showInterstitial(activity, callback)
    }
}
