/*
 * Writes stopwatch text into the notch's stopwatch views, showing the stopwatch layout only on the
 * first call.
 */
package app.notch

import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

class SwLayoutTextLambda(private val text: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        if (!FloatingNotifService.hasShownSwLayout) {
            NotchStateManager.showStopWatchLayout()
            // The flag is set after showing, so later calls, while it stays true, only update the
            // text.
            FloatingNotifService.hasShownSwLayout = true
        }

        // Null views are skipped by the safe calls.
        NotchViewHolder.stopWatchText?.text = text
        MyAccesibilityService.small_sw_text?.text = text
    }
}
