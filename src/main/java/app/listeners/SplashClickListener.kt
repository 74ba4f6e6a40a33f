/*
 * Handles the two buttons of the splash retry dialog. Action 0 retries: it ignores taps within
 * 1200 ms, tears down SplashActivity's shared adManager and stops with a toast when there is no
 * network. Otherwise it marks MyAppIsland.isFirstRun false, closes the dialog and starts the
 * remote config fetch, the splash ad load and a premium sync tagged Splash. Any other action
 * closes the dialog and calls finishAffinity.
 */
package app.listeners

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import app.keywords.PremiumManager
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland

class SplashClickListener(private val activity: SplashActivity, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // Prevent rapid taps
                val clickTime = System.currentTimeMillis()
                // With startTime 10000, a tap at 10900 is dropped (900 < 1200), while one at 11300
                // proceeds and becomes the new start, even if the network check below then fails.
                if (clickTime - activity.startTime < 1200) return
                activity.startTime = clickTime

                try {
                    val adManager = SplashActivity.adManager
                    if (adManager != null) {
                        adManager.cancel()
                        SplashActivity.adManager?.destroy()
                    }
                } catch (e: Exception) {
                }

                // Re-verify internet
                try {
                    val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val network = cm.activeNetworkInfo
                    if (network == null || !network.isConnectedOrConnecting) {
                        Toast.makeText(activity, "Check your internet connection!", Toast.LENGTH_SHORT).show()
                        return
                    }
                } catch (e: Exception) {
                    Toast.makeText(activity, "Check your internet connection!", Toast.LENGTH_SHORT).show()
                    return
                }

                MyAppIsland.isFirstRun = false

                activity.dismissRetryDialog()

                activity.fetchRemoteConfig()
                activity.loadSplashAd()

                PremiumManager.syncPremiumIfOnline(activity.applicationContext, "Splash")
            }
            else -> {  activity.retryDialog?.dismiss()
                activity.finishAffinity()}
        }
    }
}
