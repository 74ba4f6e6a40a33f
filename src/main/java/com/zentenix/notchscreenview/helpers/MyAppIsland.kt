/*
 * Acts as the process's Application. It opens the MyAdsPrefs preferences, subscribes to messaging
 * topics and registers itself for both process and activity lifecycle events. Activity callbacks
 * keep AdState.activity pointing at the latest started, resumed or created activity. On every
 * pause they tear down ad sessions, timers and loading dialogs. When the process comes to the
 * foreground, onStart decides whether to post a ShowDialogTask. App details and activation are
 * kept as JSON strings in the same preferences, and the companion object holds process-wide state.
 */
package com.zentenix.notchscreenview.helpers

import SurvivalHorror.sh
import app.ads.AdDispatcher
import ads.AdConfigHolder
import ads.AdState
import ads.CallHistoryHost
import ads.RewardedAdHolder
import ads.ShowDialogTask
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.text.TextUtils
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.zentenix.notchscreenview.Models.ModelDetailActivation
import com.zentenix.notchscreenview.Models.ModelDetailApp
import com.zentenix.notchscreenview.activity.SplashActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import config.AdConfig
import interstitial.InterstitialManager
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import support.BaseContextInstaller

class MyAppIsland : sh(0) , DefaultLifecycleObserver , Application.ActivityLifecycleCallbacks {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // The installer runs only after super.attachBaseContext, so the base context is already in
        // place when it receives this.
        BaseContextInstaller.install(this)
    }

    @SuppressLint("ApplySharedPref", "UseKtx")
    override fun onCreate() {
        super<sh>.onCreate()

        try {
            // When the user is unlocked, credential-encrypted preferences are used; when the user
            // is locked or UserManager is missing, the device-protected ones are used instead.
            // These are separate files under the same name. If this throws, prefs stays null and
            // the appDetails, activation and save methods try again.
            prefs = (getSystemService(Context.USER_SERVICE) as UserManager?)?.takeIf { it.isUserUnlocked }
                ?.let { getSharedPreferences("MyAdsPrefs", MODE_PRIVATE) }
                ?: createDeviceProtectedStorageContext()?.getSharedPreferences("MyAdsPrefs", MODE_PRIVATE)
        } catch (_: Exception) {
        }

        // instance is set only here, so getInstance returns null until onCreate has run.
        instance = this
        CoroutineScope(Dispatchers.IO).launch { }

        // Firebase
        try {
            val channelList : ArrayList<String> = ArrayList<String>()
            try {
                var androidVersion = Build.VERSION.RELEASE
                try {
                    // A numeric release is padded to two digits: "9" becomes "09", giving topic
                    // "android_v09", while "14" stays "android_v14". A release such as "8.1" fails
                    // parseInt and is used as it is.
                    val androidNumericCheck = Integer.parseInt(androidVersion!!)
                    if (androidNumericCheck in 1..9)
                        androidVersion = "0$androidVersion"
                } catch (_: Exception) {
                }
                channelList.add("all")

                channelList.add("android_v$androidVersion")


                channelList.add("apk_vc40")

                // Each subscription has its own try, so one failing topic does not stop the rest.
                // If building the list fails, the outer catch subscribes to "all" alone.
                for (channel in channelList)
                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic(channel)
                    } catch ( _: Exception) {
                    }
            } catch (_: Exception) {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("all")
                } catch (_: Exception) {
                }
            }

            // Registers this for process-level onStart and onStop. The activity callbacks
            // registered next are what keep AdState.activity current.
            try {
                //lifecycle
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            } catch (_: Exception) {
            }
            try {
                //activity lifecycle
                this.registerActivityLifecycleCallbacks(this)
            } catch (_: Exception) {
            }

        } catch (_: Exception) {
        }

    }

    //AppLifecycle
    override fun onStart(owner: LifecycleOwner) {
        try {
            // Matching is by substring of the activity's toString, so any class whose name
            // contains, for example, "AdActivity" also sets skipFlag. Inside onStart, the flag is
            // cleared only in the first-run branch when shouldShowDialog is true.
            if (AdState.activity?.toString()?.contains("ShowCustomAnimActivity") == true ||
                AdState.activity?.toString()?.contains("ShowOwlThemeActivity") == true ||
                AdState.activity?.toString()?.contains("PermissionActivity") == true ||
                AdState.activity?.toString()?.contains("PremiumActivity") == true ||
                AdState.activity?.toString()?.contains("CallEndSummaryScreen") == true ||
                AdState.activity?.toString()?.contains("AdActivity") == true ||
                AdState.activity?.toString()?.contains("CallHistoryScreen") == true ||
                AdState.activity?.toString()?.contains("UserCallHistory") == true ||
                AdState.activity?.toString()?.contains("SurveyActivity") == true ||
                AdState.activity?.toString()?.contains("ShowWaveThemeActivity") == true)
                AdState.skipFlag = true
        } catch (_: Exception) {
        }

        // Nothing more happens while an ad from AdConfigHolder or RewardedAdHolder is already on
        // screen.
        if (AdConfigHolder.isShowing || RewardedAdHolder.isShowing) return

        if (isFirstRun) {
            // With the dialog allowed and no skip pending, ShowDialogTask is posted on the current
            // activity after 100 ms. Either way, skipFlag is consumed here.
            if (AdConfig.shouldShowDialog()) {
                try {
                    if (!AdState.skipFlag)
                        AdState.activity?.let {
                            Handler(Looper.getMainLooper()).postDelayed(
                                ShowDialogTask(
                                    it, 0
                                ), 100
                            )
                        }
                    AdState.skipFlag = false
                } catch (_: Exception) {
                }
            }
            else {
                try {
                    Handler(Looper.getMainLooper()).postDelayed({ }, 100)
                } catch (_: Exception) {
                }
            }
        } else {
            try {
                //ad
                val currentActivity = AdState.activity
                // The update path requires a current activity that passes canCheckUpdate, then app
                // details whose status equals "1" ignoring case and whose link is non-empty.
                if (currentActivity != null && AdConfig.canCheckUpdate(currentActivity)) {
                    try {
                        instance?.appDetails?.let { appDetail_ ->
                            if (appDetail_.status != null &&
                                !TextUtils.isEmpty(appDetail_.status) &&
                                (appDetail_.status?.isEmpty() != true) && appDetail_.status.equals("1", true) &&
                                appDetail_.link != null &&
                                !TextUtils.isEmpty(appDetail_.link)
                            ) {
                                if (!SplashActivity.isLaunched && AdDispatcher.instance != null) {
                                    Handler(Looper.getMainLooper()).postDelayed({ }, 100)
                                }
                            }
                        }
                    } catch (_: Exception) {
                    }
                } else if (!AdConfig.isPremiumUser() && !SplashActivity.isLaunched && AdState.adLoaded != null && (Date().time - AdState.lastShownTime) < 14400000L) {
                    Handler(Looper.getMainLooper()).postDelayed({ }, 100)
                }
                // Cleared after each non-first-run start, so the next start sees false unless the
                // flag is set again.
                SplashActivity.isLaunched = false
            } catch (_: Exception) {
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Holds the latest created, started or resumed activity; only that activity's destroy
        // clears it.
        AdState.activity = activity
        try {
            // Every created activity keeps the screen on for as long as its window is shown.
            activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (_: Exception) {
        }

        try {
            val fam = FirebaseInAppMessaging.getInstance()
            fam.addClickListener { _, _ -> }
        } catch (_: Exception) {
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Any pause marks the app as not in the foreground until the next resume, including the
        // short gap while switching between activities.
        isInForeground = false

        //callHistory
        try {
            // The session is paused before it is destroyed, and only when one exists.
            CallHistoryHost.getInstance().also { callHistoryHost ->
                callHistoryHost.adSession?.let {
                    CallHistoryHost.getInstance().adSession?.pause()
                    CallHistoryHost.getInstance().adSession?.destroy()
                }
            }
        } catch (_: Exception) {}
        try {
            CallHistoryHost.getInstance().also { callHistoryHost ->
                callHistoryHost.dialog?.let {
                    // The loading dialog is dismissed only while one exists.
                    CallHistoryHost.getInstance().dismissLoadingDialog()
                }
            }
        } catch (_: Exception) {}

        //rewarded
        try {
            // The rewarded timer is paused and then destroyed, and only when one exists.
            RewardedAdHolder.timer?.apply {
                pause()
                RewardedAdHolder.timer?.destroy()
            }
        } catch (_: Exception) {
        }

        var dialog : Dialog? = null
        try {
            dialog = RewardedAdHolder.loadingDialog
            // The rewarded loading dialog is dismissed only when it is actually showing.
            if (dialog?.isShowing == true)
                dialog.dismiss()
        } catch (_: Exception) {
        }

        //adSession
        try {
            val homeInstance = AdConfigHolder.getInstance()
            // The AdConfigHolder ad session gets the same pause-then-destroy as the call history
            // one.
            homeInstance?.adSession?.let { adSession ->
                AdConfigHolder.getInstance()?.adSession?.pause()
                AdConfigHolder.getInstance()?.adSession?.destroy()
            }
        } catch (_: Exception) {
        }

        //call interstitial
        try {
            val homeInstance = AdConfigHolder.getInstance()
            // The AdConfigHolder loading dialog is dismissed only while an interstitial ad is
            // held.
            AdConfigHolder.interstitialAd?.let { adSession ->
                AdConfigHolder.getInstance()?.dismissLoadingDialog()
            }
        } catch (_: Exception) {
        }

        //interstitial
        try {
            val interstitialAd = InterstitialManager.currentAd
            // The current interstitial is paused and then destroyed, and only when one exists.
            interstitialAd?.apply {
                pause()
                InterstitialManager.currentAd?.destroy()
            }
        } catch (_: Exception) {
        }

        //dialog
        try {
            val loadingDialog = InterstitialManager.loadingDialog
            loadingDialog?.let {
                if (it.isShowing == true)
                    it.dismiss()
            }
        } catch (_: Exception) {
        }
    }

    override fun onActivityResumed(activity: Activity) {
        isInForeground = true
        AdState.activity = activity

        try {
            // localClassName is lowercased before matching. Each matching resume appends another
            // entry, so activityNames can hold duplicates.
            val className = activity.localClassName.toString().lowercase(Locale.getDefault())
            if (className.contains("playcoredialogwrapperactivity")) {
                activityNames.add("playcoredialogwrapperactivity")
            }
        } catch (_: Exception) {
        }
    }

    override fun onActivityStarted(activity: Activity) {
        AdState.activity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check means that destroying an older activity after a newer one has started
        // leaves the newer reference in place.
        if (AdState.activity === activity)
            AdState.activity = null
    }

    companion object {
        /**
         * Renaming the JVM getter to instanceRef avoids a clash with the explicit getInstance(),
         * which would otherwise have the same JVM signature.
         */
        @get:JvmName("instanceRef")
        var instance: MyAppIsland? = null

        /** The same as instance, for callers that use the getter form. */
        fun getInstance(): MyAppIsland? = instance

        var stateHolder: AdState? = null
        var adHelper: AdDispatcher? = null
        var prefs: SharedPreferences? = null
        var analytics: FirebaseAnalytics? = null

        var cachedFlag: Boolean? = null
        var lastTimestamp: Long = 0

        /**
         * Appended in onActivityResumed and kept for the life of the process.
         */
        val activityNames: ArrayList<String> = ArrayList<String>()
        /**
         * Starts true, so the app counts as in the foreground before any activity has resumed.
         */
        var isInForeground: Boolean = true
        var isFirstRun : Boolean = true

        /**
         * 10 × 60 × 60 × 1000 = 36,000,000 ms.
         */
        const val TEN_HOURS_MILLIS = 10 * 60 * 60 * 1000L

        /**
         * AppPrefs keys of the notch's silent mode (the card's bell, stored where the card and the
         * silent-notification setting read it), keep-screen-on and click-disable switches.
         */
        const val silentModeKey = "key_silent_notification"
        const val keepScreenOnKey = "key_keep_screen_on"
        const val flagDisableClick = "key_disable_click"

        /** Logs a category/action analytics event. */
        fun logEvent(context: Context?, category: String, action: String?) =
            AnalyticsHelper.logEvent(context, category, action)
        }

    /** The remote app details; the same as appDetails. */
    fun getDetailApp(): ModelDetailApp? = appDetails

    fun getModelHelper(): ModelDetailApp? = appDetails

    fun getAppDetails(): ModelDetailApp? = appDetails

    /**
     * Renamed to appDetailsRef because the default getter name would clash with the explicit
     * getAppDetails().
     */
    @get:JvmName("appDetailsRef")
    val appDetails: ModelDetailApp?
        get() {
            var detailsApp : ModelDetailApp? = null
            try {
                // Preferences are opened lazily, in the same way as in onCreate, in case onCreate
                // could not open them.
                if (prefs == null)
                    prefs = (getSystemService(Context.USER_SERVICE) as UserManager?)?.takeIf { it.isUserUnlocked }
                        ?.let { getSharedPreferences("MyAdsPrefs", MODE_PRIVATE) }
                        ?: createDeviceProtectedStorageContext()?.getSharedPreferences("MyAdsPrefs", MODE_PRIVATE)
            } catch (_: Exception) {
            }
            try {
                val gson = Gson()
                val json = prefs?.getString("app_details", "")
                // A missing key yields "", and Gson parses that to null. The !! then throws, the
                // catch swallows it, and null is returned. Malformed JSON also ends as null, and
                // every access parses afresh.
                detailsApp = gson.fromJson(json, object : TypeToken<ModelDetailApp?>() {
                }.type)!!
            } catch (_: Exception) {
            }
            return detailsApp
        }

    fun saveAppDetails(obj: ModelDetailApp?) {
        try {
            if (prefs == null)
                prefs = (getSystemService(Context.USER_SERVICE) as UserManager?)?.takeIf { it.isUserUnlocked }
                    ?.let { getSharedPreferences("MyAdsPrefs", MODE_PRIVATE) }
                    ?: createDeviceProtectedStorageContext()?.getSharedPreferences("MyAdsPrefs", MODE_PRIVATE)
        } catch (_: Exception) {
        }
        try {
            val editor = prefs?.edit()

            // apply writes asynchronously. A null obj is stored as the JSON text "null", which
            // reads back as null.
            editor?.putString("app_details", Gson().toJson(obj))?.apply()
        } catch (_: Exception) {
        }
    }

    val activation: ModelDetailActivation?
        get() {
            var detailsActivation: ModelDetailActivation? = null
            try {
                if (prefs == null)
                    prefs = (getSystemService(Context.USER_SERVICE) as UserManager?)?.takeIf { it.isUserUnlocked }
                        ?.let { getSharedPreferences("MyAdsPrefs", MODE_PRIVATE) }
                        ?: createDeviceProtectedStorageContext()?.getSharedPreferences("MyAdsPrefs", MODE_PRIVATE)
            } catch (_: Exception) {
            }
            try {
                val gson = Gson()
                // Reading works like appDetails but uses the "activation_details" key, so a
                // missing or malformed value returns null.
                val json = prefs?.getString("activation_details", "")
                detailsActivation = gson.fromJson(
                    json,
                    object : TypeToken<ModelDetailActivation?>() {
                    }.type
                )!!
            } catch (_: Exception) {
            }
            return detailsActivation
        }

    fun saveActivation(obj: ModelDetailActivation?) {
        try {
            if (prefs == null)
                prefs = (getSystemService(Context.USER_SERVICE) as UserManager?)?.takeIf { it.isUserUnlocked }
                    ?.let { getSharedPreferences("MyAdsPrefs", MODE_PRIVATE) }
                    ?: createDeviceProtectedStorageContext()?.getSharedPreferences("MyAdsPrefs", MODE_PRIVATE)
        } catch (_: Exception) {
        }
        try {
            val editor = prefs?.edit()
            // Writes asynchronously to "activation_details". Passing null stores "null", so the
            // activation getter returns null.
            editor?.putString("activation_details", Gson().toJson(obj))?.apply()
        } catch (_: Exception) {
        }
    }
}
