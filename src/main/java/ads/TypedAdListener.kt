/*
 * A single AdMob listener whose behaviour depends on type, which also fixes what payload must be:
 * a Context for 0, an Activity for 1 and an AdView for 2. Failures of type 0 schedule
 * NotchSettingsLoader on the main thread, type 1 reloads native ads, and any other type clears
 * AdManager2.isLoading. Only type 2 reacts to success, by feeding AdManager2.adPool.
 */
package ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.zentenix.notchscreenview.helpers.MyAppIsland
import config.AdConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import yandex.YandexNativeAdManager

class TypedAdListener(
    val payload: Any,
    val type: Int
) : AdListener() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        when (type) {
            0 -> {
                val appIsland = MyAppIsland.Companion.getInstance()
                if (AdConfig.isAdmobEnabled() && AdConfig.isAdmobEnabled()) {
                    // Each failure launches in a fresh CoroutineScope on the main dispatcher.
                    CoroutineScope(Dispatchers.Main).launch { NotchSettingsLoader(0, payload as Context).load() }
                }
            }

            1 -> {
                // The cast throws ClassCastException if payload isn't an Activity.
                val activity = payload as Activity
                val appIsland = MyAppIsland.Companion.getInstance()
                if (AdConfig.isAdmobEnabled()) {
                    NativeAdManager.loadNativeAd(activity)
                } else if (AdConfig.isYandexEnabled()) {
                }
                // Yandex preloading runs after every type 1 failure, whatever the AdMob setting.
                YandexNativeAdManager.preloadAd(activity)
            }

            else -> AdManager2.isLoading = false
        }
    }

    override fun onAdLoaded() {
        when (type) {
            // Only type 2 handles success. It clears the loading flag and caps the pool at 20 by
            // destroying and dropping the oldest entry.
            2 -> {
                AdManager2.isLoading = false
                val pool = AdManager2.adPool
                pool.addLast(payload as AdView)
                if (pool.size > 20) {
                    pool.removeFirst().destroy()
                }
            }

            else -> super.onAdLoaded()
        }
    }
}
