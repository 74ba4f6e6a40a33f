/*
 * When invoked as a suspend function with a scope, sends one default AdRequest to the given
 * AdLoader.
 */
package ads

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import kotlinx.coroutines.CoroutineScope

class AdRequestJob(val loader: AdLoader) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val request = AdRequest.Builder().build()
        loader.loadAd(request)
    }
}
