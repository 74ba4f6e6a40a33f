package ads

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlinx.coroutines.CompletableDeferred

/** Completes the waiting deferred once the Mobile Ads SDK has initialized. */
class AdInitListener(private val deferred: CompletableDeferred<Unit>) : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        if (!deferred.isCompleted) deferred.complete(Unit)
    }
}
