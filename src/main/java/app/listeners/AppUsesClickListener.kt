/*
 * Handles clicks on the app usage screen: mode 0 goes back, and any other mode logs a premium-icon
 * event and then branches on network state. When connected, it opens PremiumActivity; otherwise it
 * passes the activity to f_2.i0.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v4.media.session.f_2
import android.view.View
import com.zentenix.notchscreenview.activity.AppUsesActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import config.AdConfig

class AppUsesClickListener(val activity: AppUsesActivity, val mode: Int) : View.OnClickListener {
    override fun onClick(p0: View?) {
        when (mode) {


            0 ->
            {
                activity.onBackPressed()
            }

            else ->
            {
                AdConfig.logEvent(activity, "AppUsesScreen","PremiumIconClick")

                // Checks the active network's connected-or-connecting flag. A missing network or
                // any exception while reading it counts as offline.
                val isConnected: Boolean = try {
                    val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                    activeNetwork?.isConnectedOrConnecting == true
                } catch (_: Exception) {
                    false
                }

                if (isConnected) {
                    // Internet is available
                    activity.startActivity(Intent(activity, PremiumActivity::class.java))
                }else{
                    // Internet is not available
                    f_2.i0(activity)
                }
            }

        }
    }
}
