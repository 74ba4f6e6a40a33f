package com.zentenix.notchscreenview.serviceutils

import android.content.Context
import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Screen-side access to the island service's overlay state.
 */
object OverlayServiceHelper {

    /** Stores the context for the island code when the service has not stored its own yet. */
    fun initService(context: Context) {
        if (MyAccesibilityService.context == null) {
            MyAccesibilityService.setContext(context)
        }
    }

    fun isServiceRunning(): Boolean = MyAccesibilityService.isServiceRunning()

    /** The small island window's view, or null while it is not created. */
    fun getNotchView(): View? = MyAccesibilityService.mFloatingSmallView

    /** The context the island code currently works with. */
    fun getCurrentSource(): Context? = MyAccesibilityService.context
}
