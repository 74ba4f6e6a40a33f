/*
 * Builds a settings screen for the notch: it styles the system bars, loads one native ad chosen by
 * the configured network, and shows a dozen on/off toggles, a three-way choice for the small
 * notch's right icon and an auto-hide duration slider. Each toggle's start state is read from
 * AppPrefs and passed to f_2.h0. A tap goes through setImage, which maps the tapped view to its
 * preference key, flips the value and stores it. The icon choice lives in the shared
 * PopupSettingsStore.permissionPrefs, which is opened on first need. The slider stores
 * milliseconds when released, and the rows open TimerActivity or DisplayActivity.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.UserManager
import android.support.v4.media.session.f_2
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.facebook.ads.NativeAdLayout
import edgetoedge.enableEdgeToEdge
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import utils.WindowUtils
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import androidx.core.view.ViewCompat
import yandex.YandexAdLoader

class OtherNotchSettingsActivity : AppCompatActivity() {
    private var lastTimestamp: Long = 0

    /**
     * All views are looked up lazily, so none may be touched before setContentView in onCreate;
     * the first access happens after it.
     */
    private val timerRow by lazy { findViewById<LinearLayout>(R.id.timerRow) }
    private val autoStartIcon: ImageView by lazy { findViewById(R.id.autoStartIcon) }
    private val shortcutIcon: ImageView by lazy { findViewById(R.id.shortcutIcon) }
    private val shareIcon: ImageView by lazy { findViewById(R.id.shareIcon) }
    private val rateIcon: ImageView by lazy { findViewById(R.id.rateIcon) }
    private val feedbackIcon: ImageView by lazy { findViewById(R.id.feedbackIcon) }
    private val privacyIcon: ImageView by lazy { findViewById(R.id.privacyIcon) }
    private val moreAppsIcon: ImageView by lazy { findViewById(R.id.moreAppsIcon) }
    private val themeIcon: ImageView by lazy { findViewById(R.id.themeIcon) }
    private val helpIcon: ImageView by lazy { findViewById(R.id.helpIcon) }
    private val backIcon: ImageView by lazy { findViewById(R.id.backIcon) }
    private val lockIcon: ImageView by lazy { findViewById(R.id.lockIcon) }
    private val layoutIcon: ImageView by lazy { findViewById(R.id.layoutIcon) }
    private val radioDefault: RadioButton by lazy { findViewById(R.id.radioDefault) }
    private val radioTwo: RadioButton by lazy { findViewById(R.id.radioTwo) }
    private val radioThree: RadioButton by lazy { findViewById(R.id.radioThree) }
    private val sizeRow by lazy { findViewById<LinearLayout>(R.id.sizeRow) }
    private val colorRow by lazy { findViewById<LinearLayout>(R.id.colorRow) }
    private val positionRow by lazy { findViewById<LinearLayout>(R.id.positionRow) }

    private val defaultLabel by lazy { findViewById<TextView>(R.id.defaultLabel) }
    private val iconTwo by lazy { findViewById<ImageView>(R.id.iconTwo) }

    private val durationSeekBar by lazy { findViewById<SeekBar>(R.id.durationSeekBar) }
    val durationLabel by lazy { findViewById<TextView>(R.id.durationLabel) }

    /**
     * Seconds, in ascending order, 19 entries; a seekbar progress value is used directly as an
     * index here, so index 9 is 300 seconds.
     */
    val durationOptions = listOf(
        1, 2, 5, 10, 15, 20, 30,
        60,          // 1 minute
        120,         // 2 minutes
        300,         // 5 minutes
        600,         // 10 minutes
        900,         // 15 minutes
        1800,        // 30 minutes
        2700,        // 45 minutes
        3600,        // 1 hour (60 * 60)
        7200,        // 2 hours
        14400,       // 4 hours
        21600,       // 6 hours
        28800,       // 8 hours
        43200,       // 12 hours
        64800,       // 18 hours
        86400        // 24 hours
    )

    /**
     * Picks the largest unit the value reaches and divides with integer division, so 45 gives "45
     * seconds", 2700 gives "45 minutes", 5400 gives "1 hour" and 7200 gives "2 hours".
     */
    fun formatDuration(seconds: Int): String = when {
        seconds < 60 -> "$seconds seconds"
        seconds < 3600 -> "${seconds / 60} minutes"
        else -> "${seconds / 3600} hour${if (seconds / 3600 > 1) "s" else ""}"
    }

    /** Reads a boolean setting of this screen, [default] when it was never stored. */
    fun checkAndGetValue(key: String, default: Boolean): Boolean = AppPrefs.getBoolean(this, key, default)

    companion object {
        const val REQUEST_CODE = 0
        const val HIDE_NOTCH_AS_CHARGING = "key_hide_notch_as_charging"
        const val DISABLE_ISLAND_SCREEN_OFF = "key_disable_island_screen_off"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_notch_settings)

        enableEdgeToEdge(this)

        try {
            val window = window
            if (window != null) {
                // Android 11 and up use WindowInsetsController; passing the same flags as value
                // and mask turns on light status and navigation bars and leaves other appearance
                // bits alone.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    val insetsController = window.insetsController
                    if (insetsController != null) {
                        insetsController.setSystemBarsAppearance(
                            android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or
                                    android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or
                                    android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    }
                } else {
                    // Below Android 11
                    @Suppress("DEPRECATION")
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                        // OR-ing into the current flags keeps any visibility bits already set
                        // while asking for dark bar icons.
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            }
        } catch (e: WindowManager.BadTokenException) {
        } catch (e: NullPointerException) {
        } catch (e: Exception) {
        }

        val rootView = findViewById<View>(R.id.main)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            insets
        }

        MainActivity.rateresumechecker = true
        timerRow.setOnClickListener { startActivity(Intent(this, TimerActivity::class.java)) }
        WindowUtils.applyPressEffect(timerRow)
        try {
            // Passing the application context rather than the activity keeps the service from
            // being handed this screen; a failure here is ignored so the screen still opens.
            MyAccesibilityService.setContext(applicationContext)
        } catch (e: Exception) {
        }
        try {
            var myApp = MyAppIsland.instance
            // Yandex is checked first; otherwise the network string decides, with "google" tested
            // before "fb", and anything else, including an empty or null string, falls to the
            // banner-style native loader.
            if (AdConfig.isYandexEnabled(this)) {
                var lvad = findViewById<RelativeLayout>(R.id.parentYandNative)
                var larr = findViewById<FrameLayout>(R.id.frameYandNative)
                YandexAdLoader.loadNative(this, lvad, larr, false)
            } else if (!TextUtils.isEmpty(AdConfig.adNetwork()) && AdConfig.adNetwork()!!.contains("google")) {
                val lnat = findViewById<FrameLayout>(R.id.framSmall)
                val lad = findViewById<RelativeLayout>(R.id.rlBanner)
                AdLoaderHelper.loadNative(this, lnat, lad, 1, false)
            } else if (!TextUtils.isEmpty(AdConfig.adNetwork()) && AdConfig.adNetwork()!!.contains("fb")) {
                // check if fb
                var lvad = findViewById<RelativeLayout>(R.id.relFasBanner)
                var larr = findViewById<FrameLayout>(R.id.framefbattach)
                var facebook = findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                NativeAdLoader2.loadFacebookNative(this, lvad, larr, facebook, null, null)
            } else {
                val lnat = findViewById<RelativeLayout>(R.id.rlBanner)
                val lad = findViewById<FrameLayout>(R.id.framSmall)
                NativeAdLoader2.loadBannerNative(this, lnat, lad, 1)
            }

        } catch (e: Exception) {

        }
        // Each pair is a view and the setting it shows; the view names do not describe the
        // settings, so the key each view flips is the mapping in setImage.
        f_2.h0(autoStartIcon, AppPrefs.isMultipleNotch(this))
        f_2.h0(shortcutIcon, AppPrefs.isAutoSmallNotchExpand(this))
        f_2.h0(shareIcon, AppPrefs.isShowNotchInLandscape(this))
        f_2.h0(rateIcon, AppPrefs.isHideInLockscreen(this))
        f_2.h0(feedbackIcon, AppPrefs.isShowWhenDnd(this))
        f_2.h0(moreAppsIcon, AppPrefs.isPlayClearallSound(this))
        f_2.h0(themeIcon, AppPrefs.isAllowNotifInLock(this))
        f_2.h0(helpIcon, AppPrefs.isAllowSmallNotifInLock(this))
        f_2.h0(backIcon, AppPrefs.isAllowClickNotifInLock(this))
        f_2.h0(lockIcon, AppPrefs.isAutoHideAtUnused(this))
        f_2.h0(layoutIcon, AppPrefs.isClickableWhileAutoHide(this))
        f_2.h0(privacyIcon, AppPrefs.isVibrateOnTouch(this))


        // The preferences are opened once and shared; before the user unlocks the device,
        // credential storage is unavailable, so device-protected storage is used instead, which
        // holds a separate file of the same name.
        if (PopupSettingsStore.permissionPrefs == null) {
            try {
                val um = getSystemService(USER_SERVICE) as UserManager?
                val sp = if (um != null && um.isUserUnlocked) {
                    getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                } else {
                    val deviceCtx = createDeviceProtectedStorageContext()
                    deviceCtx?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                }

                // If opening throws, this stays null; the icon read below then falls back to 1 and
                // tapped choices are not saved.
                PopupSettingsStore.permissionPrefs = sp
            } catch (e: Exception) {

            }

        }

        // A missing file, a missing key or a failed read all give 1, the default choice.
        val icon: Int = try {
            PopupSettingsStore.permissionPrefs?.getInt("key_small_notch_right_icon", 1) ?: 1
        } catch (e: Exception) {
            1
        }

        // Any stored value other than 2 or 3 is shown as the default choice, and only choice 2
        // shows iconTwo.
        when (icon) {
            2 -> {
                radioDefault.isChecked = false
                radioTwo.isChecked = true
                radioThree.isChecked = false
                defaultLabel.visibility = View.GONE
                iconTwo.visibility = View.VISIBLE

            }

            3 -> {
                radioDefault.isChecked = false
                radioTwo.isChecked = false
                radioThree.isChecked = true
                defaultLabel.visibility = View.GONE
                iconTwo.visibility = View.GONE
            }

            else -> {
                radioDefault.isChecked = true
                radioTwo.isChecked = false
                radioThree.isChecked = false
                defaultLabel.visibility = View.VISIBLE
                iconTwo.visibility = View.GONE
            }
        }
        // A tapped choice is stored as the 1, 2 or 3 read above, and shows its label or icon.
        listOf(radioDefault, radioTwo, radioThree).forEachIndexed { index, radio ->
            radio.setOnClickListener {
                // The list position 0, 1 or 2 is saved as 1, 2 or 3, matching the values read
                // above.
                PopupSettingsStore.permissionPrefs?.edit()?.putInt("key_small_notch_right_icon", index + 1)?.apply()
                defaultLabel.visibility = if (index == 0) View.VISIBLE else View.GONE
                iconTwo.visibility = if (index == 1) View.VISIBLE else View.GONE
            }
        }

        autoStartIcon.setOnClickListener {
            setImage(this, autoStartIcon)

        }
        shortcutIcon.setOnClickListener {
            setImage(this, shortcutIcon)

        }
        privacyIcon.setOnClickListener {
            setImage(this, privacyIcon)
        }

        shareIcon.setOnClickListener {
            setImage(this, shareIcon)
        }
        rateIcon.setOnClickListener {
            setImage(this, rateIcon)
        }
        feedbackIcon.setOnClickListener {
            setImage(this, feedbackIcon)
        }
        helpIcon.setOnClickListener {
            setImage(this, helpIcon)
        }
        themeIcon.setOnClickListener {
            setImage(this, themeIcon)
        }
        moreAppsIcon.setOnClickListener {
            setImage(this, moreAppsIcon)
        }
        backIcon.setOnClickListener {
            setImage(this, backIcon)
        }
        layoutIcon.setOnClickListener {
            setImage(this, layoutIcon)
        }
        lockIcon.setOnClickListener {
            setImage(this, lockIcon)
        }

        // With 19 options the slider runs 0 to 18, so every progress value is a valid index.
        durationSeekBar.max = durationOptions.size - 1

        // Stored in milliseconds; this var is also captured by the listener below as the value
        // waiting to be saved.
        var currentDurationMs = AppPrefs.getAutoHideAfter(this)
        // For example 300000 ms becomes 300 seconds.
        val currentSeconds = (currentDurationMs / 1000).toInt()

        // indexOf returns -1 when the stored seconds are not one of the options, and the slider
        // and label then show index 0, 1 second, while currentDurationMs keeps the stored value
        // until the user drags.
        val index = durationOptions.indexOf(currentSeconds).takeIf { it >= 0 } ?: 0
        durationSeekBar.progress = index
        durationLabel.text = formatDuration(durationOptions[index])
        durationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // The label follows every change, but only a user drag updates the value waiting to be
            // saved.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val seconds = durationOptions[progress]
                durationLabel.text = formatDuration(seconds)

                if (fromUser) {
                    currentDurationMs = seconds * 1000L
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Saving on release writes once per drag rather than at every step; a touch without a
            // drag writes back the value read at start.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                AppPrefs.setAutoHideAfter(this@OtherNotchSettingsActivity, currentDurationMs)
            }
        })
        // Each row opens the same display screen with a different section extra.
        sizeRow.setOnClickListener {
            openNotchAppearanceActivity("open_size")
        }
        colorRow.setOnClickListener {
            openNotchAppearanceActivity("open_color")

        }
        positionRow.setOnClickListener {
            openNotchAppearanceActivity("open_position")
        }

    }

    /** Flips the setting shown by [icon] and redraws its switch. */
    private fun setImage(activity: OtherNotchSettingsActivity, icon: ImageView) {
        // The tapped view is matched against each field; an unknown view returns before anything
        // is read or written.
        val (key, default) = when (icon) {
            autoStartIcon -> "key_multiple_notch" to true
            shortcutIcon -> "key_auto_small_notch_expand" to true
            shareIcon -> "key_show_notch_in_landscape" to false
            rateIcon -> "key_hide_in_lockscreen" to false
            feedbackIcon -> "key_show_when_dnd" to false
            moreAppsIcon -> "key_play_clearall_sound" to false
            themeIcon -> "key_allow_notif_in_lock" to false
            helpIcon -> "key_allow_small_notif_in_lock" to false
            backIcon -> "key_allow_click_notif_in_lock" to false
            lockIcon -> "key_auto_hide_at_unused" to false
            layoutIcon -> "key_clickable_while_auto_hide" to false
            privacyIcon -> "key_vibrate_on_touch" to false
            else -> return
        }
        // The stored value is read with this key's default and negated, so for key_multiple_notch,
        // never stored, the default true is read and false is saved.
        val enabled = !AppPrefs.getBoolean(activity, key, default)
        AppPrefs.putBoolean(activity, key, enabled)
        // The new value is passed to f_2.h0 together with the tapped view, as at screen start.
        f_2.h0(icon, enabled)
    }

    /** Opens the display settings scrolled to the section named by [section]. */
    private fun openNotchAppearanceActivity(section: String) {
        // The extra's name is the section and its value is true, so "open_color" arrives as
        // open_color=true.
        startActivity(Intent(this, DisplayActivity::class.java).putExtra(section, true))
    }
}
