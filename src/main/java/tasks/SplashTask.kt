package tasks

import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import yandex.YandexSetup

/**
 * Coroutine blocks of the splash screen, picked by kind (the decompiled lambda's bodies could not
 * be read; these do what the splash flow needs):
 * 11 sets up the ads SDK once ads are active (launched on IO from initializeServices);
 * 16 (launched on Main from onCreate) is the fallback that leaves the splash once the splash
 * delay has passed and nothing else scheduled the next screen (config fetch, ad callbacks).
 */
class SplashTask(
    private val activity: SplashActivity,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    constructor(activity: SplashActivity, completion: kotlin.coroutines.Continuation<*>?, kind: Int) :
        this(activity, kind)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            11 -> {
                try {
                    YandexSetup.start()
                } catch (ignored: Exception) {
                }
            }
            else -> {
                delay(SPLASH_DELAY_MS)
                // isFirstRun is true once navigation was scheduled or cancelled; the retry dialog
                // keeps an offline user on the splash.
                if (MyAppIsland.isFirstRun || activity.isFinishing || activity.isDestroyed) return
                if (activity.retryDialog?.isShowing == true) return
                activity.scheduleNavigation(0L)
            }
        }
    }

    companion object {
        const val SPLASH_DELAY_MS = 6000L
    }
}
