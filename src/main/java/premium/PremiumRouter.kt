package premium

import android.app.Activity
import android.content.Intent
import com.zentenix.notchscreenview.activity.PremiumActivity

/** Opens the regular premium screen from an offer screen; source names the screen that sent the user. */
object PremiumRouter {

    @JvmStatic
    fun openPremiumScreen(activity: Activity, source: String) {
        try {
            activity.startActivity(
                Intent(activity, PremiumActivity::class.java)
                    .putExtra("comesfrom_new", false)
                    .putExtra("source", source)
            )
        } catch (_: Exception) {
        }
    }
}
