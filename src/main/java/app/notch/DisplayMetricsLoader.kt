/*
 * Reads the default display's pixel width and height through the service's window manager and
 * stores them in MyAccesibilityService on the main thread, then sets resultRef to 1.
 */
package app.notch

import android.util.DisplayMetrics
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DisplayMetricsLoader(
    private val resultRef: Ref.IntRef
) {
    suspend operator fun invoke() {
        try {
            val dm = DisplayMetrics()
            // With no window manager the metrics stay at zero, so 0 by 0 is stored and resultRef
            // still becomes 1.
            MyAccesibilityService.mWindowManager?.defaultDisplay?.getMetrics(dm)
            val newHeight = dm.heightPixels
            val newWidth = dm.widthPixels

            withContext(Dispatchers.Main) {
                MyAccesibilityService.scopeWidth = newWidth
                MyAccesibilityService.scopeHeight = newHeight
                resultRef.element = 1
            }
        } catch (e: Exception) {
            // empty
        }
    }
}
