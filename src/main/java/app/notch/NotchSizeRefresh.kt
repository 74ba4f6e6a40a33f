package app.notch

import android.content.Context
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * After the collapsed notch and its two round views took a new size ([height] px), re-lays them
 * out and updates the small island window so the new size shows at once. Without the running
 * service or its small window nothing happens; a failed window update is dropped.
 */
fun refreshLayout(height: Int, applicationContext: Context) {
    MyAccesibilityService.back2SmallRoundNotif?.requestLayout()
    MyAccesibilityService.back3SmallRoundMusic?.requestLayout()
    MyAccesibilityService.backParentSmall?.requestLayout()
    if (!MyAccesibilityService.isServiceRunning()) return
    val windowManager = MyAccesibilityService.mWindowManager ?: return
    val smallView = MyAccesibilityService.mFloatingSmallView ?: return
    val smallParams = MyAccesibilityService.floatingSmallParams ?: return
    try {
        windowManager.updateViewLayout(smallView, smallParams)
    } catch (_: Exception) {
    }
}
