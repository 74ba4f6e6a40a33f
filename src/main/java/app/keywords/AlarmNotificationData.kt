/*
 * Holds a fixed table that maps app package names to the notification channel ids each app uses
 * for its timer and its stopwatch. Equality and hashing are by content, so entries can be compared
 * or used as map and set keys. Nothing here looks entries up; callers read the companion list
 * directly.
 */
package app.keywords

/**
 * Each instance pairs one package with two non-null channel ids. The two ids may be the same
 * string, as in one entry where both name a single channel.
 */
class AlarmNotificationData(
    val packageName: String,
    val timerChannelId: String,
    val watchChannelId: String
) {
    companion object {
        /**
         * Holds 14 entries, each with a distinct package name, so matching on package name alone
         * yields at most one entry. The order of entries is the order of the list as written.
         */
        val channels = listOf(
            AlarmNotificationData(
                packageName = "com.qsstudio.clock.timer.theme",
                timerChannelId = "Main Timer Service Channel ID",
                watchChannelId = "channel-2"
            ),
            AlarmNotificationData(
                packageName = "hdesign.theclock",
                timerChannelId = "Timer Notification",
                watchChannelId = "channel-2"
            ),
            AlarmNotificationData(
                packageName = "com.nhstudio.alarmioss",
                timerChannelId = "timer_channel",
                watchChannelId = "count_down_channell"
            ),
            AlarmNotificationData(
                packageName = "com.simplemobiletools.clock",
                timerChannelId = "simple_alarm_timer",
                watchChannelId = "simple_alarm_stopwatch"
            ),
            AlarmNotificationData(
                packageName = "com.coloros.alarmclock",
                timerChannelId = "timer_notification_channel2",
                watchChannelId = "stopwatch_notification_channel"
            ),
            AlarmNotificationData(
                packageName = "com.sec.android.app.clockpackage",
                timerChannelId = "notification_channel_timer",
                watchChannelId = "notification_channel_stopwatch"
            ),
            AlarmNotificationData(
                packageName = "com.sentryapplications.alarmclock",
                timerChannelId = "ongoingTimer_v2",
                watchChannelId = "ongoingStopwatch_v2"
            ),
            AlarmNotificationData(
                packageName = "ar.com.basejuegos.simplealarm",
                timerChannelId = "timers_channel",
                watchChannelId = "timers_channel"
            ),
            AlarmNotificationData(
                packageName = "com.flyr.alarmclock",
                timerChannelId = "TimerServiceChannel",
                watchChannelId = "StopwatchChannel"
            ),
            AlarmNotificationData(
                packageName = "com.google.android.deskclock",
                timerChannelId = "Timers v2",
                watchChannelId = "Stopwatch v2"
            ),
            AlarmNotificationData(
                packageName = "com.clock.alarm.timer",
                timerChannelId = "RUNNING_TIMER_CHANNEL_ID",
                watchChannelId = "STOPWATCH_SERVICE_CHANNEL_ID"
            ),
            AlarmNotificationData(
                packageName = "com.babydola.launcherios",
                timerChannelId = "daily_notifications",
                watchChannelId = "timer_notification"
            ),
            AlarmNotificationData(
                packageName = "com.urbandroid.sleep",
                timerChannelId = "sleepTrackingChannel",
                watchChannelId = "alarmNormalChannel"
            ),
            AlarmNotificationData(
                packageName = "com.apalon.myclockfree",
                timerChannelId = "sleep",
                watchChannelId = "channel_my_alarm_clock"
            )
        )
    }

    /**
     * The printed label reads AlarmNotificationDataClass with lowercase field names, not the class
     * name, and it is used only for display.
     */
    override fun toString(): String {
        return "AlarmNotificationDataClass(pkgname=$packageName, timerchannelid=$timerChannelId, watchchannelid=$watchChannelId)"
    }

    /**
     * Two entries are equal only when all three strings match exactly, case included. The same
     * package with different channel ids counts as a different entry.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlarmNotificationData) return false

        if (packageName != other.packageName) return false
        if (timerChannelId != other.timerChannelId) return false
        if (watchChannelId != other.watchChannelId) return false

        return true
    }

    /**
     * Combines the three hash codes with the multiplier 31 in field order, matching equals so that
     * equal entries hash alike. For field hashes a, b and c the result is (a*31 + b)*31 + c, with
     * Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + timerChannelId.hashCode()
        result = 31 * result + watchChannelId.hashCode()
        return result
    }
}
