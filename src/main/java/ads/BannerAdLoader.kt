/*
 * Builds a standard banner AdView for the app's banner ad unit and a default AdRequest, then on
 * the main dispatcher passes both, with the three layouts and the context, to AdViewOrLocationJob,
 * which it invokes with the current coroutine scope.
 */
package ads

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.Models.ModelDetailApp
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BannerAdLoader(
    private val context: Context,
    private val app: ModelDetailApp,
    private val frameLayout: FrameLayout,
    private val relativeLayout: RelativeLayout,
    private val linearLayout: LinearLayout
) {
    suspend fun load() {
        val adView = AdView(context).apply {
            setAdSize(AdSize.BANNER)
            // The non-null assertion throws NullPointerException when bannerAdUnitId is null, so
            // nothing reaches the layouts.
            adUnitId = app.bannerAdUnitId!!
        }
        val adRequest = AdRequest.Builder().build()
        // The view is attached to the layouts on the main thread
        withContext(Dispatchers.Main) {
            // AdViewOrLocationJob receives the scope from inside withContext, so whatever it
            // starts is tied to the main dispatcher.
            AdViewOrLocationJob(
                adView,
                adRequest,
                frameLayout,
                relativeLayout,
                linearLayout,
                context
            ).invoke(this)
        }
    }
}
