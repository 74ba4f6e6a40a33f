/*
 * Wraps one splash-screen startup step as a no-argument function, with the type code choosing the
 * step. Codes 0 to 3 start ad loads and return Unit, and higher codes return a view looked up in
 * the splash activity. The ad managers are process-wide singletons created lazily here.
 * InterstitialAdManager.isLoading is a shared flag that keeps interstitial loads from overlapping.
 * Codes 0 and 1 do nothing when there is no active connection.
 */
package app.listeners

import android.net.ConnectivityManager
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import ads.AppOpenAdManager
import ads.AdLoaderHelper
import ads.InterstitialAdLoader2
import ads.InterstitialAdManager
import ads.InterstitialManager
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import config.AdConfig

class SplashStartupAction(
    val activity: SplashActivity,
    val type: Int,
) : () -> Any? {
    /**
     * Any code above 6 falls to the else branch, so it returns the step 4 text view.
     */
    override fun invoke(): Any? {
        return when (type) {
            0 -> loadInterstitial()
            1 -> loadAppOpenAdIfConnected()
            2 -> {
                AdLoaderHelper.loadNativeAd(activity)
                Unit
            }
            3 -> {
                // Creates the shared manager on first use and reuses it afterwards.
                if (InterstitialManager.instance == null) {
                    InterstitialManager.instance = InterstitialManager()
                }
                InterstitialManager.instance?.loadInterstitialAd(activity)
                Unit
            }
            4 -> activity.findViewById<ImageView>(R.id.viewImgStep1)
            5 -> activity.findViewById<TextView>(R.id.viewTxtStep2)
            6 -> activity.findViewById<TextView>(R.id.viewTxtStep3)
            else -> activity.findViewById<TextView>(R.id.viewTxtStep4)
        }
    }

    /**
     * Loads an AdMob interstitial only when all of these hold: the device is online, the user is
     * not premium, AdConfig does not skip ads, no load is in flight, no ad is cached, and the
     * configured source is google.
     */
    private fun loadInterstitial() {
        if (InterstitialAdManager.instance == null) {
            InterstitialAdManager.instance = InterstitialAdManager()
        }
        val interstitialAdManager = InterstitialAdManager.instance
        if (interstitialAdManager != null) {
            val connectedOrConnecting = try {
                val connectivityManager =
                    activity.getSystemService("connectivity") as ConnectivityManager
                // No active network, or any failure while querying it, ends the method before
                // isLoading is touched.
                val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return
                activeNetworkInfo.isConnectedOrConnecting
            } catch (unused3: Exception) {
                return
            }
            // Premium users, skipped ads and a load already in flight all return without changing
            // isLoading.
            if (connectedOrConnecting && !AppPrefs.isPremium(activity) && !InterstitialAdManager.isLoading) {
                if (!AdConfig.shouldSkipAds(activity)) {
                    // Set before the checks below so a second call cannot start a parallel load.
                    // Every later exit resets it, except the one that issues InterstitialAd.load.
                    InterstitialAdManager.isLoading = true
                    try {
                        val appDetails = MyAppIsland.instance?.getAppDetails()
                        if (appDetails != null) {
                            // Maps the configured source without regard to case: "Google" gives 1
                            // and "fb" gives 2. Any other value, an empty one or an exception
                            // gives 0.
                            val app_intertitial_source = try {
                                if (!TextUtils.isEmpty(AdConfig.getInterstitialSource()) && AdConfig.getInterstitialSource().equals(
                                        "google",
                                        ignoreCase = true
                                    )
                                ) {
                                    1
                                } else {
                                    if (!TextUtils.isEmpty(AdConfig.getInterstitialSource()) && AdConfig.getInterstitialSource().equals(
                                            "fb",
                                            ignoreCase = true
                                        )
                                    ) {
                                        2
                                    } else {
                                        0
                                    }
                                }
                            } catch (unused: Exception) {
                                0
                            }
                            // Only source 1 with no cached ad goes on. Source 2, source 0 or an
                            // existing ad clears the flag at the return below.
                            if (InterstitialAdManager.interstitialAd == null && app_intertitial_source == 1) {
                                val admob_interstitial_id = SplashActivity.adUnitId3
                                // The ad unit id must be non-empty, and the app details must
                                // enable interstitials with "1". Otherwise the flag is cleared and
                                // nothing loads.
                                if (admob_interstitial_id == null || TextUtils.isEmpty(
                                        admob_interstitial_id
                                    ) || appDetails.getInterstitialEnabled() == null || TextUtils.isEmpty(
                                        appDetails.getInterstitialEnabled()
                                    ) || !appDetails.getInterstitialEnabled().equals("1", ignoreCase = true)
                                ) {
                                    InterstitialAdManager.interstitialAd = null
                                    InterstitialAdManager.isLoading = false
                                    return
                                }
                                // isLoading stays true here. The result goes to
                                // InterstitialAdLoader2 along with the shared manager.
                                InterstitialAd.load(
                                    activity,
                                    admob_interstitial_id,
                                    AdRequest.Builder().build(),
                                    InterstitialAdLoader2(interstitialAdManager)
                                )
                                return
                            }
                            InterstitialAdManager.isLoading = false
                            return
                        }
                        // Reached when no app details are available yet.
                        InterstitialAdManager.isLoading = false
                    } catch (unused2: Exception) {
                        InterstitialAdManager.isLoading = false
                    }
                }
            }
        }
    }

    /**
     * Starts an app-open ad load only if an active network reports connected or connecting. A
     * missing network or a failed lookup returns early.
     */
    private fun loadAppOpenAdIfConnected() {
        try {
            val connectivityManager =
                activity.getSystemService("connectivity") as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return
            if (!activeNetworkInfo.isConnectedOrConnecting) {
                return
            }
        } catch (unused: Exception) {
            return
        }
        AppOpenAdManager.loadAppOpenAd()
    }
}
