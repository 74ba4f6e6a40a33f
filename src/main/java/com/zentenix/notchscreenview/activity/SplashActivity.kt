/*
 * Runs the launch screen: it resets flags left by earlier screens, sets up system bars and insets,
 * loads cached time preferences, then either shows a no-network dialog or starts a splash ad
 * before moving to the next activity. Control passes from onCreate to loadSplashAd, which either
 * creates a YandexAdManager or calls scheduleNavigation; that method posts SplashRunnable(this, 2)
 * after a delay, and routeToNextScreen picks the target from remote config, stored preferences and
 * premium and network state. initializeServices and fetchRemoteConfig wire billing, ad helpers and
 * Firebase Remote Config, and companion-object booleans such as isAdsInitialized, initDone and
 * isConfigChecked stop their one-time steps from repeating, since nothing here resets them. The
 * companion object also holds the current instance and the shared adManager, which several methods
 * pause and destroy before leaving or waiting.
 */
package com.zentenix.notchscreenview.activity

import ads.AdsInitializer
import ads.AppOpenAds
import ads.BillingManager
import ads.InterstitialAds
import ads.PopupState
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.listeners.SplashCallbacks as ConfigFetchListener
import app.listeners.SplashClickListener as DialogClickListener
import app.listeners.SplashStartupAction as SplashAction
import app.listeners.SplashNavigationTask as SplashRunnable
import com.google.android.gms.tasks.OnCompleteListener
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import common.Analytics
import utils.AppUtils
import app.keywords.ConfigCallback as ConfigCompleteListener
import app.keywords.PreferenceStore as Prefs
import utils.TimePrefs
import config.RemoteConfigValues
import jobs.StartupJob
import app.ads.AdDispatcher as AdHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tasks.SplashTask
import yandex.YandexAdManager
import yandex.YandexAds
import yandex.YandexNativeAds
import yandex.YandexSetup

class SplashActivity : AppCompatActivity() {

    //region ---- Fields ----

    var retryDialog: Dialog? = null
    /**
     * Handler that carries the pending navigation; scheduleNavigation replaces it on every call,
     * and cancelNavigation and onDestroy remove navigateRunnable from it.
     */
    var delayHandler: Handler? = null
    /**
     * Pending navigation task, kept so a later schedule, cancel or destroy can remove it before it
     * fires, leaving at most one navigation queued through this handler.
     */
    var navigateRunnable: SplashRunnable? = null

    /**
     * Read once when the activity object is built and may be null; initializeServices then skips
     * the billing and ad-helper wiring.
     */
    @JvmField
    val app: MyAppIsland? = MyAppIsland.instance

    /**
     * Wall-clock milliseconds taken when the activity object is constructed, before onCreate runs.
     */
    @JvmField
    var startTime: Long = System.currentTimeMillis()

    /**
     * Lazy lookups cache their first result, so they must first be read after setContentView, as
     * onCreate does.
     */
    val logoImage by lazy {
        findViewById<ImageView>(R.id.logoImage)
    }
    val titleText by lazy {
        findViewById<TextView>(R.id.titleText)
    }
    val subtitleText by lazy {
        findViewById<TextView>(R.id.subtitleText)
    }
    private val versionText by lazy {
        findViewById<TextView>(R.id.versionText)
    }
    //endregion

    //region ---- Lifecycle ----

    override fun onCreate(savedInstanceState: Bundle?) {
        // Flags from a previous session are cleared before super.onCreate; one try covers all of
        // them, so if one assignment throws, the later ones are skipped.
        try {
            PopupState.isPremiumUserPopAlreadyShown = false
            BillingManager.isPremiumJustNowPurchased = false
            // Marks, process-wide, that the splash screen has started.
            isLaunched = true
            MyAppIsland.isFirstRun = false
            MainActivity.rateresumechecker = false
            MainActivity.rateOnceChecker = false
        } catch (ignored: Throwable) {}
        super.onCreate(savedInstanceState)
        try {// Suppress duplicate launches: if the activity is not the task root and was
            // launched via MAIN/LAUNCHER intent, finish immediately to avoid duplicates.
            if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action == Intent.ACTION_MAIN) {
                // Returning here leaves before setContentView, so the lazy views, the ad flow and
                // navigation never start for the duplicate instance.
                finish()
                return
            }
        } catch (ignored: Exception) {
        }

