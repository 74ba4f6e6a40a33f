/*
 * Closes the screen-recording panel: it runs the open-panel animation only when the panel is open,
 * clears the stored intent, srStop and screen job, asks Coordinator to recheck the layout, and
 * then hides the remote frame, the big layout and the stop button.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import android.widget.ImageView

import app.notch.Coordinator
import app.notch.NotchLayoutAnimator
import app.notch.NotchViewHolder
import app.notch.NotifHelper

internal suspend fun FloatingNotifService.clearScreenRecordingLayouts() {
    // The panel folds only while it is open: its flag at 0 and its content layout showing.
    if (NotchViewHolder.screenRecordAnimating == 0 && NotchViewHolder.visibleScreenRecordingLayout?.visibility == View.VISIBLE)
    {NotchLayoutAnimator.showScreenRecordingLayout()}
    FloatingNotifService.screenRecordingIntent = null
    FloatingNotifService.srStop = null
    // The job is cancelled before its reference is dropped, so no running job is left with nothing
    // able to cancel it.
    NotifHelper.screenJob?.cancel()
    NotifHelper.screenJob = null
    // This runs after the recording state above is cleared and before the three views are hidden.
    Coordinator.checkScreenRecordLayout()
    NotchViewHolder.screenRecordingRemoteFrame?.visibility   = View.GONE
    NotchViewHolder.bigScreenRecordingLayout?.visibility     = View.GONE
    NotchViewHolder.screenRecordingStopButton?.visibility    = View.GONE
}
