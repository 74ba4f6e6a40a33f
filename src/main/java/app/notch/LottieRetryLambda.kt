package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/**
 * Launch block that retries a Lottie change a moment after it was posted.
 * Kind 0 (NotchStateManager.hideRoundNotif): the round layout was hidden and its two Lottie
 * views were asked to pause; if either still runs after 500 ms while the layout stays hidden, it
 * is paused again.
 * Kind 10 (WeatherActivity.setMainWeatherEnabled): weather in the island was switched on, so the
 * running island shows its weather panel. Other kinds do nothing here.
 */
class LottieRetryLambda(
    private val arity: Int,
    private val completion: Continuation<Unit>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    constructor(kind: Int) : this(2, null, kind)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                delay(500L)
                if (NotchLayoutHolder.bottomVisibility == View.VISIBLE) return
                NotchViewHolder.bigWeatherLottie?.let { if (it.isAnimating) it.pauseAnimation() }
                NotchLayoutHolder.bottomLottie?.let { if (it.isAnimating) it.pauseAnimation() }
            }
            10 -> MyAccesibilityService.context?.let { NotchAnimator.showWeather(it) }
        }
    }
}
