/*
 * When an animation ends, this clears the battery controller's lock. Unless the layout has slid,
 * it then reads the charging state from the sticky battery broadcast and refreshes the battery
 * display using the root layout width.
 */
package app.notch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

class BatteryAnimatorListener(
    private val mode: Int,
    private val appContext: Context?
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        with(NotchBatteryController) {
        // The lock is cleared first, so the controller is unlocked even when the hasSlid branch is
        // skipped.
        isLocked = false

        if (!hasSlid) {
            val f = rootLayout?.width?.toFloat() ?: 0f
            val isPlugged = if (appContext != null) {
                try {
                    // A null receiver returns the last sticky battery intent without registering
                    // anything.
                    val batteryStatus = appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    if (batteryStatus != null) {
                        val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                        var flagPlugged = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                                status == BatteryManager.BATTERY_STATUS_FULL

                        // isShowing changes only when a battery intent was read; a null context, a
                        // null intent or an exception leaves it as it was and counts as unplugged.
                        isShowing = flagPlugged
                        flagPlugged
                    } else false
                } catch (e: Exception) {
                    false
                }
            } else false
            // Example: a width of 300 with status full gives updateBatteryLevel(300f, mode,
            // false).
            updateBatteryLevel(f, mode, !isPlugged)
        }
        }
    }
}
