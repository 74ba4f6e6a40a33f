package ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.SplashActivity
import config.AdConfig
import ui.WindowUtils

/**
 * The Google interstitial: one shared ad, its loading flag, and the caller waiting for it. A show
 * request puts up a loading dialog for at most five seconds (InterstitialTimeoutTimer) and then
 * falls back to the Facebook and Yandex ads, or to no ad.
 */
class InterstitialManager {

    var loadingDialog: Dialog? = null
    var loadingTimer: InterstitialTimeoutTimer? = null

    /** The running wait, as the application pauses and ends it. */
    val adSession: AdSession?
        get() = loadingTimer

    /** The caller waiting for the current show. */
    var callback: AdCallback?
        get() = interstitialCallback
        set(value) { interstitialCallback = value }

    fun dismissLoadingDialog() {
        try {
            if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
        } catch (_: Exception) {
        }
    }

    /** Loads the Google interstitial unless one is held or loading, or the user is ad-free. */
    fun loadInterstitialAd(activity: Activity) {
        if (!isConnected(activity) || AdConfig.isAdFree(activity)) return
        if (interstitialAd != null || isLoadingAd) return
        val adUnitId = SplashActivity.adUnitId3
        if (adUnitId == null || TextUtils.isEmpty(adUnitId)) return
        isLoadingAd = true
        try {
            InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), InterstitialLoadCallback(this, activity))
        } catch (_: Exception) {
            isLoadingAd = false
        }
    }

    /**
     * Shows the interstitial, then calls callback once it is closed. Ad-free users, skipped
     * requests (adSkipCount) and requests between two shows (frequency) go on at once.
     */
    fun showInterstitial(activity: Activity, callback: AdCallback?, allowFallback: Boolean) {
        if (isAdShowing) {
            callback?.onAdClosed()
            return
        }
        interstitialCallback = callback
        if (AdConfig.isAdFree(activity) || AdFlags.isDisabled || isAdShowing) {
            finish()
            return
        }
        if (adSkipCount > 0) {
            adSkipCount--
            finish()
            return
        }
        // With frequency 3 an ad is shown on every third request.
        val frequency = AdConfig.getAdFrequency()
        if (frequency > 1) {
            if (adShowCounter >= frequency) {
                adShowCounter = 1
            } else {
                adShowCounter++
                finish()
                return
            }
        }
        if (!isConnected(activity) && interstitialAd == null) {
            finish()
            return
        }
        if (interstitialAd == null) loadInterstitialAd(activity)
        try {
            loadingTimer?.cancel()
        } catch (_: Exception) {
        }
        dismissLoadingDialog()
        try {
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_loading)
            dialog.setCancelable(false)
            dialog.window?.let { window ->
                WindowUtils.setWindowBackground(0, window)
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                val lp = window.attributes
                lp.gravity = Gravity.CENTER
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setDimAmount(0.82f)
                window.attributes = lp
            }
            loadingDialog = dialog
            if (!activity.isFinishing) dialog.show()
        } catch (_: Exception) {
        }
        loadingTimer = InterstitialTimeoutTimer(this, activity, allowFallback)
        loadingTimer?.start()
    }

    private fun finish() {
        interstitialCallback?.onAdClosed()
        interstitialCallback = null
    }

    private fun isConnected(activity: Activity): Boolean = try {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.activeNetworkInfo?.isConnectedOrConnecting == true
    } catch (_: Exception) {
        false
    }

    companion object {
        @JvmField
        var instance: InterstitialManager? = null

        @JvmStatic
        fun getInstance(): InterstitialManager? = instance

        @JvmField
        var interstitialAd: InterstitialAd? = null
        @JvmField
        var isLoadingAd = false
        var isLoading: Boolean
            get() = isLoadingAd
            set(value) { isLoadingAd = value }
        @JvmField
        var isAdShowing = false
        val isShowing: Boolean
            get() = isAdShowing

        /** Set when a load failed, so the dismissal of a fallback ad goes on with the caller. */
        @JvmField
        var shouldShowOnDismiss = false
        @JvmField
        var interstitialCallback: AdCallback? = null

        /** Requests still to skip before the next ad. */
        @JvmField
        var adSkipCount = 0
        /** Requests since the last ad, compared with the frequency. */
        @JvmField
        var adShowCounter = 1
    }
}

/** The same interstitial state under the names the application and loaders use. */
typealias AdConfigHolder = InterstitialManager
typealias InterstitialAdManager = InterstitialManager
