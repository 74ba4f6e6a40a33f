/*
 * Shows both timer text views, then writes the formatted duration of text to the small timer text
 * and, with a leading space, to the background timer text.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

class TimerTextUpdater(private val text: String) {
    suspend operator fun invoke() {
        NotchViewHolder.timerText?.visibility = View.VISIBLE
        NotchViewHolder.bgTimerText?.visibility = View.VISIBLE

        MyAccesibilityService.small_timer_text?.text = NotifHelper.formatDuration(text)

        NotchViewHolder.bgTimerText?.text = " ${
            NotifHelper.formatDuration(text)
        }"
    }
}
