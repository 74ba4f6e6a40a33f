package app.notch

import android.content.Context
import android.content.res.Resources
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Applies a new collapsed size and x position. Every failure is swallowed.
 */
suspend fun LayoutResizeLambda(
    mainWidth: Int,
    mainheight: Int,
    context: Context,
    currentX: Int
) {

    // If the width cannot be set, nothing else is resized.
    try {
        MyAccesibilityService.collapsed_iv?.layoutParams?.width = mainWidth
    } catch (e: Exception) {
        return
    }
    try {

        MyAccesibilityService.collapsed_iv?.layoutParams?.height = mainheight

        MyAccesibilityService.collapsed_iv?.requestLayout()
        MyAccesibilityService.backParentSmall?.let { parent ->
            val screenW = Resources.getSystem().displayMetrics.widthPixels

            // Child clips are recomputed only when the screen width differs from the last pass,
            // e.g. after rotation.
            if (parent.currentWidth != screenW) {
                parent.currentWidth = screenW

                for (i in 0 until parent.childCount) {
                    parent.applyTagAttributes(parent.getChildAt(i))
                }

                parent.requestLayout()
            }
        }
        // Both round views share one params object, set to a mainheight by mainheight square.
        val params = MyAccesibilityService.back2SmallRoundNotif?.layoutParams

        params?.width = mainheight
        params?.height = mainheight
        MyAccesibilityService.back2SmallRoundNotif?.layoutParams = params
        MyAccesibilityService.back3SmallRoundMusic?.layoutParams = params
        refreshLayout(mainheight, context)
        if (MyAccesibilityService.isServiceRunning()) {
            if (MyAccesibilityService.mWindowManager != null) {
                // A failed small-window update is caught here, so the big window still gets
                // updated.
                try {
                    if (MyAccesibilityService.floatingSmallParams != null && MyAccesibilityService.mFloatingSmallView != null) {
                        MyAccesibilityService.floatingSmallParams?.x = currentX
                        MyAccesibilityService.mWindowManager?.updateViewLayout(
                            MyAccesibilityService.mFloatingSmallView,
                            MyAccesibilityService.floatingSmallParams
                        )
                    }
                } catch (e: Exception) {
                }
                // The big window is re-laid out with its existing params. Only the small one moves
                // to currentX.
                if (MyAccesibilityService.floatingBigParams != null && MyAccesibilityService.mFloatingBigView != null) {
                    MyAccesibilityService.mWindowManager?.updateViewLayout(
                        MyAccesibilityService.mFloatingBigView,
                        MyAccesibilityService.floatingBigParams
                    )
                }
            }
        }
    } catch (e: Exception) {

    }


}
