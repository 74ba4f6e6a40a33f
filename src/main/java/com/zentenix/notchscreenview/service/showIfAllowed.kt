/*
 * Acts on a notification only when the accessibility view exists, the audio holder is ready and
 * not paused, and an alarm or call layout is visible. For call packages it then either starts a
 * countdown once or reposts a NotifRunnable on the main thread.
 */
package com.zentenix.notchscreenview.service

import android.app.Notification
import android.os.Handler
import android.os.Looper
import android.view.View
import com.bumptech.glide.c_2
import app.notch.AudioManagerHolder
import app.notch.NotchViewHolder
import app.notch.NotificationTextHelper
import tasks.NotifRunnable

internal fun showIfAllowed(
    service: FloatingNotifService,
    isCallPkg: Boolean,
    showChronometer: Boolean?,
    diffInSeconds: Long,
    notification: Notification?
) {
    // Condition 1: Accessibility Layout Exists
    if (!MyAccesibilityService.isServiceRunning() || MyAccesibilityService.mFloatingBigView == null) {
        return
    }

    // Condition 2: not paused and ready
    if (AudioManagerHolder.isPaused || !AudioManagerHolder.isReady) {
        return
    }

    // Condition 3: one of the notch layouts is visible
    val isCallInterfaceActive = (NotchViewHolder.alarmCard?.visibility == View.VISIBLE ||
            NotchViewHolder.smallOtherCallLayout?.visibility == View.VISIBLE)

    if (!isCallInterfaceActive) {
        return
    }

    // Notifications from packages that are not call packages pass every gate and still do nothing.
    if (isCallPkg) {
        if (!NotificationTextHelper.isMuted && showChronometer == true &&
            (NotchViewHolder.alarmCard?.visibility == View.VISIBLE || NotchViewHolder.smallOtherCallLayout?.visibility == View.VISIBLE) &&
            !AudioManagerHolder.isLocked
        ) {


            // Setting the flag first means repeat calls skip the countdown while it stays set and
            // fall through to the runnable path.
            NotificationTextHelper.isMuted = true
            AudioManagerHolder.startCountdown(diffInSeconds)
        } else {
            // This throws when the notification is null, so this branch requires a notification.
            notification!!
            // Removing the earlier runnable before posting leaves at most one pending
            // NotifRunnable on this handler.
            c_2.b?.let { c_2.a?.removeCallbacks(it) }
            c_2.b = null
            // The handler is created on first use and is bound to the main looper, so the runnable
            // runs on the UI thread.
            if (c_2.a == null) {
                c_2.a = Handler(Looper.getMainLooper())
            }
           val runnable =  NotifRunnable(20, notification,service)
            c_2.b = runnable
            c_2.a?.post(runnable)

        }
    }
}
