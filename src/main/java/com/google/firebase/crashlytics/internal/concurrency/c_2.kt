package com.google.firebase.crashlytics.internal.concurrency

import android.view.View
import app.notch.NotchViewHolder
import app.notch.NotchViews

/**
 * Small deferred island steps, posted to a view or handler; the number picks the step.
 * 6: hides the alarm's touch-feedback view a second after the alarm was shown.
 * 17: starts the big music animation once its view is laid out.
 * 19: marks the notification pager ready after its first layout pass.
 * Other numbers (15, 28) are end/timeout markers with nothing to run here.
 */
class c_2(val id: Int) : Runnable {
    override fun run() {
        when (id) {
            6 -> NotchViewHolder.alarmExtraView?.visibility = View.GONE
            17 -> NotchViewHolder.bigMusicAnimation?.playAnimation()
            19 -> NotchViews.isPagerReady = true
        }
    }
}
