/*
 * Runs a four-page introductory pager with back, skip and next controls, then routes the user
 * onward. onCreate sets the layout, styles the system bars, loads one ad variant, builds the pager
 * adapter from four resource arrays and binds the dots indicator, then attaches click listeners
 * told apart by index. goBack steps the pager back one page, or leaves the screen from the first
 * page. routeToNextScreen picks StartActivity, PremiumActivity or MainActivity from the start
 * count, premium status, connectivity and ad configuration. It hands that choice to openActivity,
 * which either starts the screen directly and finishes, or goes through an interstitial callback.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import edgetoedge.EdgeToEdgeHelper
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import utils.WindowUtils
import androidx.core.view.ViewCompat
import yandex.YandexAdLoader
import app.keywords.AppPrefs
import app.keywords.ConfigCallback
import app.keywords.PreferenceStore
import app.keywords.PremiumManager
import app.listeners.ActivityInsetsListener
import app.listeners.DynamicInfoClickListener
import app.listeners.DynamicInfoViewLookup
import adapters.HowToUseAdapter

class DynamicInfoActivity : BaseActivity() {

    /**
     * Both are read from the launching intent's extras in onCreate and default to false; wantBack
     * decides whether the back button is made visible.
     */
    private var wantBack = false
    private var wantNext: Boolean = false


    /**
     * Titles, animations, background images and descriptions are four arrays of four entries each,
     * all handed to the same adapter, so a page added or reordered in one should be matched in the
     * others.
     */
    private val arrTitle: Array<Int> = arrayOf(
        R.string.smart_alerts_with_style,
        R.string.quick_reply_stay_focused,
        R.string.quick_controls_at_fingertips,
        R.string.fully_customization
    )
    private val imgRes: Array<Int> = arrayOf(
        R.raw.htu1_page_view,
        R.raw.htu2_page_view,
        R.raw.htu3_page_view,
        R.raw.htu4_page_view
    )

    private val imageBackend: Array<Int> = arrayOf(
        R.drawable.img_onboard_back_1,
        R.drawable.img_onboard2,
        R.drawable.img_onboard3,
        R.drawable.img_onboard4
    )
    private val description: Array<Int> = arrayOf(
        R.string.htu_description1,
        R.string.htu_description2,
        R.string.htu_description3,
        R.string.htu_description4
    )


    /**
     * Views come from the lookup by offset from INITIAL_PAGE: pager 0, back 1, next 2, skip 3,
     * title 4 and indicator 5. Each is resolved on first use, which comes after setContentView.
     */
    private val viewPager: ViewPager2 by lazy { DynamicInfoViewLookup(this, INITIAL_PAGE).invoke() as ViewPager2 }
    val backButton: LinearLayout by lazy { DynamicInfoViewLookup(this, INITIAL_PAGE + 1).invoke() as LinearLayout }
    private val nextButton: LinearLayout by lazy { DynamicInfoViewLookup(this, INITIAL_PAGE + 2).invoke() as LinearLayout }
    private val skipView: TextView by lazy { DynamicInfoViewLookup(this, INITIAL_PAGE + 3).invoke() as TextView }
    /**
     * The lookup object itself is passed as the lazy initializer, so this view's type is whatever
     * the lookup returns, with no cast as in the other properties.
     */
    private val titleView by lazy(DynamicInfoViewLookup(this, INITIAL_PAGE + 4))
    private val dotsIndicator: DotsIndicator by lazy { DynamicInfoViewLookup(this, INITIAL_PAGE + 5).invoke() as DotsIndicator }

    companion object {
        const val INITIAL_PAGE = 0

        @JvmStatic
        fun goBack(activity: DynamicInfoActivity) {
            // If reading the current page throws, the value stays 0 and the method falls back to
            // onBackPressed. For example, on page 2 the pager moves to page 1, while on page 0 the
            // activity goes back instead.
            var currentItem = 0
            try {
                currentItem = activity.viewPager.currentItem
            } catch (_: Exception) {
            }

            if (currentItem != 0) {
                try {
                    activity.viewPager.currentItem = currentItem - 1
                } catch (e: Exception) {
                    activity.onBackPressed()
                }
            } else {
                activity.onBackPressed()
            }
        }
    }

    /**
     * Only Boolean, Int and String values are copied into the intent; nulls and other types are
     * skipped without notice.
     */
    fun openActivity(s: Boolean, clazz: Class<*>, vararg extras: Pair<String, Any?>) {
        val intent = Intent(this, clazz)
        try {
            extras.forEach { (key, value) ->
                when (value) {
                    is Boolean -> intent.putExtra(key, value)
                    is Int -> intent.putExtra(key, value)
                    is String -> intent.putExtra(key, value)
                }
            }
        } catch (_: Exception) {
        }

        // With s true, the shared ad config is created on demand and the intent goes to the
        // interstitial callback instead of being started here. With s false, the target starts at
        // once and this screen finishes, so it leaves the back stack.
        if (s) {
            if (AdConfig.instance == null) {
                AdConfig.instance = AdConfig(18)
            }
            AdConfig.showInterstitial(this, ConfigCallback(2, this, intent))
        } else {
            startActivity(intent)
            finish()
        }
    }

    fun routeToNextScreen(s: Boolean) {
        val island = MyAppIsland.instance
        // Any start count of 1 or more sends the user to StartActivity and skips all premium
        // checks.
        if (AdConfig.getStartCount() >= 1) {
            openActivity(s, StartActivity::class.java)
            return
        }

        var dst: Class<*>? = null
        if (!AppPrefs.isPremium(this)) {
            // Premium screen is offered only while online
            var isConnected = false
            // Connectivity counts as present when the active network is connected or connecting;
            // no network or an exception leaves it false, which skips the premium route.
            try {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                isConnected = cm.activeNetworkInfo?.isConnectedOrConnecting ?: false
            } catch (_: Exception) {
            }
            // Example: a non-premium user is online, the premium screen is enabled and the begin
            // premium screen has not been shown yet, so the shown date is saved and
            // PremiumActivity opens with "comesfrom_new" set to true.
            if (isConnected && AdConfig.isPremiumScreenEnabled() && !AppPrefs.isBeginPremShow(this)) {
                AppPrefs.savePremiumShownDate(this)
                openActivity(s, PremiumActivity::class.java, "comesfrom_new" to true)
                return
            }

            // Connectivity is checked again before the second premium route. That route opens
            // PremiumActivity when either premium condition from the ad config holds, without
            // saving a date.
            isConnected = false
            try {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                isConnected = cm.activeNetworkInfo?.isConnectedOrConnecting ?: false
            } catch (_: Exception) {
            }
            if (isConnected &&
                (AdConfig.shouldShowPremium(this) || AdConfig.shouldOfferPremium(this))
            ) {
                openActivity(s, PremiumActivity::class.java, "comesfrom_new" to true)
                return
            }
            dst = MainActivity::class.java
        } else {
            dst = MainActivity::class.java
        }

        // Premium users, and non-premium users who pass neither premium route, end on
        // MainActivity.
        openActivity(s, dst)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_info)
        EdgeToEdgeHelper.enable(this)
        try {
            window?.let { win ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        win.insetsController?.apply {
                            setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                        }
                    } else {
                        // Light status and navigation bar icons before API 30
                        @Suppress("DEPRECATION")
                        win.decorView.systemUiVisibility = win.decorView.systemUiVisibility or (
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                )
                    }
                } catch (_: WindowManager.BadTokenException) {
                } catch (_: NullPointerException) {
                }
            }
        } catch (_: Exception) {
        }

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.main),
            ActivityInsetsListener(5)
        )

        val island = MyAppIsland.instance
        if (AdConfig.isStepEnabled()) {
            // When the step setting is enabled, the "isStepShown" preference is set to true each
            // time this screen is created.
            PreferenceStore.putBoolean(this, "isStepShown", true)
        }
        try {
            MyAccesibilityService.setContext(applicationContext)
        } catch (_: Exception) {
        }


        wantBack = intent.getBooleanExtra("wantBack", false)
        wantNext = intent.getBooleanExtra("wantNext", false)
        try {
            val island = MyAppIsland.instance
            // Show the ad matching the configured network
            if (AdConfig.isYandexEnabled(this)) {
                // The ad chain follows the same order as the Bluetooth screen, but here the
                // network name is compared with plain, case-sensitive string equality to "google"
                // and "fb".
                YandexAdLoader.loadNativeAd(
                    this,
                    findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative),
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork() == "google") {
                AdLoaderHelper.showBannerAd(
                    this,
                    findViewById(R.id.framSmall),
                    findViewById(R.id.rlBanner),
                    INITIAL_PAGE + 1,
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork() == "fb") {
                NativeAdLoader2.loadFacebookAd(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout),
                    null,
                    null
                )
            } else {
                NativeAdLoader2.loadBanner(
                    this,
                    findViewById(R.id.rlBanner),
                    findViewById(R.id.framSmall),
                    INITIAL_PAGE + 1
                )
            }
        } catch (_: Exception) {
        }

        val howToUseAdapter = HowToUseAdapter()
        howToUseAdapter.activity = this
        howToUseAdapter.titleResIds = arrTitle
        howToUseAdapter.animationResIds = imgRes
        howToUseAdapter.descriptionResIds = description
        howToUseAdapter.imageResIds = imageBackend
        // The adapter is set before the dots indicator is bound, so the indicator attaches to a
        // pager that already has its pages.
        viewPager.adapter = howToUseAdapter
        dotsIndicator.setViewPager2(viewPager)

        // The back button is made visible only when the intent asked for it; otherwise its
        // visibility is left as the layout defines it.
        if (wantBack) {
            MainActivity.rateresumechecker = true
            backButton.visibility = View.VISIBLE
        }

        // Index 0 goes to the back button, 1 to the skip text and 2 to the next button; the shared
        // listener class tells them apart by this number.
        backButton.setOnClickListener(DynamicInfoClickListener(this, INITIAL_PAGE))

        WindowUtils.applyTo(backButton)

        skipView.setOnClickListener(DynamicInfoClickListener(this, INITIAL_PAGE + 1))

        nextButton.setOnClickListener(DynamicInfoClickListener(this, INITIAL_PAGE + 2))

        val pendingPurchases = PremiumManager.pendingPurchases
        val context = applicationContext

        // Premium state is synced with the tag "HTU" using the application context, and remote
        // config preloading starts, both after the views and listeners are set up.
        PremiumManager.syncPremiumIfOnline(context, "HTU")

        RemoteUtils.preloadRemoteConfig(this)

    }


}
