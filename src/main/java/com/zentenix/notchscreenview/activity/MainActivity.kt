package com.zentenix.notchscreenview.activity

import ads.RewardedAdManager
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import app.listeners.ActivityInsetsListener
import app.listeners.AppListContinuation
import app.listeners.MainRewardCallback
import app.listeners.PermissionPollTask
import app.listeners.RewardAdListenerImpl
import app.listeners.runMainActivityCoroutine
import com.willy.ratingbar.ScaleRatingBar
import com.zentenix.notchscreenview.Models.AppsModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService
import config.AdConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Main screen: the island switch, a banner while permissions are missing, and one row per
 * settings screen. Back opens the exit screen. Returning from a settings screen may ask for a
 * rating once per launch; permissions granted in system settings are polled and bring this
 * screen back with a success dialog.
 */
class MainActivity : AppCompatActivity() {

    @JvmField var tv_hideapp_count: TextView? = null
    @JvmField var tv_hideapp_app: MyLanguageTextView? = null
    private var islandSwitch: ImageView? = null
    private var permissionBanner: RelativeLayout? = null

    /** Set by the reward callbacks when the rewarded ad granted its reward. */
    @JvmField var isrewardGrant: Boolean = false

    // Polling of the permissions granted in system settings (see PermissionPollTask).
    @JvmField var pollingAccebHandler: Handler? = null
    @JvmField var pollingAccebRunnable: Runnable? = null
    @JvmField var pollingInterval: Long = 1000L
    @JvmField var pollingLockHandler: Handler? = null
    @JvmField var pollingLockRunnable: Runnable? = null
    @JvmField var pollingLockInterval: Long = 1000L
    @JvmField var pollingOverHandler: Handler? = null
    @JvmField var pollingOverRunnable: Runnable? = null
    @JvmField var pollingOverInterval: Long = 1000L

    private var successDialog: AlertDialog? = null
    private var dialog1: Dialog? = null
    private var alreadyRatedClicked = false

    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            ActivityInsetsListener(13).onActivityResult(granted)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        try {
            enableEdgeToEdge()
        } catch (ignored: Throwable) {
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ActivityInsetsListener(13))
        try {
            MyAccesibilityService.setContext(applicationContext)
        } catch (ignored: Exception) {
        }

        tv_hideapp_count = findViewById(R.id.tv_hideapp_count)
        tv_hideapp_app = findViewById(R.id.tv_hideapp_app)
        islandSwitch = findViewById(R.id.homeIslandSwitch)
        permissionBanner = findViewById(R.id.homePermissionBanner)

        val premiumIcon = findViewById<ImageView>(R.id.homePremiumIcon)
        premiumIcon.setOnClickListener { onPremiumClick(this, "Home", "PremiumIconClick", it) }
        premiumIcon.visibility = if (AppPrefs.isPremium(this)) View.GONE else View.VISIBLE

        permissionBanner?.let { banner -> banner.setOnClickListener { handleLayoutClick(this, banner, it) } }
        findViewById<View>(R.id.homeIslandSwitchRow).setOnClickListener { onIslandSwitchClick() }

        val highlight = findViewById<View>(R.id.homeHighlight)
        if (!PreferenceStore.getBoolean(this, KEY_HIGHLIGHT_SHOWN, false)) {
            highlight.visibility = View.VISIBLE
        }
        highlight.setOnClickListener { onHighlightTap236(this, it) }

