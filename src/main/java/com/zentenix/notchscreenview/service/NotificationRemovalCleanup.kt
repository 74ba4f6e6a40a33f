/*
 * Resets notch state in a fixed order: it checks the map layout, sets state 2, clears the map flag
 * and marks a refresh before refreshing the layout. A visible motion container then gets its
 * notification hidden after a delay, and a visible map motion layout gets its find-direction
 * layout shown.
 */
package com.zentenix.notchscreenview.service

import android.os.Handler
import android.os.Looper
import android.view.View
import app.notch.AdHelper
import app.notch.Coordinator
import app.notch.NotchController
import app.notch.NotchLayoutAnimator
import app.notch.NotchViewHolder
import app.notch.NotifTextStyler

internal suspend fun FloatingNotifService.cleanUpRemovedNotification() {
    Coordinator.checkMapLayout()
    NotchController.updateState(2)
    NotchController.isMapVisible = false
    NotchController.needsRefresh = true

    // Both values must be nonzero for the screen-record check to run.
    if (NotchViewHolder.alarmCardVisibility != 0 && NotchViewHolder.activeTimerCount != 0) {
        AdHelper.checkScreenRecordLayout()
    }

    NotchController.refreshLayout()

    val motionContainer = NotchViewHolder.motionContainer
    if (motionContainer?.visibility == View.VISIBLE) {
        // Cancel the pending notification task before scheduling the delayed hide
        NotifTextStyler.pendingRunnable?.let { runnable ->
            NotifTextStyler.notifHandler?.removeCallbacks(runnable)
        }
        // The hide runs on the main looper 500 ms later, and any exception from posting it is
        // swallowed, so no hide is scheduled then.
        try {
            Handler(Looper.getMainLooper()).postDelayed({ NotifTextStyler.hideNotification() }, 500L)
        } catch (_: Exception) {
        }
    }

    val mapMotionLayout = NotchViewHolder.mapMotionLayout
    if (mapMotionLayout?.visibility == View.VISIBLE) {
        NotchLayoutAnimator.showFindDirectionLayout()
    }
}
