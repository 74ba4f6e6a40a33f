/*
 * Handles a tap on the retry control of the failed-ad dialog. It logs the tap first, then checks
 * connectivity. When offline it shows a toast and leaves the dialog open. When online it dismisses
 * the shared failed-ad dialog and packs the constructor values into AdFailedDialogArgs. AdConfig
 * then decides whether that callback goes to the interstitial manager or to the rewarded ad
 * manager.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import app.callbacks.AdCallback
import config.AdConfig
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyUtils
import ads.RewardedAdManager
import yandex.InterstitialManager

class AdFailedRetryListener(
    val activity: Activity,
    val useApplovin: String,
    val isAppLovin: Boolean,
    val dialog: AdCallback,
    val adCallback: Boolean
) : View.OnClickListener {

    override fun onClick(view: View) {
        AdConfig.logEvent(activity, "${useApplovin}_AdFailedDialog", "Retry")
        // Any exception while reading the connectivity service counts as offline, so the retry
        // stops at the toast instead of crashing.
        val isConnected = try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetworkInfo
            network?.isConnectedOrConnecting == true
        } catch (e: Exception) {
            false
        }
        // Returning here keeps AdDialogs.adFailedDialog showing, so the user can tap retry again
        // once the network is back.
        if (!isConnected) {
            Toast.makeText(activity, MyUtils.getRealStringFromOtherLanguage(activity, R.string.check_internet_connection), Toast.LENGTH_SHORT).show()
            return
        }

        AdDialogs.adFailedDialog?.dismiss()

        // The constructor values go in a different order from the one this class receives them in:
        // isAppLovin comes before useApplovin, and the Boolean adCallback comes before the
        // AdCallback named dialog.
        val callback = AdFailedDialogArgs(activity, isAppLovin, useApplovin, adCallback, dialog)

        if (AdConfig.useInterstitialAds(activity)) {
            // A failed lookup of the ad unit id yields null rather than aborting the retry, and
            // the null id is still passed to the ad manager.
            val adUnitId: String? = try { MyAppIsland.instance?.appDetails?.adUnitId } catch (_: Exception) { null }
            InterstitialManager.showInterstitialWithCallback(activity, callback, adUnitId)
        } else {
            val adUnitId: String? = try { SplashActivity.adUnitId6 } catch (_: Exception) { null }
            RewardedAdManager.showAd(activity, callback, adUnitId)
        }
    }
}
