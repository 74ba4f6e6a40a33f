/*
 * Settings screen for the notification popup. onCreate inflates the view holder, styles the system
 * bars and inset padding, loads one ad variant, then wires up the toggles, the style radio buttons
 * and the shortcuts to system settings screens. Toggle state lives in two stores. The
 * swipe-to-remove flag is kept in PopupSettingsStore.permissionPrefs, which onCreate opens lazily.
 * The style choice and the enable flag are kept in PreferenceStore. onResume redraws the
 * accessibility switch and the premium icon every time the screen returns. The sensitive-content
 * dialog opens from a row tap or from a boolean intent extra, which is checked in both onCreate
 * and onNewIntent.
 */
package com.zentenix.notchscreenview.activity

import ads.AdLoaderHelper
import ads.NativeAdLoader2
import app.listeners.NotificationClickListener
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.UserManager
import android.provider.Settings
import android.support.v4.media.session.f_2
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.content.edit
import androidx.core.graphics.Insets
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import config.AdConfig
import app.lanrano.NotificationViewHolder
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.launch
import observer.NotifPermissionObserver
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import utils.WindowUtils
import yandex.YandexAdLoader

@Suppress("SameParameterValue")
class NotificationActivity : BaseActivity() {
    /**
     * There is only one live dialog reference: showSensitiveDialog dismisses the earlier dialog
     * before replacing it, and onDestroy dismisses it and sets it to null.
     */
    var sensitiveDialog: Dialog? = null
    /**
     * Only read by clearHideHandler, which sets it to null on back press and on destroy.
     */
    var hideHandler: Handler? = null
    var cachedTask: Runnable? = null
    /**
     * unregisterSettingsObserver unregisters this from the content resolver and clears it, on back
     * press and on destroy.
     */
    var settingsObserver: NotifPermissionObserver? = null
    /**
     * Set to true by the post that onResume queues, delayMillis after each resume.
     */
    var isLoadingAd = false
    var binding: NotificationViewHolder? = null
    var isAdLoaded = false
    /**
     * The lazy lookups run on first use, which comes after setContentView in onCreate; a lookup
     * made before the layout is set would find no view.
     */
    private val lottieView by lazy { findViewById<LottieAnimationView>(R.id.iconPremium) }
    private val notificationSwitch by lazy { findViewById<ImageView>(R.id.imgSwitchSwipeRemoveNotif) }
    private val notifSettingsLayout by lazy { findViewById<LinearLayout>(R.id.linShowSensitiveContent) }
    private val notifSettingsText by lazy { findViewById<TextView>(R.id.hintOfSensitiveContent) }
    val delayMillis: Long = 500
    /**
     * The no-argument Handler binds to the looper of the thread that constructs it, which for an
     * activity field is the main thread.
     */
    val mainHandler = Handler()

    companion object {
        // Passed to WindowUtils.setWindowBackground when the sensitive dialog's window is set up.
        private const val defaultFlag = 0
        // Held in the companion, so every instance reads the same value; onBackPressed ignores
        // presses that come within 2000 ms of it.
        var lastBackPressTime: Long = 0
    }

