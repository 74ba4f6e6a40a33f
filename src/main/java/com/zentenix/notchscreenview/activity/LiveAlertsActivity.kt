/*
 * Shows a settings screen of eleven on/off image toggles and keeps each icon in step with a stored
 * boolean. onCreate sets the layout and adjusts the system bars, then draws every switch from its
 * current value. Each switch then gets a click listener that reads the value, writes its negation
 * and redraws the icon. Nine toggles go through AppPrefs, while the timer and charging-popup
 * toggles read and write PopupSettingsStore.sharedPreferences directly, which onCreate opens first
 * if it is still null. Last, one ad provider is picked from AdConfig and shown in a banner
 * container.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.UserManager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import utils.WindowUtils
import yandex.YandexAdLoader

class LiveAlertsActivity : BaseActivity() {
    private val headerLayout by lazy { findViewById<LinearLayout>(R.id.headerLayout) }

    /**
     * Each switch view is looked up once, on first access, and cached by lazy, so none may be read
     * before setContentView runs in onCreate; a lookup made earlier would cache a missing view for
     * the life of the activity.
     */
    val wifiSwitch by lazy { findViewById<ImageView>(R.id.wifiSwitch) }
    val bluetoothSwitch by lazy { findViewById<ImageView>(R.id.bluetoothSwitch) }
    val deviceStatusSwitch by lazy { findViewById<ImageView>(R.id.deviceStatusSwitch) }
    val lockScreenSwitch by lazy { findViewById<ImageView>(R.id.lockScreenSwitch) }
    val timerNotchSwitch by lazy { findViewById<ImageView>(R.id.timerNotchSwitch) }
    val chargingPopupSwitch by lazy { findViewById<ImageView>(R.id.chargingPopupSwitch) }
    val notificationSwitch by lazy { findViewById<ImageView>(R.id.notificationSwitch) }
    val musicSwitch by lazy { findViewById<ImageView>(R.id.musicSwitch) }
    val batterySwitch by lazy { findViewById<ImageView>(R.id.batterySwitch) }
    val callSwitch by lazy { findViewById<ImageView>(R.id.callSwitch) }
    val smsSwitch by lazy { findViewById<ImageView>(R.id.smsSwitch) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_alerts)
        // enableEdgeToEdge runs after setContentView so the window draws behind the system bars;
        // the padding listener below then keeps the content clear of them.
        enableEdgeToEdge()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Any exception from this window setup is swallowed, so the screen still opens with
            // the default bars.
            try {
                val window = window
                if (window != null) {
                    // On API 30 and above the navigation bar is hidden and reappears only briefly
                    // after a swipe from the edge.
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
                        // OR-ing into the current visibility keeps any flags already set and only
                        // adds the two light-bar bits.
                        @Suppress("DEPRECATION") window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or flags
                    }
                }
            } catch (e: WindowManager.BadTokenException) {
            } catch (e: NullPointerException) {
            } catch (e: Exception) {
            }
        }
        // Pads the root view by the system bar sizes at the top and bottom only; for example, a 63
        // px status bar and a 126 px navigation bar give 63 px top and 126 px bottom padding. The
        // insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }

        // Tapping the header acts as the back action, and WindowUtils.setupInsets then applies its
        // own inset handling to that same view.
        headerLayout.setOnClickListener { onBackPressed() }
        WindowUtils.setupInsets(headerLayout)

        // Sets the shared MainActivity.rateresumechecker flag each time this screen is created.
        MainActivity.rateresumechecker = true

        try {
            // Passes the application context, not this activity, to MyAccesibilityService, and
            // ignores any failure so the screen still loads.
            MyAccesibilityService.setContext(applicationContext)
        } catch (e: Exception) {
        }

        // Each icon is switch_on_new when the stored value is true and switch_off_new otherwise;
        // every click listener below repeats this same mapping.
        wifiSwitch.setImageResource(if (AppPrefs.isMapNavigationEnabled(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        bluetoothSwitch.setImageResource(if (AppPrefs.isScreenRecorderEnabled(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        deviceStatusSwitch.setImageResource(if (AppPrefs.isAlarmNotch(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        lockScreenSwitch.setImageResource(if (AppPrefs.isStopwatchNotch(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)

        // Open the time preferences once, using device-protected storage while the user is still locked
        try {
            // The store is opened only if nothing set it earlier. If the user manager is
            // unavailable or reports the user still locked, the device-protected context is used,
            // and a null from that leaves the store null. Mode 0 is Context.MODE_PRIVATE.
            if (PopupSettingsStore.sharedPreferences == null) {
                val userManager = getSystemService(Context.USER_SERVICE) as UserManager?
                PopupSettingsStore.sharedPreferences =
                    if (userManager != null && userManager.isUserUnlocked) {
                        getSharedPreferences("time_pref_key", 0)
                    } else {
                        createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", 0)
                    }
            }
        } catch (e: Exception) {
        }
        // If the store is still null or the read throws, the value falls back to true, so the
        // timer switch first shows on.
        val timerNotch = try {
            PopupSettingsStore.sharedPreferences?.getBoolean("key_timer_notch", true) ?: true
        } catch (e: Exception) {
            true
        }
        timerNotchSwitch.setImageResource(if (timerNotch) R.drawable.switch_on_new else R.drawable.switch_off_new)

        try {
            // This repeats the open step. When the first attempt has already set the store, the
            // null check skips it, so it only runs again while the store is still null.
            if (PopupSettingsStore.sharedPreferences == null) {
                val userManager = getSystemService(Context.USER_SERVICE) as UserManager?
                PopupSettingsStore.sharedPreferences =
                    if (userManager != null && userManager.isUserUnlocked) {
                        getSharedPreferences("time_pref_key", 0)
                    } else {
                        createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", 0)
                    }
            }
        } catch (e: Exception) {
        }
        // Same fallback as the timer value: a null store or an exception gives true.
        val chargingConnect = try {
            PopupSettingsStore.sharedPreferences?.getBoolean("key_charging_connect_popup", true) ?: true
        } catch (e: Exception) {
            true
        }
        chargingPopupSwitch.setImageResource(if (chargingConnect) R.drawable.switch_on_new else R.drawable.switch_off_new)

        notificationSwitch.setImageResource(if (AppPrefs.isLowBatteryEnabled(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        musicSwitch.setImageResource(if (AppPrefs.isFlashlightEnabled(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        batterySwitch.setImageResource(if (AppPrefs.isSilentAlertEnabled(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        callSwitch.setImageResource(if (AppPrefs.isVibrateAlertEnabled(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        smsSwitch.setImageResource(if (AppPrefs.isRingAlertEnabled(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)

        // Each listener reads the current stored value rather than the icon, negates it, saves it
        // and redraws, so the icon follows storage even if the value changed elsewhere while this
        // screen was open.
        wifiSwitch.setOnClickListener {
            val newState = !AppPrefs.isMapNavigationEnabled(this)
            AppPrefs.setMapNavigationEnabled(this, newState)
            wifiSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        bluetoothSwitch.setOnClickListener {
            val newState = !AppPrefs.isScreenRecorderEnabled(this)
            AppPrefs.setScreenRecorderEnabled(this, newState)
            bluetoothSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        deviceStatusSwitch.setOnClickListener {
            val newState = !AppPrefs.isAlarmNotch(this)
            AppPrefs.setAlarmNotch(this, newState)
            deviceStatusSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        lockScreenSwitch.setOnClickListener {
            val newState = !AppPrefs.isStopwatchNotch(this)
            AppPrefs.setStopwatchNotch(this, newState)
            lockScreenSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        timerNotchSwitch.setOnClickListener {
            // With a null store the read falls back to true, so newState is false. The safe calls
            // then skip the edit, yet the icon still switches to off.
            val newState = !(PopupSettingsStore.sharedPreferences?.getBoolean("key_timer_notch", true) ?: true)
            PopupSettingsStore.sharedPreferences?.edit()?.putBoolean("key_timer_notch", newState)?.apply()
            timerNotchSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        chargingPopupSwitch.setOnClickListener {
            // Same pattern as the timer toggle, keyed on key_charging_connect_popup with a default
            // of true.
            val newState = !(PopupSettingsStore.sharedPreferences?.getBoolean("key_charging_connect_popup", true) ?: true)
            PopupSettingsStore.sharedPreferences?.edit()?.putBoolean("key_charging_connect_popup", newState)?.apply()
            chargingPopupSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        notificationSwitch.setOnClickListener {
            val newState = !AppPrefs.isLowBatteryEnabled(this)
            AppPrefs.setLowBatteryEnabled(this, newState)
            notificationSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        musicSwitch.setOnClickListener {
            val newState = !AppPrefs.isFlashlightEnabled(this)
            AppPrefs.setFlashlightEnabled(this, newState)
            musicSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        batterySwitch.setOnClickListener {
            val newState = !AppPrefs.isSilentAlertEnabled(this)
            AppPrefs.setSilentAlertEnabled(this, newState)
            batterySwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        callSwitch.setOnClickListener {
            val newState = !AppPrefs.isVibrateAlertEnabled(this)
            AppPrefs.setVibrateAlertEnabled(this, newState)
            callSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }
        smsSwitch.setOnClickListener {
            val newState = !AppPrefs.isRingAlertEnabled(this)
            AppPrefs.setRingAlertEnabled(this, newState)
            smsSwitch.setImageResource(if (newState) R.drawable.switch_on_new else R.drawable.switch_off_new)
        }

        // Any exception during ad selection is swallowed, so ad problems do not stop onCreate from
        // completing.
        try {
            val myAppLWP = MyAppIsland.instance

            // Providers are tried in order. Yandex wins whenever AdConfig.isYandexAd is true,
            // whatever the network string; next comes a network name starting with "google", then
            // one starting with "fb". A null or empty name, or any other prefix such as "unity",
            // falls through to the default banner.
            if (AdConfig.isYandexAd(this)) {
                YandexAdLoader.showBanner(
                    this,
                    findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative),
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.adNetwork()) &&
                AdConfig.adNetwork()!!.startsWith("google")
            ) {
                AdLoaderHelper.showBannerAd(
                    this, findViewById(R.id.framSmall), findViewById<RelativeLayout?>(R.id.rlBanner),
                    1,
                    true
                )
            } else if (!TextUtils.isEmpty(AdConfig.adNetwork()) &&
                AdConfig.adNetwork()!!.startsWith("fb")
            ) {
                NativeAdLoader2.showFacebookAd(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout),
                    null,
                    null
                )
            } else {
                // The default banner uses the same rlBanner and framSmall containers as the Google
                // path, passed in the opposite argument order.
                NativeAdLoader2.showDefaultBanner(
                    this, findViewById<RelativeLayout?>(R.id.rlBanner), findViewById<FrameLayout?>(R.id.framSmall),
                    1
                )
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        const val REQUEST_CODE = 0
    }
}
