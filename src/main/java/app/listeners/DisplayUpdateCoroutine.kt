/*
 * Refreshes DisplayActivity's border controls. State is read through NotchBorderCoroutine calls on
 * the IO dispatcher, and views are then updated back on the caller's dispatcher, so this must be
 * launched from a main-thread scope.
 */
package app.listeners

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import notch.NotchController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateDisplay(activity: DisplayActivity) {
    // Mode 4's result picks the branch. True shows the off image, runs mode 2 and hides the border
    // options; false shows the on image, runs mode 1 and shows them.
    if (withContext(Dispatchers.IO, NotchBorderCoroutine(activity, null, 4)) as Boolean) {
        activity.getSwitchImage().setImageResource(R.drawable.off)
        withContext(Dispatchers.IO, NotchBorderCoroutine(activity, null, 2))
        activity.getBorderOptionsLayout().visibility = View.INVISIBLE
    } else {
        activity.getSwitchImage().setImageResource(R.drawable.on)

        withContext(Dispatchers.IO, NotchBorderCoroutine(activity, null, 1))
        activity.getBorderOptionsLayout().visibility = View.VISIBLE
    }
    val bordercolor = withContext(Dispatchers.IO, NotchBorderCoroutine(activity, null, 3)) as String
    // The mode 3 string must be something Color.parseColor accepts, such as "#FF0000".
    activity.getBorderColorView().setColorFilter(Color.parseColor(bordercolor), PorterDuff.Mode.SRC_IN)
    try {
        // The floating view is refreshed only when the accessibility service runs and already has
        // one. Errors are ignored so the preview still updates.
        if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
            NotchController.refreshFloatingView(activity.applicationContext)
        }
    } catch (unused: Exception) {
    }
    activity.updatePreview()
}