        // Traditional inflate
        setContentView(R.layout.activity_splash)
        try {
            // Called after setContentView; any failure only leaves the default window layout.
            enableEdgeToEdge()
        } catch (ignored: Throwable) {}

        // Request light system bars (dark icons)
        try {
            val window = window
            if (window != null) {
                try {
                    // On API 30 and up, passing the same bits as both appearance and mask turns on
                    // both light flags and leaves the other appearance bits alone; older versions
                    // OR the flags into the existing systemUiVisibility for the same reason.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.insetsController?.let { ins ->
                            ins.setSystemBarsAppearance(
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            )
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                            android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                } catch (ignored: NullPointerException) {
                } catch (ignored: android.view.WindowManager.BadTokenException) {
                }
            }
        } catch (ignored: Exception) {
        }

        // Apply window insets to avoid content being hidden behind system bars
        try {
            // Pads the root view by the system-bar insets; returning the insets unconsumed lets
            // child views still receive them.
            val root = findViewById<android.view.View>(R.id.main)
            if (root != null) {
                ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                    insets
                }
            }
        } catch (ignored: Throwable) {
        }

        try {
            // The service gets the application context, which lives past this activity.
            MyAccesibilityService.setContext(applicationContext)
        } catch (ignored: Exception) {
        }
        // Published for other code; onDestroy clears it only while it still points at this
        // instance.
        instance = this@SplashActivity
        // Cached preferences; fall back to device-protected storage while the user is locked
        try {
            try {
                // Preferences are built only once per process; while the user is still locked,
                // credential storage is unavailable, so the device-protected context is used with
                // the same file name.
                if (TimePrefs.prefs == null) {
                    val userManager = getSystemService(USER_SERVICE) as UserManager?
                    val sharedPreferences: SharedPreferences? =
                        if (userManager != null && userManager.isUserUnlocked) {
                            getSharedPreferences("time_pref_key", MODE_PRIVATE)
                        } else {
                            val context: Context? = createDeviceProtectedStorageContext()
                            context?.getSharedPreferences("time_pref_key", MODE_PRIVATE)
                        }
                    TimePrefs.prefs = sharedPreferences
                }
            } catch (ignored: Exception) {
            }
            try {
                val prefs = TimePrefs.prefs
                // Null preferences give true; preferences without the key give false, which makes
                // loadSplashAd create the ad manager.
                isResponseSuccess = prefs?.getBoolean("key_response_succ", false) ?: true
            } catch (ignored: Exception) {
            }
        } catch (ignored: Throwable) {
        }
        try {
            RemoteUtils.overrideStaticIDs(MyAppIsland.instance?.getModelHelper())
        } catch (ignored: Throwable) {
        }
        try {
            AppUtils.setup(this@SplashActivity)
        } catch (ignored: Throwable) {
        }

        // Posting to the main looper runs SplashRunnable(this, 0) only after onCreate has
        // returned.
        Handler(Looper.getMainLooper()).post(SplashRunnable(this, 0))
        try {
            // Premium users get Firebase in-app messages suppressed.
            if (AppUtils.isPremium(this@SplashActivity)) {
                val instance = FirebaseInAppMessaging.getInstance()
                instance.setMessagesSuppressed(true)
            }
        } catch (ignored: Exception) {
        }
        // Any exception in the check leaves hasNetwork false, so the launch is treated as offline.
        var hasNetwork = false
        try {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = cm.getActiveNetworkInfo()
            hasNetwork = ni != null && ni.isConnectedOrConnecting()
        } catch (ignored: Exception) {
        }
        // Outcomes: offline and not premium shows the retry dialog; offline and premium falls
        // through to loadSplashAd with the analytics event; an exception from isPremium goes
        // straight to loadSplashAd.
        var didHandleNoNet = false
        if (!hasNetwork) {
            try {
                if (!AppUtils.isPremium(this@SplashActivity)) {
                    showNoNetworkDialog()
                    didHandleNoNet = true
                }
            } catch (ignored: Exception) {
                loadSplashAd()
                didHandleNoNet = true
            }
        }
        if (!didHandleNoNet) {
            try {
                loadSplashAd()
                Analytics.logEvent(applicationContext, "Splash")
            } catch (ignored: Exception) {
                // If loadSplashAd or the analytics call throws, the ad load is tried once more
                // without the event.
                loadSplashAd()
            }
        }
        // The three views start hidden; animateIn makes each visible again, and
        // SplashRunnable(this, 1) runs 800 ms later.
        logoImage.visibility = View.INVISIBLE
        titleText.visibility = View.INVISIBLE
        subtitleText.visibility = View.INVISIBLE
        Handler(Looper.getMainLooper()).postDelayed(SplashRunnable(this, 1), 800)

        try {
            (versionText as TextView).text = "V 40.0"
        } catch (e: Exception) {
        }

        // This scope is created here and is not tied to the activity lifecycle, so SplashTask
        // keeps running after the activity is destroyed.
        CoroutineScope(Dispatchers.Main).launch(block = SplashTask(this, null, 16))
    }
    /** Slides the view up while fading it in. */
    fun animateIn(view: View, delayMs: Long) {
        try {
            // The view starts 100 px below its place, fully transparent, then slides up and fades
            // in over 500 ms after delayMs; with delayMs 200 the motion runs from 200 ms to 700
            // ms.
            view.translationY = 100f
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate()
                .translationY(0f)
                .alpha(1f)
                .setStartDelay(delayMs)
                .setDuration(500)
                .start()
        } catch (ignored: Exception) {}
    }
    /**
     * isFirstRun set to true tells initializeServices not to schedule navigation again once this
     * screen is gone.
     */
    override fun onDestroy() {
        MyAppIsland.isFirstRun = true
        try {
            // The ad manager is shared through the companion object, so it is released here rather
            // than left for a later screen.
            adManager?.pause()
            adManager?.destroy()
        } catch (ignored: Exception) {}
        try {
            // Removes the pending navigation so SplashRunnable(this, 2) does not fire on a
            // destroyed activity.
            delayHandler?.removeCallbacks(navigateRunnable!!)
        } catch (ignored: Exception) {}
        // The identity check stops a newer SplashActivity from losing its published instance when
        // an older one is destroyed.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    override fun onPause() {
        // The shared ad manager is paused and resumed in step with the activity.
        try {
            adManager?.pause()
        } catch (ignored: Exception) {}
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try {
            adManager?.resume()
        } catch (ignored: Exception) {}
    }

    // Back is ignored while the splash screen is showing
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
    }
    //endregion

    //region ---- Implementation ----

    fun scheduleNavigation(delayMs: Long) {
        // Marks navigation as under way; initializeServices returns early while this flag is set.
        MyAppIsland.isFirstRun = true
        // Dialog, ad manager and any older pending navigation are torn down first, so only one
        // navigation task is ever queued here.
        dismissRetryDialog()
        try {
            adManager?.pause()
            adManager?.destroy()
        } catch (ignored: Exception) {}
        try {
            if (delayHandler != null && navigateRunnable != null) {
                delayHandler!!.removeCallbacks(navigateRunnable!!)
            }
        } catch (ignored: Exception) {}
        // The no-argument Handler binds to the calling thread's looper, so this method must run on
        // a thread that has one, such as the main thread.
        navigateRunnable = SplashRunnable(this, 2)
        delayHandler = Handler()
        delayHandler!!.postDelayed(navigateRunnable!!, delayMs)
    }

    /**
     * Same teardown as scheduleNavigation, but with nothing posted afterwards; isFirstRun is still
     * set to true.
     */
    fun cancelNavigation() {
        try {
            delayHandler?.removeCallbacks(navigateRunnable!!)
        } catch (ignored: Exception) {}
        MyAppIsland.isFirstRun = true
        try {
            adManager?.pause()
            adManager?.destroy()
        } catch (ignored: Exception) {}
        dismissRetryDialog()
    }

    /**
     * Dismisses only when the dialog exists and is showing; a call with no dialog does nothing.
     */
    fun dismissRetryDialog() {
        try {
            if (retryDialog != null && retryDialog!!.isShowing) {
                retryDialog!!.dismiss()
            }
        } catch (ignored: Exception) {}
    }

    fun showNoNetworkDialog() {
        try {
            // Not cancelable, so back presses and outside taps cannot close it; only the retry and
            // quit buttons, handled by DialogClickListener codes 0 and 1, act on it.
            retryDialog = Dialog(this)
            retryDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            retryDialog?.setContentView(R.layout.dialog_connection_network)
            retryDialog?.setCancelable(false)

            val window = retryDialog?.window
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Full width with a transparent window background, so the layout's own shape shows,
            // and the screen behind is dimmed to 0.82.
            retryDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = window?.attributes
            layoutParams?.gravity = Gravity.CENTER
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setDimAmount(0.82f)
            window?.attributes = layoutParams

            try {
                // While the dialog is up, the ad manager is released and any queued navigation is
                // removed, so the screen does not move on underneath it.
                adManager?.pause()
                adManager?.destroy()
                if (delayHandler != null && navigateRunnable != null) {
                    delayHandler!!.removeCallbacks(navigateRunnable!!)
                }
            } catch (ignored: Exception) {}

            val retryBtn = retryDialog?.findViewById<TextView>(R.id.btnClickRetry)
            retryBtn?.setOnClickListener(DialogClickListener(this, 0))

            val quitBtn = retryDialog?.findViewById<TextView>(R.id.btnClickQuit)
            quitBtn?.setOnClickListener(DialogClickListener(this, 1))

            // Showing a dialog on a finishing activity can throw a window token error, so the
            // dialog is shown only while the activity is not finishing.
            if (!isFinishing) retryDialog?.show()
        } catch (ignored: Exception) {}
    }

    fun initializeServices() {
        try {
            // Creates the billing manager and ad helper and stores both in MyAppIsland statics for
            // other screens; skipped when app is null.
            app?.let {
                val billing = BillingManager()
                BillingManager.app = it
                MyAppIsland.stateHolder = billing
                val helper = AdHelper(27)
                AdHelper.appIsland = it
                MyAppIsland.adHelper = helper
            }
        } catch (ignored: Exception) {}
        try {
            // True only when the ad status equals "1" ignoring case; null, empty or any other
            // value takes the else branch, which only decides on navigation.
            val model = MyAppIsland.instance?.getModelHelper()
            val remoteActive = (model?.getAdStatus() != null && !TextUtils.isEmpty(model.getAdStatus()) && model?.getAdStatus()
                    ?.equals("1", ignoreCase = true) == true)
            if (remoteActive) {
                // isAdsInitialized makes SDK setup and SplashTask(this, null, 11) happen at most
                // once, since the flag is not reset here.
                if (!isAdsInitialized && MyAppIsland.instance != null) {
                    isAdsInitialized = true
                    try {
                        // From API 28, WebView refuses to share one data directory across
                        // processes, so any process other than the main one gets its own suffix.
                        if (Build.VERSION.SDK_INT >= 28) {
                            val processName = Application.getProcessName()
                            val packageName = this.getPackageName()
                            if (processName != null && processName != packageName) {
                                WebView.setDataDirectorySuffix(processName)
                            }
                        }
                    } catch (ignored: Exception) {}
                    AdsInitializer.initialize(this)
                    try {
                        val scope = CoroutineScope(Dispatchers.IO)
                        scope.launch(block = SplashTask(this, null, 11))
                    } catch (ignored: Exception) {}
                }
                // Provider "google" gives 1, "fb" gives 2, and anything else, empty included,
                // gives 0.
                var appOpenMode = 0
                try {
                    if (!TextUtils.isEmpty(RemoteConfigValues.adProvider())
                        && RemoteConfigValues.adProvider() == "google"
                    ) {
                        appOpenMode = 1
                    } else if (!TextUtils.isEmpty(RemoteConfigValues.adProvider())
                        && RemoteConfigValues.adProvider() == "fb"
                    ) {
                        appOpenMode = 2
                    }
                } catch (ignored: Exception) {}
                val isRemoteStartEnabled = RemoteConfigValues.isRemoteStartEnabled(this)
                // Any one of the three remote switches starts StartupJob on the IO dispatcher, at
                // most once through isSecondaryStarted.
                if (isRemoteStartEnabled || RemoteConfigValues.isStartupJobEnabled() || RemoteConfigValues.isStartupJobAllowed()) {
                    if (!isSecondaryStarted && MyAppIsland.instance != null) {
                        isSecondaryStarted = true
                        CoroutineScope(Dispatchers.IO).launch(block = StartupJob(2, null, 8))
                    }
                }
                // Google mode queues SplashAction steps 0 to 3, skipping the preload steps while
                // remote start is enabled; step 1 also needs adUnitId4 and the billing state
                // holder.
                if (appOpenMode == 1) {
                    try {
                        if (!RemoteConfigValues.isPreloadDisabled() && !isRemoteStartEnabled) {
                            AdsInitializer.runTask(SplashAction(this, 0))
                        }
                        if (adUnitId4 != null && !TextUtils.isEmpty(adUnitId4) && MyAppIsland.stateHolder != null && !isRemoteStartEnabled) {
                            AdsInitializer.runTask(SplashAction(this, 1))
                        }
                        InterstitialAds.primaryAdId = RemoteConfigValues.primaryAdId()
                        InterstitialAds.secondaryAdId = RemoteConfigValues.secondaryAdId()
                        RemoteConfigValues.adMode = 1
                        // initDone keeps the interstitial setup and SplashAction step 2 from
                        // repeating on later launches in the same process.
                        if (!initDone) {
                            initDone = true
                            PopupState.isPremiumUserPopAlreadyShown = false
                            AdsInitializer.runTask(
                                SplashAction(
                                    this,
                                    2
                                )
                            )
                            if (InterstitialAds.instance == null) {
                                InterstitialAds.instance = InterstitialAds()
                            }
                            if (InterstitialAds.instance != null && !isRemoteStartEnabled) {
                                AdsInitializer.runTask(SplashAction(this, 3))
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
                // Remote start switches to the Yandex path: setup runs only with a connection and
                // an ad helper, while the preload and native load are always requested.
                if (isRemoteStartEnabled) {
                    if (MyAppIsland.adHelper != null) {
                        var netConnected = false
                        try {
                            val cmNet =
                                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                            val niNet = cmNet.getActiveNetworkInfo()
                            netConnected = niNet != null && niNet.isConnectedOrConnecting()
                        } catch (ignored: Exception) {
                        }
                        if (netConnected) {
                            YandexSetup.start()
                        }
                    }
                    YandexAds.preload(
                        this,
                        RemoteConfigValues.yandexAdId(),
                        false
                    )
                    YandexNativeAds.load(
                        this
                    )
                }
                // Only the "fb" provider goes on to the app-open setup below
                if (appOpenMode != 2) {
                    return
                }
            } else {
                // With ads off: stop if navigation is already under way or the activity is ending;
                // stop if offline and not premium; otherwise go on after 250 ms.
                if (MyAppIsland.isFirstRun) {
                    return
                }
                if (isDestroyed) {
                    return
                }
                if (isFinishing) {
                    return
                }
                var connected = false
                try {
                    val cmNet3 = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    val niNet3 = cmNet3.activeNetworkInfo
                    connected = (niNet3 != null && niNet3.isConnectedOrConnecting)
                } catch (ignored: Exception) {
                }
                if (!connected) {
                    try {
                        if (!AppUtils.isPremium(this@SplashActivity)) {
                            return
                        }
                    } catch (ignored: Exception) {
                        return
                    }
                }
                try {
                    scheduleNavigation(250)
                } catch (ignored: Exception) {
                }
                return
            }
        } catch (ex: Exception) {
            // A failure anywhere above falls back to the same checks as the ads-off branch, then
            // schedules navigation after 250 ms when allowed.
            if (!MyAppIsland.isFirstRun) {
                if (!isDestroyed) {
                    if (!isFinishing) {
                        var ok = false
                        try {
                            val cmNet2 = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                            val niNet2 = cmNet2.activeNetworkInfo
                            ok = (niNet2 != null && niNet2.isConnectedOrConnecting)
                        } catch (ignored: Exception) {
                        }
                        if (!ok) {
                            try {
                                if (!AppUtils.isPremium(this@SplashActivity)) {
                                    return
                                }
                            } catch (ignored: Exception) {
                                return
                            }
                        }
                        try {
                            scheduleNavigation(250)
                            return
                        } catch (ignored: Exception) {
                            return
                        }
                    }
                }
            }
            return
        }
        try {
            // Reached only with ads active and provider "fb"; isConfigChecked makes the app-open
            // ad start at most once.
            AppOpenAds.primaryAdId = RemoteConfigValues.primaryAdId()
            if (!isConfigChecked) {
                isConfigChecked = true
                if (AppOpenAds.instance == null) {
                    AppOpenAds.instance =
                        AppOpenAds()
                }
                AppOpenAds.instance!!.start(this)
            }
        } catch (ignored: Exception) {
        }
    }

    fun fetchRemoteConfig() {
        try {
            // Both ad singletons are created before the fetch so its callbacks can use them.
            if (InterstitialAds.instance == null) {
                InterstitialAds.instance = InterstitialAds()
            }
            if (AppOpenAds.instance == null) {
                AppOpenAds.instance =
                    AppOpenAds()
            }
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings =
                FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(15).build()
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            // The completion listener is not bound to the activity, while the cancel and failure
            // listeners are bound to it and, under the Tasks API, are removed when it stops.
            mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(ConfigCompleteListener(4, mFirebaseRemoteConfig, this) as OnCompleteListener<Boolean>)
                .addOnCanceledListener(
                    this,
                    ConfigFetchListener(
                        this,
                        0
                    )
                )
                .addOnFailureListener(
                    this,
                    ConfigFetchListener(
                        this,
                        1
                    )
                )
        } catch (ignored: Exception) {
        }
    }

    //endregion

    //region ---- Navigation helpers ----

    fun loadSplashAd() {
        var networkOk = false
        // Clears the flag that scheduleNavigation and onDestroy set, so initializeServices may
        // navigate again.
        MyAppIsland.isFirstRun = false
        try {
            adManager?.pause()
            adManager?.destroy()
        } catch (ignored: Exception) {
        }
        try {
            // The flag takes the premium state; on exception it stays false, which leads to
            // loading an ad.
            networkOk = AppUtils.isPremium(this)
        } catch (ignored: Exception) {
        }

        // Not premium, or no stored successful response, creates and loads a new ad manager;
        // otherwise navigation runs after 20 ms. Example: premium with the key stored as true
        // navigates.
        if (!networkOk || !isResponseSuccess) {
            adManager = YandexAdManager(this,
                2
            ).apply { load() }
        } else {
            scheduleNavigation(20)
        }
    }

    fun startActivityWithExtras(target: Class<*>, vararg extras: Pair<String, Any>) {
        val intent = Intent(this, target)
        try {
            // Only Boolean, Int and String values are copied; any other type is silently left out
            // of the intent.
            for (p in extras) {
                val key = p.first
                val value = p.second
                when (value) {
                    is Boolean -> intent.putExtra(key, value)
                    is Int -> intent.putExtra(key, value)
                    is String -> intent.putExtra(key, value)
                }
            }
        } catch (ignored: Exception) {}
        startActivity(intent)
        // The splash is finished after starting the target, so back does not return to it.
        finish()
    }

    fun routeToNextScreen() {
        var isTopLeftIslandEnabled: Boolean = RemoteConfigValues.isTopLeftIslandEnabled()
        val isMediaStepDone = Prefs.getBoolean(this, "isStepShown", false)
        // The info step comes first, but only while its remote switch is on and the "isStepShown"
        // preference is still false.
        if (isTopLeftIslandEnabled && !isMediaStepDone) {
            val intent = Intent(this, DynamicInfoActivity::class.java)
            intent.putExtra("wantNext", true)
            startActivity(intent)
            finish()
            return
        }
        // Any start-screen count of 1 or more sends the user to StartActivity without extras.
        if (RemoteConfigValues.startScreenCount() >= 1) {
            startActivityWithExtras(StartActivity::class.java)
            return
        }
        try {
            var totalNetwork: Boolean = AppUtils.isPremium(this)
            var networkConnected = false
            try {
                val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                val ni = cm.getActiveNetworkInfo()
                networkConnected = ni != null && ni.isConnectedOrConnecting()
            } catch (ignored: Exception) {
            }

            // Only users who are not premium and are online can see PremiumActivity; everyone else
            // goes to MainActivity.
            if (!totalNetwork && networkConnected) {
                // The launch-time premium screen is shown once: the shown mark is written before
                // starting it, so later launches fall to the next check.
                if (RemoteConfigValues.isPremiumOnLaunch() && !AppUtils.wasPremiumShown(
                        this@SplashActivity
                    )
                ) {
                    AppUtils.markPremiumShown(this@SplashActivity)
                    startActivityWithExtras(
                        PremiumActivity::class.java,
                        "comesfrom_new" to true
                    )
                    return
                } else if (RemoteConfigValues.shouldShowPremium(this) || RemoteConfigValues.shouldShowPremiumAgain(this)) {
                    startActivityWithExtras(
                        PremiumActivity::class.java,
                        "comesfrom_new" to true
                    )
                    return
                } else {
                    startActivityWithExtras(MainActivity::class.java)
                    return
                }
            } else {
                startActivityWithExtras(MainActivity::class.java)
                return
            }
        } catch (ex: Exception) {
            // Any exception while routing still lands on MainActivity, so the splash never stays
            // stuck.
            startActivityWithExtras(MainActivity::class.java)
        }
    }

    //endregion

    companion object {
        /**
         * Set once initializeServices has run the interstitial setup; it is not reset here.
         */
        @JvmField
        var initDone: Boolean = false

        /**
         * Ad manager shared across instances: loadSplashAd creates it, and the lifecycle,
         * navigation and dialog methods pause and destroy it.
         */
        @JvmField
        var adManager: YandexAdManager? = null
        /**
         * Current splash instance, set in onCreate and cleared in onDestroy only by that same
         * instance.
         */
        @JvmField
        var instance: SplashActivity? = null

        @JvmField
        var isLaunched: Boolean = false

        @JvmField
        var isConfigChecked: Boolean = false

        @JvmField
        var isAdsInitialized: Boolean = false

        @JvmField
        var isSecondaryStarted: Boolean = false

        /**
         * Loaded in onCreate from the "key_response_succ" preference; false forces loadSplashAd to
         * load an ad.
         */
        @JvmField
        var isResponseSuccess: Boolean = false

        @JvmField
        val pendingList: ArrayList<Any> = ArrayList()

        /** Store details of the premium products, kept by the billing callback. */
        @JvmField
        val productDetailsList: ArrayList<app.billing.ProductDetailItem> = ArrayList()

        //region ---- Fields ----

        @JvmField
        var adUnitId1: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        @JvmField
        var adUnitId2: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        @JvmField
        var adUnitId3: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        /**
         * Checked for null and empty before SplashAction step 1 is queued in Google mode.
         */
        @JvmField
        var adUnitId4: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        @JvmField
        var adUnitId5: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        @JvmField
        var adUnitId6: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        @JvmField
        var adUnitId7: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        @JvmField
        var adUnitId8: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        @JvmField
        var adUnitId9: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        @JvmField
        var adUnitId10: String? = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    }
}
