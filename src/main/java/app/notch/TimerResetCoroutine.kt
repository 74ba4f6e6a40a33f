package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Shows the timer views, resets their text and re-checks the timer layout.
 */
suspend fun timerResetCoroutine() {
    NotchViewHolder.timerText?.visibility = View.VISIBLE
    NotchViewHolder.bgTimerText?.visibility = View.VISIBLE
    MyAccesibilityService.small_timer_text?.setText("0:00:00")
    NotchViewHolder.bgTimerText?.setText("0:00:00")
    // Runs last, after both timer views are visible and reset to "0:00:00".
    NotchStateManager.checkTimerLayout()
}
