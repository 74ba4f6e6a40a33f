/*
 * Runnable that DisplayActivity runs in two modes. Mode 0 applies the activity's delayed update.
 * Any other mode refreshes the notch layout, but only while the accessibility service runs and
 * AppConstants.updateFromWindow returns true for the current window.
 */
package app.listeners

import android.content.Context
import android.view.WindowManager
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import ie.ActivityTask
import app.notch.AppConstants
import app.notch.NotchLayoutUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DisplayDelayedTask(val activity: DisplayActivity, val mode : Int) : Runnable {
    override fun run() {
        when (mode)
        {
            0 ->
            {
                // The runnable can fire after the activity has closed, so a finishing or destroyed
                // activity is skipped.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.applyDelayedUpdate()
                }
            }

            else ->
            {
                if (MyAccesibilityService.isServiceRunning()) {
                    if (activity.mWm == null) {
                        // The WindowManager is fetched once and cached on the activity for later
                        // runs.
                        activity.mWm = activity.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    }
                    val windowManager = activity.mWm

                    if (windowManager != null && AppConstants.updateFromWindow(activity.applicationContext, windowManager))
                    {
                        val task = ActivityTask(activity, 2)
                        // The try guards only the launch call; an exception thrown inside
                        // NotchLayoutUpdater.run happens in the coroutine and is not caught here.
                        try {
                            CoroutineScope(Dispatchers.Default).launch {
                                NotchLayoutUpdater(activity, task).run()
                            }

                        } catch (_: Exception) {
                        }
                    }
                }
            }

        }
    }
}
