/*
 * Makes both timer texts visible and fills them with the duration formatted by NotifHelper. While
 * FloatingNotifService.hasShownTiLayout is still false, the call first waits through
 * NotifHelper.awaitDelay and only then sets the flag, so the wait happens once.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.SmallTimerTextLambda(
        timeText: String
    ) {
        // Visibility
        NotchViewHolder.timerText?.visibility = View.VISIBLE
        NotchViewHolder.bgTimerText?.visibility = View.VISIBLE

        // Text
        MyAccesibilityService.small_timer_text?.text = NotifHelper.formatDuration(timeText)
        NotchViewHolder.bgTimerText?.text = " " + NotifHelper.formatDuration(timeText)

        // Only the first time the timer layout is shown
        if (!FloatingNotifService.hasShownTiLayout) {
            NotifHelper.awaitDelay()
            FloatingNotifService.hasShownTiLayout = true
        }
}
