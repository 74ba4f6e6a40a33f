/*
 * Syncs a DisplayActivity's toggle with state read on Dispatchers.IO through NotchBorderCoroutine.
 * The Boolean from selector 8 picks the branch: true gives the off icon, selector 6 and a hidden
 * overlay, and false gives the on icon, selector 5 and a shown overlay. Selector 7 then returns a
 * color string used to tint the icon view.
 */
package app.listeners

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.notch.AnimationState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DisplayStateUpdater(private val activity: DisplayActivity) {
    /**
     * View changes happen after each withContext returns to the caller's context, so update must
     * be called from a coroutine that may touch views.
     */
    suspend fun update() {
        if (withContext(Dispatchers.IO, NotchBorderCoroutine(activity, 8)) as Boolean) {
            activity.toggleIcon().setImageResource(R.drawable.off)
            withContext(Dispatchers.IO, NotchBorderCoroutine(activity, 6))
            activity.overlayView().visibility = View.INVISIBLE
        } else {
            activity.toggleIcon().setImageResource(R.drawable.on)
            withContext(Dispatchers.IO, NotchBorderCoroutine(activity, 5))
            activity.overlayView().visibility = View.VISIBLE
        }
        val str = withContext(Dispatchers.IO, NotchBorderCoroutine(activity, 7)) as String
        activity.iconView().setColorFilter(Color.parseColor(str), PorterDuff.Mode.SRC_IN)
        // A failure here is swallowed so that refreshUi below still runs.
        try {
            if (MyAccesibilityService.Companion.isServiceRunning() && MyAccesibilityService.Companion.mFloatingSmallView != null) {
                AnimationState.refresh(activity.applicationContext)
            }
        } catch (e: Exception) {
        }
        activity.refreshUi()
    }
}
