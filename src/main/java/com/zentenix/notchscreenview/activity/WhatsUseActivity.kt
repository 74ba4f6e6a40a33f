/*
 * Shows a feature-showcase screen: it inflates its view binding, draws edge to edge with light
 * status and navigation bar icons, and sends the back button to the normal back handling. It then
 * picks one ad network path and fills the matching layout containers. Finally, it hands three
 * parallel resource arrays from the companion object to a MultiTypeAdapter on the screen's
 * RecyclerView. Failures in the bar styling and in the ad setup are swallowed, so the list is
 * still attached when either step throws.
 */
package com.zentenix.notchscreenview.activity

import adapters.MultiTypeAdapter
import config.AdConfig
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.facebook.ads.NativeAdLayout
import app.lanrano.WhatsUseBinding
import edgetoedge.EdgeToEdgeHelper
import app.listeners.SplashInsetsListener
import strings.StringUtils2
import androidx.core.view.ViewCompat
import yandex.YandexAdLoader

class WhatsUseActivity : BaseActivity() {

    /**
     * Stays null until onCreate inflates it, so every binding!! access depends on onCreate having
     * run first.
     */
    var binding: WhatsUseBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WhatsUseBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())
        EdgeToEdgeHelper.enable(this)

        // Styling is cosmetic, so every exception here is caught and the screen still opens with
        // default bar colors.
        try {
            val window = getWindow()
            if (window != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val controller = window.getInsetsController()
                        // Passing the same flags as both value and mask switches on light status
                        // bars and light navigation bars and leaves other appearance bits
                        // untouched.
                        if (controller != null) {
                            // API 30+: system bar appearance is applied through the insets controller
                            controller.setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                        }
                    } else {
                        // Below API 30 the same light-bar look is set through the decor view's
                        // system UI visibility flags instead.
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    }
                } catch (e: WindowManager.BadTokenException) {

                } catch (e: NullPointerException) {

                }
            }
        } catch (e: Exception) {
        }

        val rootView = findViewById<View>(R.id.main)
        // Insets handling is attached to the root layout, since edge-to-edge drawing lets content
        // run under the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, SplashInsetsListener(0))

        binding!!.backButton.setOnClickListener(View.OnClickListener { v: View? ->
            onBackPressed()
        })

        try {
            val app = MyAppIsland.instance
            // Exactly one branch runs, in order: Yandex first, then a network matching google,
            // then fb, else a default banner. A network string that matches both google and fb
            // takes the google branch, and an empty or null network skips both and falls through
            // to loadBannerAd.
            if (AdConfig.isYandex(this)) {
                // Each branch looks up only the containers it passes to its loader, so the layout
                // must hold all of these ids for whichever branch runs.
                val parentYandNative: RelativeLayout = findViewById(R.id.parentYandNative)
                val frameYandNative: FrameLayout = findViewById(R.id.frameYandNative)
                YandexAdLoader.showNativeAd(
                    this@WhatsUseActivity,
                    parentYandNative,
                    frameYandNative,
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getNetwork()) && StringUtils2.contains(
                    AdConfig.getNetwork(),
                    "google", false
                )
            ) {
                val framSmall: FrameLayout = findViewById(R.id.framSmall)
                val rlBanner: RelativeLayout = findViewById(R.id.rlBanner)
                AdLoaderHelper.showBannerAd(
                    this@WhatsUseActivity,
                    framSmall,
                    rlBanner,
                    1,
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getNetwork()) && StringUtils2.contains(
                    AdConfig.getNetwork(),
                    "fb", false
                )
            ) {
                val relFasBanner: RelativeLayout = findViewById(R.id.relFasBanner)
                val framefbattach: FrameLayout = findViewById(R.id.framefbattach)
                val nativelayfbsLayout: NativeAdLayout = findViewById(R.id.nativelayfbsLayout)
                NativeAdLoader2.showFbNativeAd(
                    this@WhatsUseActivity,
                    relFasBanner,
                    framefbattach,
                    nativelayfbsLayout, null, null
                )
            } else {
                val rlBanner: RelativeLayout = findViewById(R.id.rlBanner)
                val framSmall: FrameLayout = findViewById(R.id.framSmall)
                NativeAdLoader2.loadBannerAd(
                    this@WhatsUseActivity,
                    rlBanner,
                    framSmall,
                    1
                )
            }
        } catch (ignored: Exception) {
        }
        // The adapter is given the activity plus the three companion arrays, which it reads as
        // data, extra and selection.
        val adapter = MultiTypeAdapter()
        adapter.activity = this
        adapter.data = featureImages
        adapter.extra = featureIcons
        adapter.selection = featureTitles
        binding!!.rvAuUses.setAdapter(adapter)
    }


    companion object {
        /**
         * All three arrays hold 18 entries listed in the same feature order, so adding or removing
         * a feature means changing each array at the same position.
         */
        @JvmField
        val featureImages: Array<Int?> = arrayOf<Int?>(
            R.drawable.img_whatnew_home_weather,
            R.drawable.img_whatnew_home_smallcharging,
            R.drawable.img_whatnew_home_callspeaker,
            R.drawable.img_whatnew_home_textcustomize,
            R.drawable.img_whatnew_home_screenrecord,
            R.drawable.img_whatnew_home_flashlight,
            R.drawable.img_whatnew_home_chargingscreen,
            R.drawable.img_whatnew_home_alarmtimer,
            R.drawable.img_whatnew_home_silentring,
            R.drawable.img_whatnew_home_bluetooth,
            R.drawable.img_whatnew_home_hidesystem_notif,
            R.drawable.img_whatnew_home_autocolor,
            R.drawable.img_whatnew_home_2notch,
            R.drawable.img_whatnew_home_location,
            R.drawable.img_whatnew_home_music,
            R.drawable.img_whatnew_home_silent,
            R.drawable.img_whatnew_home_hideapp,
            R.drawable.img_whatnew_home_flashyborder
        )

        @JvmField
        val featureIcons: Array<Int?> = arrayOf<Int?>(
            R.drawable.iv_small_weather,
            R.drawable.iv_small_charging,
            R.drawable.ic_call_icon,
            R.drawable.ic_text_customize_new,
            R.drawable.ic_screen_record_wn,
            R.drawable.i_flash,
            R.drawable.i_chargingscreen,
            R.drawable.i_what_clock,
            R.drawable.i_silentring,
            R.drawable.i_bluetooth,
            R.drawable.i_system_hide_notif,
            R.drawable.ic_autocolor,
            R.drawable.i_two_popup,
            R.drawable.ic_location_icon,
            R.drawable.ic_musicicone,
            R.drawable.ic_mutenotificationicone,
            R.drawable.ic_hideicone,
            R.drawable.img_flashyborder_icon
        )

        @JvmField
        val featureTitles: Array<Int?> = arrayOf<Int?>(
            R.string.live_weather_at_a_glance,
            R.string.notch_battery_animations,
            R.string.enhanced_calling_features,
            R.string.text_customization_enhanced,
            R.string.screen_recording_in_notch,
            R.string.flashlight_smarter_than_ever,
            R.string.charging_wallpaper_animations,
            R.string.alarm_stopwatch_timer_in_notch,
            R.string.silent_vibrate_ring_now_smarter,
            R.string.bluetooth_device_connection,
            R.string.hide_system_notification,
            R.string.automatic_notch_color_by_app,
            R.string.whats_screen_des7,
            R.string.whats_screen_des4,
            R.string.whats_screen_des1,
            R.string.whats_screen_des2,
            R.string.whats_screen_des3,
            R.string.whats_screen_des5
        )
    }
}
