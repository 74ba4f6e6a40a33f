package app.navigation

import android.content.Context
import android.service.notification.StatusBarNotification
import app.notch.NotificationTextHelper

/** Reads every text a clock app's stopwatch or timer notification shows. */
object NotificationTextReader {
    fun readStopwatchTexts(sbn: StatusBarNotification, context: Context?): List<String> =
        NotificationTextHelper.processNotification(sbn.notification, context)

    fun readTimerTexts(sbn: StatusBarNotification, context: Context?): List<String> =
        NotificationTextHelper.processNotification(sbn.notification, context)
}
