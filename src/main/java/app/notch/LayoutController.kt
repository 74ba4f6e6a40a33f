package app.notch

import android.view.View
import android.view.WindowManager
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Brings the island back from the background before a layout is shown on it: visible, opaque
 * and taking touches again.
 */
object LayoutController {
    fun prepareLayout() {
        val view = MyAccesibilityService.mFloatingSmallView ?: return
        view.alpha = 1f
        view.visibility = View.VISIBLE
        val params = MyAccesibilityService.floatingSmallParams ?: return
        if (params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0) {
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
            try {
                MyAccesibilityService.mWindowManager?.updateViewLayout(view, params)
            } catch (e: Exception) {
            }
        }
    }
}
