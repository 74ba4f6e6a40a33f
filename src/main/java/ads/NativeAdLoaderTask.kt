package ads

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NativeAdLoaderTask {

    /**
     * loadAd is issued on Main. The loaded ad is cached as AdLoaderHelper.nativeAdSecondary for the
     * big call-end view. A load failure reaches TypedAdListener with type 0, and exceptions while
     * building are ignored.
     */
    suspend fun run(context: Context, adUnitId: String) {
        try {
            val builder = AdLoader.Builder(context, adUnitId).forNativeAd { AdLoaderHelper.nativeAdSecondary = it }
            builder.withAdListener(TypedAdListener(context, 0))
            val build = builder.build()

            withContext(Dispatchers.Main) {
                build.loadAd(AdRequest.Builder().build())
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }
}