        openOnClick(R.id.homeNotification, "NotificationActivity", "NotificationClick")
        openOnClick(R.id.homeMusic, "MusicActivity", "MusicClick")
        openOnClick(R.id.homeLiveAlerts, "LiveAlertsActivity", "LiveAlertsClick")
        openOnClick(R.id.homeDisplay, "DisplayActivity", "DisplayClick")
        openOnClick(R.id.homeAnimator, "AnimatorActivity", "AnimatorClick")
        openOnClick(R.id.homeWaveTheme, "WaveThemeActivity", "WaveThemeClick")
        openOnClick(R.id.homeQuickSettings, "QuickSettingsActivity", "QuickSettingsClick")
        openOnClick(R.id.homeHideNotch, "HideNotchAppActivity", "HideNotchClick")
        openOnClick(R.id.homeAppShortcuts, "AppShortcutActivity", "AppShortcutsClick")
        openOnClick(R.id.homeBluetooth, "BluetoothActivity", "BluetoothClick")
        openOnClick(R.id.homeWeather, "WeatherActivity", "WeatherClick")
        openOnClick(R.id.homeTextSettings, "TextSettingsActivity", "TextSettingsClick")
        openOnClick(R.id.homeOtherSettings, "OtherNotchSettingsActivity", "OtherSettingsClick")
        openOnClick(R.id.homeAppColor, "NotchByAppColorActivity", "AppColorClick")
        openOnClick(R.id.homeLanguage, "LanguageActivity", "LanguageClick")
        findViewById<View>(R.id.homeHelp).setOnClickListener { handleActivityClick(this, this, it) }
        findViewById<View>(R.id.homeRate).setOnClickListener {
            AdConfig.logEvent(this, "Home", "RateClick")
            showRateDialog()
        }

