/*
 * Shows a music settings screen and keeps its switches, rotation-style ticks, premium icon and one
 * ad slot in step with stored preferences. onCreate inflates the binding, sets light system bars
 * and insets, loads an ad from the network chosen in AdConfig, gives each control a
 * MusicClickListener with its own mode number, and starts the spinning image. onResume rebuilds
 * the main music switch from the system accessibility settings and a stored flag, and shows or
 * hides the premium icon. Back press and onDestroy both clear the delayed handler and the settings
 * observer; each clean-up nulls its field, so running it twice is harmless.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import android.content.ComponentName
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.listeners.ActivityInsetsListener
import app.listeners.MusicClickListener
import listeners.MusicRunnable
import app.notch.ViewResetTask
import databinding.ScreenDynamicMusicBinding
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.facebook.ads.NativeAdLayout
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import edgetoedge.EdgeToEdgeHelper
import utils.WindowUtils
import observers.NotifPermissionObserver
import strings.StringUtils2
import androidx.core.view.ViewCompat
import yandex.YandexAdLoader

class MusicActivity : BaseActivity() {


    /**
     * Lazy lookups run on first access and cache the result. Reading one before setContentView in
     * onCreate would cache null, and the first method call on it would then throw.
     */
    private val lottieView by lazy { findViewById<LottieAnimationView>(R.id.iconPremium) }

    val albumBgSwitchView by lazy { findViewById<ImageView>(R.id.imgSwitchAlbumAsBg) }
    val volumeSwitchView by lazy { findViewById<ImageView>(R.id.imgSwitchVolumeAdjust) }

    private val rotatingMusicImage by lazy { findViewById<ImageView>(R.id.imgToRotateMusic) }

    private val layoutRotationOff by lazy { findViewById<LinearLayout>(R.id.layoutStyleRotationOff) }
    private val layoutRotationOn by lazy { findViewById<LinearLayout>(R.id.layoutStyleRotationOn) }

    private val tickRotationOn by lazy { findViewById<ImageView>(R.id.imgSelectRotationOn) }
    private val tickRotationOff by lazy { findViewById<ImageView>(R.id.imgSelectRotationOff) }
    /**
     * Assigned in onCreate. The other methods reach it through ?., so they do nothing rather than
     * throw if it is still null.
     */
    var binding: ScreenDynamicMusicBinding? = null


    val delayMillis: Long = 500

    val mainHandler = Handler()


    var pendingAction: Runnable? = null
    var settingsObserver: NotifPermissionObserver? = null
    var delayHandler: Handler? = null


    override fun onBackPressed() {
        // Ignore back presses within two seconds of the last recorded one
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 2000) return
        super.onBackPressed()
        // Clean-up runs after super.onBackPressed. onDestroy repeats both calls, and the second
        // round finds the fields already null.
        removeDelayedCallbacks()
        unregisterSettingsObserver()
    }

    fun startRotation() {
        try {
            // rotationBy(360f) over 6000 ms with a linear interpolator gives a constant 60 degrees
            // per second. Any exception while building or starting the animation is swallowed.
            rotatingMusicImage.animate().rotationBy(360f)?.setDuration(6000)
                ?.setInterpolator(LinearInterpolator())?.withEndAction(MusicRunnable(this, 0))?.start()
        } catch (_: Exception) {

        }
    }

    /**
     * Shows the switch as on only when three things hold: this app's accessibility service is
     * listed as enabled, d_2.C(this) is true, and isMusicEnabled is true. isMusicEnabled defaults
     * to true when it was never stored.
     */
    fun updateMusicSwitch() {
        val pref = PreferenceStore.getBoolean(applicationContext, "isMusicEnabled", true)
        val componentName = ComponentName(this, MyAccesibilityService::class.java)
        // Settings.Secure can return null when no service has ever been enabled. In that case the
        // loop is skipped and the switch shows off.
        val flat = Settings.Secure.getString(contentResolver, "enabled_accessibility_services")
        // The switch is on only when the accessibility service is enabled and the feature is turned on
        if (flat != null) {
            // The setting holds flattened component names joined by ':'. For example,
            // "pkgA/.ServiceA:pkgB/.ServiceB" yields two entries, and each is unflattened and
            // compared with this app's service.
            val splitter = TextUtils.SimpleStringSplitter(':')
            splitter.setString(flat)
            while (splitter.hasNext()) {
                // unflattenFromString returns null for a malformed entry. The null check skips
                // that entry instead of failing the loop.
                val next = ComponentName.unflattenFromString(splitter.next())
                if (next != null && next == componentName && d_2.C(this) && pref) {
                    binding?.imgSwitchMusicMain?.setImageResource(R.drawable.switch_on_new)
                    return
                }
            }
        }
        // Reached when no entry matched or one of the other two conditions was false.
        binding?.imgSwitchMusicMain?.setImageResource(R.drawable.switch_off_new)
    }

    fun removeDelayedCallbacks() {
        try {
            delayHandler?.removeCallbacks(ViewResetTask(this, 29))
            // Dropping the reference makes a later call a no-op, because ?. skips the removal.
            delayHandler = null
        } catch (_: Exception) {
        }
    }

    fun unregisterSettingsObserver() {
        try {
            // The observer is unregistered only if one was stored. Nulling it afterwards keeps a
            // second call from unregistering it again.
            settingsObserver?.let { contentResolver.unregisterContentObserver(it) }
            settingsObserver = null
        } catch (_: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScreenDynamicMusicBinding.inflate(getLayoutInflater())
        // binding was assigned on the line above, so !! cannot fail here.
        setContentView(binding!!.root)
        EdgeToEdgeHelper.enable(this)
        try {
            this.window?.let {
                try {
                    // On API 30 and up, the flags are passed as both value and mask. This turns on
                    // only the two light-bar bits and leaves other appearance bits unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        it.insetsController?.let { controller ->
                            controller.setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                        }
                    } else {
                        // Dark icons on the status and navigation bars
                        it.decorView.systemUiVisibility = it.decorView.systemUiVisibility or
                            (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    }
                } catch (_: WindowManager.BadTokenException) {
                } catch (_: NullPointerException) {
                }
            }
        } catch (_: Exception) {
        }


        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ActivityInsetsListener(15))

        try {
            // The service gets the application context, which outlives this activity.
            MyAccesibilityService.setContext(applicationContext)
        } catch (_: Exception) {
        }

        binding?.backButton?.setOnClickListener(
            MusicClickListener(
                this,
                0
            )
        )
        binding?.backButton?.let { WindowUtils.applyPressEffect(it) }
        try {
            // Yandex takes priority when enabled. Otherwise the network string is tested against
            // "google" and then "fb". An empty or unmatched value falls through to showBannerAd.
            if (AdConfig.isYandexEnabled(this)) {
                // Each as cast throws if its view is absent from the layout. The outer catch then
                // swallows the failure and no ad is shown.
                YandexAdLoader.loadNativeAd(
                    this,
                    findViewById<View>(R.id.parentYandNative) as RelativeLayout,
                    findViewById<View>(R.id.frameYandNative) as FrameLayout,
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && StringUtils2.matches(
                    AdConfig.getAdNetwork(),
                    "google",
                    false
                )
            ) {
                AdLoaderHelper.showGoogleAd(
                    this,
                    findViewById<View>(R.id.framSmall) as FrameLayout,
                    findViewById<View>(R.id.rlBanner) as RelativeLayout,
                    1,
                    true
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && StringUtils2.matches(
                    AdConfig.getAdNetwork(),
                    "fb",
                    false
                )
            ) {
                NativeAdLoader2.showFacebookAd(
                    this,
                    findViewById<View>(R.id.relFasBanner) as RelativeLayout,
                    findViewById<View>(R.id.framefbattach) as FrameLayout,
                    findViewById<View>(R.id.nativelayfbsLayout) as NativeAdLayout,
                    null,
                    null
                )
            } else {
                NativeAdLoader2.showBannerAd(
                    this,
                    findViewById<View>(R.id.rlBanner) as RelativeLayout,
                    findViewById<View>(R.id.framSmall) as FrameLayout,
                    1
                )
            }
        } catch (exception: Exception) {
        }
        lottieView.setOnClickListener(MusicClickListener(this, 1))
        MainActivity.rateresumechecker = true
        binding?.imgSwitchMusicMain?.setOnClickListener(
            MusicClickListener(
                this,
                2
            )
        )

        // The album-background and volume switches are read from AppPrefs once here. Unlike the
        // main switch, onResume does not refresh them.
        albumBgSwitchView.setImageResource(
            if (AppPrefs.isAlbumAsBgEnabled(this)) R.drawable.switch_on_new
            else R.drawable.switch_off_new
        )

        volumeSwitchView.setImageResource(
            if (AppPrefs.isVolumeAdjustEnabled(this)) R.drawable.switch_on_new
            else R.drawable.switch_off_new
        )

        // Sets the rotation-style ticks from the stored value before the two layouts get their
        // listeners.
        updateRotationTicks()
        layoutRotationOff.setOnClickListener(MusicClickListener(this, 4))
        layoutRotationOn.setOnClickListener(MusicClickListener(this, 3))
        volumeSwitchView.setOnClickListener(MusicClickListener(this, 5))
        albumBgSwitchView.setOnClickListener(MusicClickListener(this, 6))
        startRotation()

    }


    /**
     * Exactly one of the two ticks shows tick_blue and the other untick_blue, matching
     * AppPrefs.isRotationOn.
     */
    fun updateRotationTicks() {
        val isRotationOn = AppPrefs.isRotationOn(this)
        val tickOn = tickRotationOn
        val tickOff = tickRotationOff
        if (isRotationOn) {
            tickOn.setImageResource(R.drawable.tick_blue)
            tickOff.setImageResource(R.drawable.untick_blue)
        } else {
            tickOn.setImageResource(R.drawable.untick_blue)
            tickOff.setImageResource(R.drawable.tick_blue)
        }
    }

    companion object {
        /**
         * This lives in the companion, so every instance shares it. With the value 0, the
         * two-second check in onBackPressed passes once elapsedRealtime exceeds 2000 ms.
         */
        var lastBackPressTime: Long = 0
        const val INITIAL_MODE = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // The same clean-up as on back press. It may run a second time here, and then finds both
        // fields already null.
        removeDelayedCallbacks()
        unregisterSettingsObserver()
    }

    override fun onResume() {
        super.onResume()
        try {
            // The == comparison is exact and case-sensitive, so only the string "Xiaomi" takes
            // this branch. Both branches call updateMusicSwitch at once, and this one also posts
            // MusicRunnable mode 2 for 1000 ms later.
            if (Build.MANUFACTURER == "Xiaomi") {
                updateMusicSwitch()
                // Refresh again after a delay on Xiaomi devices
                Handler(Looper.getMainLooper()).postDelayed(MusicRunnable(this, 2), 1000)
            } else updateMusicSwitch()
        } catch (_: Exception) {
        }

        try {
            // Checked on every resume, so a premium state changed on another screen is reflected
            // on return: GONE for premium users, VISIBLE otherwise.
            if (AppPrefs.isPremiumUser(this)) lottieView.visibility = View.GONE
            else lottieView.visibility = View.VISIBLE
        } catch (_: Exception) {
        }
    }
}
