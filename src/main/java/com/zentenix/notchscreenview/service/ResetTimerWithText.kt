/*
 * Resets the timer display after its notification goes away, then clears the stored timer state.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import android.widget.TextView

import app.notch.Coordinator
import app.notch.NotchController
import app.notch.NotchLayoutAnimator
import app.notch.NotchViewHolder
import app.notch.NotifHelper

internal suspend fun resetTimerWithText() {
    // The timer layout animation runs only when nothing is animating (flag 0) and the visible
    // timer layout is shown; timerShowing is set first.
    if (NotchViewHolder.timerAnimating == 0 &&
        NotchViewHolder.visibleTimerLayout?.visibility == View.VISIBLE
    ) {
        NotchController.timerShowing = true
        NotchLayoutAnimator.showTimerLayout()
    }
    // The layout recheck and map restore happen only while the small timer layout is visible.
    if (MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE) {
        Coordinator.checkTimerLayout()
        if (NotchController.mapEnabled && MyAccesibilityService.reSmallMapLayout_visibility != View.VISIBLE)
        {Coordinator.showMapLayout()}
    }
    // The big and small timer texts are both set to "00:00", and timerRunning is set to false.
    NotchViewHolder.bgTimerText?.text         = "00:00"
    MyAccesibilityService.small_timer_text?.text = "00:00"
    NotchController.timerRunning = false
    NotifHelper.clearTimerState()
}
