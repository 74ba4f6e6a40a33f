/*
 * Waits one second without blocking the thread, then hides the flashy border view if it exists.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.delay

class FlashyBorderHideTask {
    suspend fun run() {
        delay(1000)
        MyAccesibilityService.viewFlashyBorder?.visibility = View.GONE
    }
}
