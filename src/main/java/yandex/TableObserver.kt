package yandex

import android.app.Activity
import ads.AdSession
import ads.AdFlags

/**
 * The five-second wait for a Yandex interstitial behind the loading dialog. The ad is shown on
 * the first tick it is loaded. If none came, the waiting caller goes on: in mode 1 the close
 * callback of showInterstitial, otherwise the fallback callback of showInterstitialWithCallback.
 */
class TableObserver(val activity: Activity, val mode: Int = 0) : AdSession(5000L) {

    override fun onTick(millisUntilFinished: Long) {
        if (AdFlags.isDisabled) return
        if (InterstitialManager.interstitialAd != null) {
            cancel()
            show()
        }
    }

    override fun onFinish() {
        if (InterstitialManager.interstitialAd != null) {
            show()
            return
        }
        dismissDialog()
        if (mode == 1) {
            InterstitialManager.closeCallback?.onAdDismissed()
            InterstitialManager.closeCallback = null
        } else {
            InterstitialManager.fallbackCallback?.onUnavailable()
            InterstitialManager.fallbackCallback = null
        }
    }

    private fun show() {
        dismissDialog()
        try {
            if (!activity.isFinishing) {
                InterstitialManager.interstitialAd?.show(activity)
                return
            }
        } catch (_: Exception) {
        }
        InterstitialManager.closeCallback?.onAdDismissed()
        InterstitialManager.closeCallback = null
        InterstitialManager.fallbackCallback?.onUnavailable()
        InterstitialManager.fallbackCallback = null
    }

    private fun dismissDialog() {
        try {
            if (InterstitialManager.loadingDialog?.isShowing == true) InterstitialManager.loadingDialog?.dismiss()
        } catch (_: Exception) {
        }
    }
}