    @SuppressLint("InflateParams", "QueryPermissionsNeeded")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is stored in a field so that the listeners set up later, and
        // updateSwitchState, can reach the views.
        val bindingSetup1 = NotificationViewHolder.inflate(layoutInflater)
        binding = bindingSetup1
        val rootView1 = bindingSetup1.root
        setContentView(rootView1)
        enableEdgeToEdge()
        try {
            window?.let {
                // On API 30 and up, WindowInsetsController requests dark status-bar icons. Older
                // releases OR the deprecated light-bar flags into the current systemUiVisibility,
                // so flags that are already set are kept.
                if (SDK_INT >= Build.VERSION_CODES.R) {
                    it.insetsController?.let { controller ->
                        controller.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                    }
                } else {
                    @Suppress("DEPRECATION")
                    it.decorView.systemUiVisibility = it.decorView.systemUiVisibility or
                        (View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                }
            }
        } catch (_: WindowManager.BadTokenException) {
        } catch (_: NullPointerException) {
        } catch (_: Exception) {
        }
        // Only the side insets become padding. Top is forced to 0 so the content draws under the
        // status bar, and bottom padding is left unchanged. The insets are returned unconsumed so
        // child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val barInsets: Insets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )
            v.updatePadding(top = 0, left = barInsets.left, right = barInsets.right)

            insets
        }
        try {
            // Passes the application context rather than the activity; any failure is swallowed so
            // the screen still opens.
            MyAccesibilityService.setContext(applicationContext)
        } catch (_: Exception) {
        }
        binding?.backButton?.setOnClickListener {
            finish()
        }
        binding?.backButton?.let { WindowUtils.setupBackButton(it) }
        try {
            // Exactly one ad path runs, chosen in order: shouldShowYandexAds first, then substring
            // tests on getAdNetwork(). A value that contains both tested substrings takes the
            // earlier banner branch. A null or empty value falls through to showNativeAd. Any
            // exception from the loaders is swallowed.
            if (AdConfig.shouldShowYandexAds(this)) {
                YandexAdLoader.loadBanner(
                    this,
                    findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative),
                    false
                )
            } else {
                // TextUtils.isEmpty also returns true for null, and that guards the !! that
                // follows.
                if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork()!!.contains("google")) {
                    AdLoaderHelper.showBannerAd(
                        this,
                        findViewById(R.id.framSmall),
                        findViewById(R.id.rlBanner),
                        1,
                        true
                    )
                } else {
                    if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork()!!
                            .contains("fb")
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
                        NativeAdLoader2.showNativeAd(
                            this,
                            findViewById(R.id.rlBanner),
                            findViewById(R.id.framSmall),
                            1
                        )
                    }
                }
            }
        } catch (_: Exception) {
        }

        MainActivity.rateresumechecker = true
        // The same lazy view that getNotificationSwitch returns, captured once so the click
        // handler can update it.
        val switch = getNotificationSwitch()

        // Device-protected storage is used while the user is still locked
        try {
            // Opened only while the shared field is still null, so the first run decides which
            // storage backs it for the rest of the process. Both branches use the same file name.
            // If both fail, the field stays null and every read below falls back to false.
            if (PopupSettingsStore.permissionPrefs == null) {
                var preferences: SharedPreferences? = null
                val systemService = getSystemService(Context.USER_SERVICE) as UserManager?
                if (systemService != null && systemService.isUserUnlocked) {
                    preferences = getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                } else {
                    val context = createDeviceProtectedStorageContext()
                    if (context != null) {
                        preferences = context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
                PopupSettingsStore.permissionPrefs = preferences
            }
        } catch (_: Exception) {
        }

        // Defaults to false when the prefs are missing or the read throws, so the switch is first
        // drawn as off.
        val isSwitchEnable = try {
            PopupSettingsStore.permissionPrefs?.getBoolean(
                "key_swipe_to_remove_notif",
                false
            ) ?: false
        } catch (e: Exception) {
            false
        }
        f_2.h0(switch, isSwitchEnable)
        getNotificationSwitch().setOnClickListener {
            // The stored value is read again instead of the view's state, so the stored flag
            // decides the toggle. If prefs is null, the value is null, which is not true: the tap
            // draws the switch as on but skips the write.
            val isSwitchEnable = PopupSettingsStore.permissionPrefs
                ?.run { getBoolean("key_swipe_to_remove_notif", false) }
            if (isSwitchEnable == true) {
                f_2.h0(switch, false)
                PopupSettingsStore.permissionPrefs?.edit {
                    putBoolean("key_swipe_to_remove_notif", false)
                }
            } else {
                f_2.h0(switch, true)
                PopupSettingsStore.permissionPrefs?.edit {
                    putBoolean("key_swipe_to_remove_notif", true)
                }
            }
        }

        // The notification settings row and its hint are shown only on API 35 (VANILLA_ICE_CREAM)
        // and above.
        if (SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            notifSettingsLayout.visibility = View.GONE
            notifSettingsText.visibility = View.GONE
        } else {
            notifSettingsLayout.visibility = View.VISIBLE
            notifSettingsText.visibility = View.VISIBLE
        }

        notifSettingsLayout.setOnClickListener {
            // buildNotifSettingsIntent returns null when building fails, and then the tap does
            // nothing.
            buildNotifSettingsIntent()?.let {
                startActivity(it)
            }
        }
        binding?.llApps?.setOnClickListener(
            View.OnClickListener {
                // The boolean result is ignored; onResume redraws the state when the user comes
                // back.
                gotoNotificationAccessSetting(this)
            }
        )
        lottieView.setOnClickListener {
            startActivity(Intent(this, PremiumActivity::class.java))
        }
        binding?.imgSwitchNotification?.setOnClickListener(NotificationClickListener(this, 1))
        // The default "notif_1" means a fresh install shows style 1 checked. A stored value that
        // is neither string leaves both buttons as the layout set them.
        if (PreferenceStore.getString(applicationContext, "notif_style", "notif_1") == "notif_1") {
            binding?.rdStyle1?.isChecked = true
            binding?.rdStyle2?.isChecked = false
        } else if (PreferenceStore.getString(applicationContext, "notif_style", "notif_1") == "notif_2") {
            binding?.rdStyle2?.isChecked = true
            binding?.rdStyle1?.isChecked = false
        }
        // These clicks only write the preference; neither listener changes the other button's
        // checked state.
        binding?.rdStyle1?.setOnClickListener {
            PreferenceStore.putString(applicationContext, "notif_style", "notif_1")
        }
        binding?.rdStyle2?.setOnClickListener {
            PreferenceStore.putString(applicationContext, "notif_style", "notif_2")
        }
        binding?.lin2ndApproach?.visibility = View.GONE
        binding?.llRefreshNotification?.setOnClickListener {
            showSensitiveDialog()
        }
        binding?.lin2ndApproach?.setOnClickListener {
            val intent = Intent(this@NotificationActivity, NotiActivity::class.java)
            startActivity(intent)
        }

        // The launching intent may carry zoomSensitiveItem=true to open the sensitive dialog at
        // once; a missing extra reads as false.
        val extras = intent
        try {
            val zoomSensitiveItem = extras?.getBooleanExtra(
                "zoomSensitiveItem",
                false
            ) ?: false
            if (zoomSensitiveItem) {
                showSensitiveDialog()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Renamed on the JVM so it does not clash with the getter Kotlin generates for the delegated
     * notificationSwitch property.
     */
    @JvmName("notificationSwitchView")
    fun getNotificationSwitch() =
        notificationSwitch as ImageView

    /**
     * Targets the Settings app's notification configuration activity by explicit component. If
     * nothing resolves for it, the method returns the top-level settings screen with no extras.
     * The fragment_args_key value is put both at top level and inside the show_fragment_args
     * bundle, and names the notification_assistant entry. Returns null only if building the intent
     * throws.
     */
    fun buildNotifSettingsIntent(): Intent? {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                component = ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings\$ConfigureNotificationSettingsActivity"
                )
            }
            if (intent.resolveActivity(packageManager) == null) {
                return Intent(Settings.ACTION_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            val extras = bundleOf(
                ":settings:fragment_args_key" to "notification_assistant"
            )
            intent.putExtra(
                ":settings:fragment_args_key",
                "notification_assistant"
            )
            intent.putExtra(
                ":settings:show_fragment_args",
                extras
            )
            return intent
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reads the colon-separated list of enabled accessibility services from Settings.Secure and
     * searches it for this app's MyAccesibilityService component. The on image appears only when
     * that component is present, the d_2.C check passes and the isNotifEnabled preference is true.
     * Every other path, including a null setting, no match, or a match that fails those checks,
     * ends at the off image. For example, "x/.A:<this package>/...MyAccesibilityService" splits
     * into two entries: the first is skipped by continue and the second matches.
     */
    fun updateSwitchState() {
        val prefString = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        val myService = ComponentName(
            this,
            MyAccesibilityService::class.java
        )
        val settingValue = Settings.Secure.getString(contentResolver, prefString)
        settingValue?.let {
            val splitter = TextUtils.SimpleStringSplitter(':')
            splitter.setString(settingValue)
            while (splitter.hasNext()) {
                // unflattenFromString yields null for a malformed entry; null never equals
                // myService, so that entry is skipped.
                val currentComponent = ComponentName.unflattenFromString(splitter.next())
                if (currentComponent != myService) continue
                if (com.bumptech.glide.d_2.C(this)
                    && PreferenceStore.getBoolean(applicationContext, "isNotifEnabled", false)
                ) {
                    binding?.imgSwitchNotification?.setImageResource(R.drawable.on)
                    return
                }
                // Once this app's component has been found, the remaining entries cannot change
                // the result, so the loop stops and the off image is drawn.
                break
            }
        }
        binding?.imgSwitchNotification?.setImageResource(R.drawable.off)
    }

    /**
     * Opens the notification-listener access screen, passing "package/FloatingNotifService class
     * name" as the fragment key so that service's entry is named. Returns true only when building
     * the intent throws. Otherwise it returns false, even if starting the activity fails.
     */
    fun gotoNotificationAccessSetting(context: Context): Boolean {
        val intent = try {
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            val cn = "$packageName/${FloatingNotifService::class.java.name}"
            val bundle = Bundle()
            bundle.putString(":settings:fragment_args_key", cn)
            intent.putExtra(
                ":settings:fragment_args_key",
                cn
            )
            intent.putExtra(
                ":settings:show_fragment_args",
                bundle
            )
            intent
        } catch (_: Exception) {
            return true
        }
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, 1111)
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * Handles the same zoomSensitiveItem extra when an existing instance receives a new intent
     * instead of running onCreate again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            val zoomSensitiveItem = intent.run {
                getBooleanExtra(
                    "zoomSensitiveItem",
                    false
                )
            }
            if (zoomSensitiveItem) {
                showSensitiveDialog()
            }
        } catch (_: Exception) {

        }

    }

    /**
     * Any earlier dialog is dismissed first, so a row tap followed by an intent extra never stacks
     * two dialogs.
     */
    fun showSensitiveDialog() {
        try {
            sensitiveDialog?.run { if (isShowing) dismiss() }
        } catch (_: Exception) {
        }
        sensitiveDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        sensitiveDialog?.setContentView(R.layout.dialog_sensitive_cont_show)
        sensitiveDialog?.setCancelable(true)
        // Full width and wrapped height; with the CENTER gravity set below, the dialog sits in the
        // middle of the screen.
        sensitiveDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        sensitiveDialog?.window?.let { window -> WindowUtils.setWindowBackground(defaultFlag, window) }
        // The layout params are read, changed, then assigned back to the window, and that
        // assignment applies the new gravity.
        val wlp: WindowManager.LayoutParams? = sensitiveDialog?.window?.attributes

        wlp?.gravity = android.view.Gravity.CENTER
        @Suppress("DEPRECATION")
        sensitiveDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // 0.82 dims the screen behind the dialog to 82 percent, as allowed by the FLAG_DIM_BEHIND
        // flag added above.
        sensitiveDialog?.window?.setDimAmount(0.82f)

        sensitiveDialog?.window?.attributes = wlp

        // An analytics event is logged on every call, including re-shows triggered by the intent
        // extra.
        AdConfig.logEvent(
            this,
            "NotificationScreen",
            "SensitiveContentDialogShow"
        )

        val negativeBtn: TextView? = sensitiveDialog?.findViewById(R.id.txtNegative)
        val positiveBtn: TextView? = sensitiveDialog?.findViewById(R.id.txtPositive)
        negativeBtn?.setOnClickListener {
        }
        positiveBtn?.run {
            setOnClickListener {

                val intent = Intent(applicationContext, PremiumActivity::class.java)
                startActivity(intent)
            }
        }
        try {
            // The isFinishing check keeps the dialog from being shown over an activity that is
            // closing; errors from show are swallowed.
            if (!this@NotificationActivity.isFinishing) sensitiveDialog?.show()
        } catch (_: Exception) {

        }
    }

    override fun onBackPressed() {
        // With lastBackPressTime at 10000, a press at 11500 gives 1500 < 2000 and returns early,
        // while a press at 12000 goes through. The cleanup runs after super.onBackPressed and
        // again in onDestroy. Both cleanup methods set their field to null, so the second run
        // finds nothing.
        val ANIMATION_DURATION = 2000
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastBackPressTime < ANIMATION_DURATION) return
        super.onBackPressed()
        clearHideHandler()
        unregisterSettingsObserver()
    }

    /**
     * Drops the handler reference; any exception is swallowed so back press and destroy can
     * continue.
     */
    private fun clearHideHandler() {
        try {
            hideHandler?.removeCallbacks {
                isLoadingAd = false
            }
            hideHandler = null
        } catch (_: Exception) {

        }
    }

    /**
     * Runs on every resume, so coming back from the accessibility or notification-access settings
     * shows the new state. When Build.MANUFACTURER matches the tested value, the check also runs a
     * second time one second later on the main looper.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (Build.MANUFACTURER == "Xiaomi") {
                updateSwitchState()
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        updateSwitchState()
                    },
                    1000
                )
            } else {
                updateSwitchState()
            }
        } catch (_: Exception) {
        }
        try {
            // Premium or extended users have the premium animation hidden; everyone else sees it.
            val isPremium = AppPrefs.isPremiumOrExtended(this)
            try {
                if (isPremium) {
                    lottieView.visibility = View.GONE
                } else {
                    lottieView.visibility = View.VISIBLE
                }
            } catch (_: Exception) {
            }
        } catch (_: Exception) {
        }

        // The coroutine only posts to mainHandler. After delayMillis (500 ms), a second post sets
        // isLoadingAd, so the flag turns true a little over half a second after each resume.
        lifecycleScope.launch {
            mainHandler.postDelayed({
                mainHandler.post {
                    isLoadingAd = true
                }
            }, delayMillis)
        }
    }

    override fun onDestroy() {
        try {
            // The dialog is dismissed and the reference cleared before super.onDestroy, while the
            // activity's window still exists.
            sensitiveDialog?.run { if (isShowing) dismiss() }
        } catch (_: Exception) {
        }
        sensitiveDialog = null
        super.onDestroy()
        clearHideHandler()
        unregisterSettingsObserver()
    }

    /**
     * The null check and the reset mean a second call does nothing, so a back press followed by
     * destroy unregisters the observer only once.
     */
    private fun unregisterSettingsObserver() {
        try {
            settingsObserver?.let {
                contentResolver.unregisterContentObserver(it)
            }
            settingsObserver = null
        } catch (_: Exception) {
        }
    }
}
