/*
 * Refreshes the notch views after the map layout is inflated. It reads a visibility flag off the
 * main thread, then shows the motion container and hides recording views when the flag is true. It
 * always re-checks the alarm, stopwatch, timer and torch layouts and hides the touch view.
 */
package app.notch

import ads.NotchSettingsLoader
import android.content.Context
import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.notchVisibilityCoroutine(context: Context) {
    NotchViewHolder.inflateMapLayout(context)

    // Run the check on the IO dispatcher
    val isVisible = withContext(Dispatchers.IO) {
        // The loader result is cast to Boolean, so a result of any other type throws
        // ClassCastException out of the coroutine. withContext resumes on the caller's dispatcher,
        // so the view changes below run there.
        NotchSettingsLoader(7, context).load() as Boolean
    }

    // Apply the result to the views
    if (isVisible) {
        NotchViewHolder.mapMotionLayout?.visibility = View.GONE
        NotchViewHolder.motionContainer?.visibility = View.VISIBLE

        // A state of 0 equals View.VISIBLE; storing View.GONE (8) means this block runs only until
        // something sets the state back to 0.
        if (NotchViewHolder.screenRecordingState == 0) {
            NotchViewHolder.screenRecordingLayout?.visibility = View.GONE
            NotchViewHolder.screenRecordingState = View.GONE
            NotchViewHolder.visibleScreenRecordingLayout?.visibility = View.GONE
        }

        NotchAnimator.showFindDirection()
    }
    NotchStateManager.hideSmallNotifLayout()
    NotchStateManager.checkAlarmLayout()
    NotchStateManager.checkStopWatchLayout()
    NotchStateManager.checkTimerLayout()
    NotchStateManager.checkTorchLayout()

    MyAccesibilityService.touchView?.visibility = View.GONE
}
