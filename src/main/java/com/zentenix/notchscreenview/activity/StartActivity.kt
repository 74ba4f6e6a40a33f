/*
 * Sets up the start screen: it lays out the view edge to edge, hides the status bar, pads the root
 * view by the system bar insets and picks one ad placement from the values AdConfig reports. It
 * also wires the share, rate, start and policy views to StartScreenClickListener instances told
 * apart by an index. startWithExtras builds an Intent and hands it to AdConfig.runAfterConfig
 * rather than starting it directly.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import edgetoedge.EdgeToEdgeHelper
import ads.AdLoaderHelper
import ads.NativeAdHelper
import ads.NativeAdLoader2
import app.keywords.ConfigCallback
import app.listeners.StartScreenClickListener
import yandex.NativeAdManager

class StartActivity : AppCompatActivity() {

    @JvmField
    var rateUsView: ImageView? = null
    @JvmField
    var startView: ImageView? = null
    @JvmField
    var policyView: TextView? = null

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Only Boolean, Int and String values are copied into extras; any other type is skipped
     * silently, so ("a" to true, "b" to 2L) puts only "a", because a Long fails the Int check.
     */
    fun startWithExtras(c: Class<*>, vararg pairs: Pair<String, Any>) {
        val intent: Intent = Intent(this@StartActivity, c)

        try {
            for (pair: Pair<String, Any> in pairs) {
                if (pair.second is Boolean) {
                    intent.putExtra(pair.first, pair.second as Boolean)
                } else if (pair.second is Int) {
                    intent.putExtra(pair.first, pair.second as Int)
                } else if (pair.second is String) {
                    intent.putExtra(pair.first, pair.second as String?)
                }
            }
        } catch (e: Exception) {
        }
        // Creates an AdConfig instance if none exists, before runAfterConfig is called with it.
        if (AdConfig.instance == null) {
            AdConfig.instance = AdConfig(18)
        }

        // The target activity is not started here; the Intent goes into a ConfigCallback that
        // runAfterConfig receives.
        AdConfig.runAfterConfig(this, ConfigCallback(5, this, intent))
    }
    override fun onBackPressed() {
        // In ad mode 1, back opens MSD_ExitingActivity and returns before super, so this activity
        // is not closed here; in other modes back behaves as normal.
        if (AdConfig.getAdMode() == 1) {
            startActivity(Intent(this, MSD_ExitingActivity::class.java))
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        // Applied before the window flags and insets listener below, which adjust the layout it
        // sets.
        EdgeToEdgeHelper.apply(this)
        try {
            val s = window
            if (s != null) {
                try {
                    // API 30 and later hide the status bar through WindowInsetsController, and a
                    // swipe shows the bars only briefly; older versions keep their current flags
                    // and add the light-bar flags, which give dark icons.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val w1 = window
                        w1?.insetsController?.let { w ->
                            w.hide(WindowInsets.Type.statusBars())
                            w.systemBarsBehavior =
                                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        }
                    } else {
                        // Dark status bar and navigation bar icons
                        window?.decorView?.systemUiVisibility = window.decorView.systemUiVisibility or
                            (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    }
                } catch (e: WindowManager.BadTokenException) {
                } catch (e: NullPointerException) {
                }
            }
        } catch (e: Exception) {
        }
        // Pads the root view by the system bar insets so content stays clear of the bars, and
        // returns the insets unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        try {
            // Passes the application context, which outlives this activity.
            MyAccesibilityService.setContext(applicationContext)
        } catch (e: Exception) {

        }

        rateUsView = findViewById(R.id.rateus)
        startView = findViewById(R.id.start)
        policyView = findViewById(R.id.policy)

        try {
            // Exactly one placement runs: the native banner when native ads are active, otherwise
            // a branch chosen by the network string and banner size.
            if (AdConfig.isNativeActive(this)) {
                NativeAdManager.loadNativeBannerAd(
                    this,
                    findViewById(R.id.parentBigYandNative),
                    findViewById(R.id.frameBigYandNative),
                    24
                )
            } else {
                // For "google", banner size 1 or 2 fills the larger containers; any other size
                // uses the small banner frame.
                if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork() == "google") {
                    if ((AdConfig.getBannerSize() == 1) || (AdConfig.getBannerSize() == 2)) {
                        AdLoaderHelper.showCallEndAd(
                            this,
                            findViewById(R.id.framMedium),
                            findViewById(R.id.framLarge),
                            findViewById(R.id.rlNative),
                            findViewById(R.id.relFasNative),
                            findViewById(R.id.frameFasLarge),
                            findViewById(R.id.parentBigYandNative),
                            findViewById(R.id.frameBigYandNative),
                            false,
                            false
                        )
                    } else {
                        AdLoaderHelper.showBannerAd(
                            this,
                            findViewById(R.id.framSmall),
                            findViewById(R.id.rlBanner),
                            1,
                            false
                        )
                    }
                } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork() == "fb") {
                    // For "fb", the native ad runs only when banner size is 1 and fallback is off;
                    // size 1 with fallback on, for example, takes the showFacebookNative branch.
                    if ((AdConfig.getBannerSize() == 1) && (AdConfig.isFbFallback() == false)) {

                        NativeAdHelper.showNativeAd(
                            this,
                            findViewById(R.id.relFasNative),
                            findViewById(R.id.frameFasLarge),
                            null, null,
                        )

                    } else {

                        NativeAdLoader2.showFacebookNative(
                            this,
                            findViewById(R.id.relFasBanner),
                            findViewById(R.id.framefbattach),
                            findViewById(R.id.nativelayfbsLayout),
                            null, null
                        )

                    }

                } else {
                    // Any other network string, including an empty one, ends here: sizes 1 and 2
                    // use the medium frame and all other sizes use the small banner.
                    if ((AdConfig.getBannerSize() == 1) || (AdConfig.getBannerSize() == 2)) {
                        NativeAdHelper.showBannerAd(
                            this,
                            findViewById(R.id.rlNative),
                            findViewById(R.id.framMedium)
                        )
                    } else
                        NativeAdLoader2.showFacebookBanner(
                            this,
                            findViewById(R.id.rlBanner),
                            findViewById(R.id.framSmall),
                            1
                        )
                }
            }
        } catch (e: Exception) {

        }


        // All four buttons share one listener class, and the index (0 share, 1 rate, 2 start, 3
        // policy) selects the action. Because an ad failure is caught above, these listeners are
        // still set.
        findViewById<View>(R.id.share).setOnClickListener(StartScreenClickListener(this, 0))

        rateUsView?.setOnClickListener(StartScreenClickListener(this, 1))
        startView?.setOnClickListener(StartScreenClickListener(this, 2))

        policyView?.setOnClickListener(StartScreenClickListener(this, 3))

    }

}
