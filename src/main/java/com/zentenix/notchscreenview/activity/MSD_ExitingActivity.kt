/*
 * Shows an exit confirmation screen with an ad. The no button just closes this activity, while the
 * yes button calls finishAffinity to close it together with the activities beneath it in the task
 * that share its affinity. onCreate inflates the view binding, sets up the system bars and inset
 * padding, and passes the application context to MyAccesibilityService. It then picks one ad
 * layout from AdConfig's network name and adType.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import ads.NativeAdManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.facebook.ads.NativeAdLayout
import com.zentenix.notchscreenview.databinding.ActivityMsdExitingBinding
import yandex.YandexNativeAds

class MSD_ExitingActivity : AppCompatActivity() {

    /**
     * Set by inflate in onCreate and read only through safe calls.
     */
    private var binding: ActivityMsdExitingBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ActivityMsdExitingBinding is the view binding of this layout. Binding is null until this line
        // runs.
        binding = ActivityMsdExitingBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        enableEdgeToEdge()
        // Same system-bar handling as LiveAlertsActivity: on API 30 and above the navigation bar
        // is hidden with swipe-to-reveal, and below that the light status and navigation flags are
        // OR-ed in. Any exception is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val window = window
                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // For Android 11 and above
                        val controller = window.insetsController
                        if (controller != null) {
                            controller.hide(WindowInsetsCompat.Type.navigationBars())
                            controller.systemBarsBehavior =
                                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        }
                    } else {
                        // For Android 10 and below
                        @Suppress("DEPRECATION") val flags = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                        @Suppress("DEPRECATION") window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or flags
                    }
                }
            } catch (e: WindowManager.BadTokenException) {
            } catch (e: NullPointerException) {
            } catch (e: Exception) {
            }
        }
        // Pads the root by the top and bottom system bar insets and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }

        try {
            MyAccesibilityService.setContext(applicationContext)
        } catch (e: Exception) {
        }
        binding?.noButton?.setOnClickListener { finish() }

        // ads
        try {
            val myAppLWP = MyAppIsland.instance

            // Yandex takes priority and uses the big native containers. Google with adType 1 or 2
            // shows the call-end ad across the medium, large, Facebook and Yandex containers, and
            // otherwise a small banner. fb with adType 1 and ads not disabled shows a native ad,
            // and otherwise a Facebook banner.
            if (AdConfig.isYandexAd(this)) {
                YandexNativeAds.showNativeBanner(
                    this, findViewById<ViewGroup?>(R.id.parentBigYandNative), findViewById<ViewGroup?>(R.id.frameBigYandNative)
                )
            } else if (!TextUtils.isEmpty(AdConfig.adNetwork()) &&
                AdConfig.adNetwork()!!.startsWith("google")
            ) {
                // For example, network "google" with adType 0 skips to the small banner in
                // framSmall.
                if (AdConfig.adType() == 1 || AdConfig.adType() == 2
                ) {
                    AdLoaderHelper.showCallEndAd(
                        this, findViewById<FrameLayout?>(R.id.framMedium),
                        findViewById<FrameLayout?>(R.id.framLarge), findViewById<RelativeLayout?>(R.id.rlNative),
                        findViewById<RelativeLayout?>(R.id.relFasNative),
                        findViewById<FrameLayout?>(R.id.frameFasLarge),
                        findViewById<RelativeLayout?>(R.id.parentBigYandNative),
                        findViewById<FrameLayout?>(R.id.frameBigYandNative), false, false
                    )
                } else {
                    AdLoaderHelper.showBannerAd(
                        this, findViewById<FrameLayout?>(R.id.framSmall), findViewById<RelativeLayout?>(R.id.rlBanner),
                        0, false
                    )
                }
            } else if (!TextUtils.isEmpty(AdConfig.adNetwork()) &&
                AdConfig.adNetwork()!!.startsWith("fb")
            ) {
                // Unlike the Google branch, adType 2 here falls through to the banner, and
                // isAdsDisabled is checked only on this path.
                if (AdConfig.adType() == 1 && !AdConfig.isAdsDisabled()) {
                    NativeAdManager.showNativeAd(
                        this, findViewById<RelativeLayout?>(R.id.relFasNative),
                        findViewById<FrameLayout?>(R.id.frameFasLarge), null,
                        null
                    )
                } else {
                    NativeAdLoader2.showFacebookAd(
                        this, findViewById<RelativeLayout?>(R.id.relFasBanner),
                        findViewById<FrameLayout?>(R.id.framefbattach),
                        findViewById<NativeAdLayout?>(R.id.nativelayfbsLayout), null, null
                    )
                }
            } else {
                // Covers any network other than google or fb, including none: adType 1 or 2 shows
                // NativeAdManager's banner in framMedium, and any other adType shows the default
                // small banner.
                if (AdConfig.adType() == 1 || AdConfig.adType() == 2
                ) {
                    NativeAdManager.showBannerAd(
                        this, findViewById<RelativeLayout?>(R.id.rlNative),
                        findViewById<FrameLayout?>(R.id.framMedium)
                    )
                } else {
                    NativeAdLoader2.showDefaultBanner(
                        this, findViewById<RelativeLayout?>(R.id.rlBanner), findViewById<FrameLayout?>(R.id.framSmall),
                        1
                    )
                }
            }
        } catch (_: Exception) {
        }

        // finishAffinity closes this activity and the activities below it in the current task that
        // share its affinity. It is registered after the ad block, whose exceptions are caught, so
        // an ad failure does not prevent it.
        binding?.yesButton?.setOnClickListener { finishAffinity() }


    }
    companion object {
        const val REQUEST_CODE = 0
    }
}
