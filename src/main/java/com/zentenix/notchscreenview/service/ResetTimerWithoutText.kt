/*
 * Follows the same steps as resetTimerWithText, but leaves the timer texts and timerRunning
 * unchanged. NotifHelper.clearTimerState runs on both paths.
 */
package com.zentenix.notchscreenview.service

import android.view.View

import app.notch.Coordinator
import app.notch.NotchController
import app.notch.NotchLayoutAnimator
import app.notch.NotchViewHolder
import app.notch.NotifHelper

internal suspend fun resetTimerWithoutText() {
    if (NotchViewHolder.timerAnimating == 0 &&
        NotchViewHolder.visibleTimerLayout?.visibility == View.VISIBLE
    ) {
        NotchController.timerShowing = true
        NotchLayoutAnimator.showTimerLayout()
    }
    // If the small timer layout is not visible, the function clears the state and returns early,
    // skipping the layout check and map restore.
    if (MyAccesibilityService.relSmallTimerLayout_visibility != View.VISIBLE) {
        NotifHelper.clearTimerState()
        return
    }
    Coordinator.checkTimerLayout()
    if (NotchController.mapEnabled && MyAccesibilityService.reSmallMapLayout_visibility != View.VISIBLE)
    {Coordinator.showMapLayout()}
    NotifHelper.clearTimerState()
}
