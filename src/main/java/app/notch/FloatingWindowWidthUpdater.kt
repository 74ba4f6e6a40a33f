package app.notch

import android.view.Gravity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Moves the floating big view to the top at the captured y offset, sets its width
 * and updates its layout. Returns null when there is no window manager.
 */
suspend fun floatingWindowWidthUpdater(yRef: Ref.IntRef, width: Int, speed: Int): Unit? {
    val svc = MyAccesibilityService
    svc.floatingBigParams?.gravity = Gravity.TOP
    svc.floatingBigParams?.y = yRef.element
    // When folded, width is 65% of the screen width, for example 1080 gives 702. Otherwise it is
    // the smaller of width and speed.
    svc.floatingBigParams?.width = if (AppConstants.deviceConfig.foldStatus) (AppConstants.deviceConfig.width * 0.65).roundToInt() else minOf(width, speed)
    // Param changes take effect only through this call.
    return svc.mWindowManager?.updateViewLayout(svc.mFloatingBigView, svc.floatingBigParams)
}