        lifecycleScope.launch { runMainActivityCoroutine(0, 0) }
        lifecycleScope.launch(Dispatchers.IO) { runMainActivityCoroutine(1, 0) }

        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            try {
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            } catch (ignored: Exception) {
            }
        }
        handlePermissionReturn()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handlePermissionReturn()
    }

    override fun onResume() {
        super.onResume()
        refreshState()
        // The hidden-app count may have changed in an inner screen.
        isInnerScreenOpened = false
        lifecycleScope.launch { runMainActivityCoroutine(4, 0) }
        // Settings screens set rateresumechecker; back on this screen the rating is asked once.
        if (rateresumechecker && !rateOnceChecker && !alreadyRatedClicked) {
            rateresumechecker = false
            rateOnceChecker = true
            showRateDialog()
        }
    }

    override fun onDestroy() {
        removeAccebObserver()
        removeLockObserver()
        removeOverObserver()
        try {
            successDialog?.dismiss()
            dialog1?.dismiss()
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        startActivity(Intent(this, MSD_ExitingActivity::class.java))
    }

    /**
     * Each row opens its settings screen by class name, so this screen does not need every
     * settings screen at build time; a screen that is not there is skipped (startActivitySafely).
     */
    private fun openOnClick(id: Int, screen: String, event: String) {
        findViewById<View>(id).setOnClickListener {
            AdConfig.logEvent(this, "Home", event)
            openedFromMain = true
            launchedFromMain = true
            // the wave theme screen reads the theme it edits from its extras (1: the first theme)
            val intent = screenIntent(this@MainActivity, screen).apply { if (screen == "WaveThemeActivity") putExtra("themeType", 1) }
            with(PopupSettingsStore) { startActivitySafely(intent) }
        }
    }

    private fun allPermissionsGranted(): Boolean =
        PopupSettingsStore.isAccessibilityServiceEnabled(this) && Settings.canDrawOverlays(this)

    /** Shows the switch and the permission banner for the current state. */
    private fun refreshState() {
        val granted = allPermissionsGranted()
        permissionBanner?.visibility = if (granted) View.GONE else View.VISIBLE
        val enabled = granted && PreferenceStore.getBoolean(applicationContext, "isIslandEnabled", false)
        islandSwitch?.setImageResource(if (enabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    /**
     * The island is switched on only with both permissions; the first missing one is asked in
     * system settings and polled until granted.
     */
    private fun onIslandSwitchClick() {
        AdConfig.logEvent(this, "Home", "IslandSwitchClick")
        when {
            !Settings.canDrawOverlays(this) -> requestOverlayPermission()
            !PopupSettingsStore.isAccessibilityServiceEnabled(this) -> requestAccessibilityPermission()
            // Xiaomi devices also need "show on lock screen" for the island over the lock screen.
            Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) &&
                PreferenceStore.getInt(this, 0, "initialized_hintView") != 1 &&
                !MyUtils.isShowOnLockScreenPermissionEnable(this) -> requestLockScreenPermission()
            else -> {
                val enabled = PreferenceStore.getBoolean(applicationContext, "isIslandEnabled", false)
                PreferenceStore.putBoolean(applicationContext, "isIslandEnabled", !enabled)
                refreshState()
            }
        }
    }

    private fun requestAccessibilityPermission() {
        rateresumechecker = false
        try {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        } catch (e: ActivityNotFoundException) {
            return
        }
        removeAccebObserver()
        pollingAccebHandler = Handler(Looper.getMainLooper())
        pollingAccebRunnable = PermissionPollTask(this, 0)
        pollingAccebHandler!!.postDelayed(pollingAccebRunnable!!, pollingInterval)
    }

    /** Lock-screen display permission (MIUI "show on lock screen"), asked in the app's settings. */
    private fun requestLockScreenPermission() {
        rateresumechecker = false
        try {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
        } catch (e: ActivityNotFoundException) {
            return
        }
        removeLockObserver()
        pollingLockHandler = Handler(Looper.getMainLooper())
        pollingLockRunnable = PermissionPollTask(this, 1)
        pollingLockHandler!!.postDelayed(pollingLockRunnable!!, pollingLockInterval)
    }

    private fun requestOverlayPermission() {
        rateresumechecker = false
        try {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        } catch (e: ActivityNotFoundException) {
            return
        }
        removeOverObserver()
        pollingOverHandler = Handler(Looper.getMainLooper())
        pollingOverRunnable = PermissionPollTask(this, 2)
        pollingOverHandler!!.postDelayed(pollingOverRunnable!!, pollingOverInterval)
    }

    fun removeAccebObserver() {
        pollingAccebRunnable?.let { pollingAccebHandler?.removeCallbacks(it) }
        pollingAccebRunnable = null
        pollingAccebHandler = null
    }

    fun removeLockObserver() {
        pollingLockRunnable?.let { pollingLockHandler?.removeCallbacks(it) }
        pollingLockRunnable = null
        pollingLockHandler = null
    }

    fun removeOverObserver() {
        pollingOverRunnable?.let { pollingOverHandler?.removeCallbacks(it) }
        pollingOverRunnable = null
        pollingOverHandler = null
    }

    /**
     * A poll that saw the permission granted stamps backchecker and brings this screen back; the
     * success dialog follows shortly after (PermissionPollTask's other mode).
     */
    private fun handlePermissionReturn() {
        if (backchecker != 0L && SystemClock.elapsedRealtime() - backchecker < 3000L) {
            backchecker = 0L
            refreshState()
            if (allPermissionsGranted()) {
                PreferenceStore.putBoolean(applicationContext, "isIslandEnabled", true)
                refreshState()
                Handler(Looper.getMainLooper()).postDelayed(PermissionPollTask(this, 3), 400L)
            } else if (!Settings.canDrawOverlays(this)) {
                requestOverlayPermission()
            } else {
                requestAccessibilityPermission()
            }
        }
    }

    /** Success dialog after a permission was granted; [message] replaces the default text. */
    fun showSuccessDialog(message: String?, mode: Int) {
        if (isFinishing) return
        try {
            successDialog?.dismiss()
            val dialog = AlertDialog.Builder(this)
                .setMessage(message ?: getString(R.string.home_all_set))
                .setPositiveButton(R.string.home_ok, null)
                .create()
            successDialog = dialog
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener { handleDialogClick(dialog, this, it) }
            }
            AdConfig.logEvent(this, "Home", "PermissionSuccessDialog_$mode")
            dialog.show()
        } catch (ignored: Exception) {
        }
    }

    // ---- Hidden-app count ----

    /** Counts the installed launcher apps whose notch is hidden; also fills listTotalApps. */
    private fun countHiddenApps(): Int {
        val pm = packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val apps = ArrayList<AppsModel>()
        var count = 0
        val seen = HashSet<String>()
        for (info in pm.queryIntentActivities(launcher, 0)) {
            val pkg = info.activityInfo?.packageName ?: continue
            if (pkg == packageName || !seen.add(pkg)) continue
            apps.add(AppsModel(pkg, info.loadLabel(pm).toString(), null))
            if (PreferenceStore.getBoolean(applicationContext, "hidenotch_$pkg", false)) count++
        }
        listTotalApps = apps
        return count
    }

    suspend fun processAppListInBackground(): Any? = countHiddenApps()

    /** Resumption entry of [AppListContinuation]; the count needs no suspension. */
    internal fun processAppListInBackground(continuation: AppListContinuation): Any? {
        continuation.mainActivity = this
        continuation.packageManager = packageManager
        return countHiddenApps()
    }

    // ---- Rewarded free trial ----

    /** Offers one day of premium for a rewarded ad. */
    fun showWatchAdDialog(mode: Int) {
        isrewardGrant = false
        RewardedAdManager.showAd(
            this,
            if (mode == 0) MainRewardCallback(this, 0) else RewardAdListenerImpl(this, 1),
            SplashActivity.adUnitId6
        )
    }

    fun showActivateFreeTrialDialog() {
        if (isFinishing) return
        try {
            AlertDialog.Builder(this)
                .setTitle(R.string.home_free_trial_title)
                .setMessage(R.string.home_free_trial_message)
                .setPositiveButton(R.string.home_ok, null)
                .show()
        } catch (ignored: Exception) {
        }
    }

    fun showRewardFailedDialog() {
        if (isFinishing) return
        try {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_reward_load_failed)
            dialog.setCancelable(true)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes = dialog.window?.attributes?.apply { gravity = Gravity.CENTER }
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.82f)
            dialog.findViewById<View>(R.id.imgCloseDialog)?.setOnClickListener { dialog.dismiss() }
            dialog.findViewById<View>(R.id.btnDialogRetry)?.setOnClickListener {
                dialog.dismiss()
                showWatchAdDialog(1)
            }
            dialog.show()
        } catch (ignored: Exception) {
        }
    }

    // ---- Rating ----

    /**
     * The rating dialog (dialog1): rate now goes to the store for 4 stars or more and to feedback
     * below that; skip and the close icon dismiss it. The stars pulse once it is up.
     */
    private fun showRateDialog() {
        if (isFinishing) return
        try {
            dialog1?.takeIf { it.isShowing }?.dismiss()
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_rate_app)
            dialog.setCancelable(false)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes = dialog.window?.attributes?.apply { gravity = Gravity.CENTER }
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.82f)
            dialog1 = dialog
            val ratingBar = dialog.findViewById<ScaleRatingBar>(R.id.scaleRateBar)
            dialog.findViewById<View>(R.id.buttonRateNowPop)?.setOnClickListener { invoke(ratingBar, this, this, it) }
            dialog.findViewById<View>(R.id.buttonSkipRatePop)?.setOnClickListener { dialog.dismiss() }
            dialog.findViewById<View>(R.id.dismissRatePop)?.setOnClickListener { dialog.dismiss() }
            Handler(Looper.getMainLooper()).postDelayed({ onPostDelayedTask218(ratingBar, this) }, 600L)
            dialog.show()
        } catch (ignored: Exception) {
        }
    }

    fun setAlreadyRatedClicked(clicked: Boolean) {
        alreadyRatedClicked = clicked
    }

    fun getDialog1(): Dialog? = dialog1

    /** Opens the store page of [appPackageName], in the browser when no store app is there. */
    fun gotoRating(appPackageName: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (e: ActivityNotFoundException) {
            try {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
                )
            } catch (ignored: Exception) {
            }
        }
    }

    companion object {
        private const val KEY_HIGHLIGHT_SHOWN = "home_highlight_shown"

        /** Intent for the screen [simpleName] of this package's activity folder. */
        private fun screenIntent(context: Context, simpleName: String): Intent =
            Intent().setClassName(context, "com.zentenix.notchscreenview.activity.$simpleName")

        /** Settings screens set this; back on the main screen it asks for a rating. */
        @JvmField var rateresumechecker: Boolean = false
        /** The rating was asked in this launch. */
        @JvmField var rateOnceChecker: Boolean = false
        /** This device's activation key, checked against the activation list. */
        @JvmField var keyCoupon: String? = null
        /** elapsedRealtime when a polled permission was seen granted. */
        @JvmField var backchecker: Long = 0L
        /** The installed launcher apps (filled by the hidden-app count). */
        @JvmField var listTotalApps: ArrayList<AppsModel>? = null
        @JvmField var openedFromMain: Boolean = false
        @JvmField var launchedFromMain: Boolean = false
        @JvmField var isInnerScreenOpened: Boolean = false

        /** Result of the notification permission request; nothing depends on it here. */
        @JvmStatic
        fun onCreateFlag142(granted: Boolean?) {
        }

        /** Pads the root by the system bars and keeps the insets for the children. */
        @JvmStatic
        fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            return insets
        }

        /** Premium entry: logs [screen]/[event] and opens the premium screen when online. */
        @JvmStatic
        fun onPremiumClick(activity: MainActivity, screen: String, event: String, view: View?) {
            AdConfig.logEvent(activity, screen, event)
            rateresumechecker = false
            activity.startActivity(Intent(activity, PremiumActivity::class.java))
        }

        /** Rate button of the rating dialog: 4 stars or more go to the store, fewer to feedback. */
        @JvmStatic
        fun invoke(ratingBar: ScaleRatingBar, context: Context, activity: MainActivity, view: View?) {
            activity.setAlreadyRatedClicked(true)
            if (ratingBar.rating >= 4f) {
                activity.gotoRating(context.packageName)
            } else if (ratingBar.rating > 0f) {
                with(PopupSettingsStore) { activity.startActivitySafely(screenIntent(context, "FeedbackActivity")) }
            } else {
                Toast.makeText(context, MyUtils.getRealStringFromOtherLanguage(context, R.string.home_rate_select), Toast.LENGTH_SHORT).show()
                return
            }
            activity.getDialog1()?.dismiss()
        }

        /** The permission banner: opens the permission screen. */
        @JvmStatic
        fun handleLayoutClick(activity: MainActivity, layout: RelativeLayout, view: View?) {
            AdConfig.logEvent(activity, "Home", "PermissionBannerClick")
            rateresumechecker = false
            activity.startActivity(Intent(activity, PermissionActivity::class.java).putExtra("imfromact", "home"))
        }

        /** OK of the success dialog. */
        @JvmStatic
        fun handleDialogClick(dialog: android.app.Dialog, activity: MainActivity, view: View?) {
            try {
                dialog.dismiss()
            } catch (ignored: Exception) {
            }
        }

        /** Help entry, opened from [from]. */
        @JvmStatic
        fun handleActivityClick(activity: MainActivity, from: Activity, view: View?) {
            AdConfig.logEvent(activity, "Home", "HelpClick")
            openedFromMain = true
            with(PopupSettingsStore) { activity.startActivitySafely(screenIntent(from, "HelpActivity")) }
        }

        /** Posted after the rating dialog opens: draws the eye to the stars. */
        @JvmStatic
        fun onPostDelayedTask218(ratingBar: ScaleRatingBar, activity: MainActivity) {
            if (activity.isFinishing) return
            try {
                val scaleX = ObjectAnimator.ofFloat(ratingBar, "scaleX", 1f, 1.2f, 1f)
                val scaleY = ObjectAnimator.ofFloat(ratingBar, "scaleY", 1f, 1.2f, 1f)
                AnimatorSet().apply {
                    playTogether(scaleX, scaleY)
                    duration = 300
                    start()
                }
            } catch (ignored: Exception) {
            }
        }

        /** The new-feature highlight: a tap hides it for good and opens the display screen. */
        @JvmStatic
        fun onHighlightTap236(activity: MainActivity, view: View) {
            view.visibility = View.GONE
            PreferenceStore.putBoolean(activity, KEY_HIGHLIGHT_SHOWN, true)
            openedFromMain = true
            with(PopupSettingsStore) { activity.startActivitySafely(screenIntent(activity, "DisplayActivity")) }
        }
    }
}
