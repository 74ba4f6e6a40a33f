package app.billing

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import app.callbacks.AdCallback
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.SplashActivity
import config.AdConfig
import ads.RewardedAdManager
import yandex.InterstitialManager

/**
 * The plans dialog's watch-ad button: shows the rewarded ad (or the Yandex interstitial when
 * interstitials are used), ad unit id6 first, then the app-detail one.
 */
class CoroutineHelper(
    val activity: Activity,
    val source: String,
    val appId: String?,
    val id6: String?,
    val enabled: Boolean,
    val callback: AdCallback,
    val fromAdUnlockContinue: Boolean
) : View.OnClickListener {

    override fun onClick(view: View?) {
        AdConfig.logEvent(activity, "${source}_NotSupportDialog", "WatchAd")
        val isConnected = try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.activeNetworkInfo?.isConnectedOrConnecting == true
        } catch (e: Exception) {
            false
        }
        if (!isConnected) {
            Toast.makeText(activity, activity.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show()
            return
        }
        AdDialogs.noPlansDialog?.dismiss()
        val rewardCallback = AdFailedDialogArgs(activity, fromAdUnlockContinue, source, enabled, callback)
        if (AdConfig.useInterstitialAds(activity)) {
            InterstitialManager.showInterstitialWithCallback(activity, rewardCallback, AdConfig.getYandexInterstitialId())
        } else {
            val adUnitId = if (!id6.isNullOrEmpty()) id6 else SplashActivity.adUnitId6
            RewardedAdManager.showAd(activity, rewardCallback, adUnitId)
        }
    }
}
