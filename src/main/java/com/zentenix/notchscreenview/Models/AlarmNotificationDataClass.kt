/*
 * Lookup table pairing an app package name with the notification channel IDs it uses for its
 * running timer and its stopwatch.
 */
package com.zentenix.notchscreenview.Models

/**
 * Value equality from the data class covers all three fields, so two rows with the same package
 * but different channels count as distinct.
 */
data class AlarmNotificationDataClass(
    val pkgname : String,
    val timerchannelid : String,
    val watchchannelid : String
){
    /**
     * Being in the companion object, the table is reached as AlarmNotificationDataClass.list
     * without an instance.
     */
    companion object {
        /**
         * Holds 16 rows built once with the companion and shared by every caller; package names
         * are all distinct, but some rows reuse one ID for both fields and channel-2 appears under
         * three packages.
         */
        val list = listOf<AlarmNotificationDataClass>(
            AlarmNotificationDataClass("com.qsstudio.clock.timer.theme", "Main Timer Service Channel ID", "channel-2"),
            AlarmNotificationDataClass("hdesign.theclock", "Timer Notification", "channel-2"),
            AlarmNotificationDataClass("com.nhstudio.alarmioss", "timer_channel", "count_down_channell"),
            AlarmNotificationDataClass("com.simplemobiletools.clock", "simple_alarm_timer", "simple_alarm_stopwatch"),
            AlarmNotificationDataClass("com.coloros.alarmclock", "timer_notification_channel2", "stopwatch_notification_channel"),
            AlarmNotificationDataClass("com.sec.android.app.clockpackage", "notification_channel_timer", "notification_channel_stopwatch"),
            AlarmNotificationDataClass("com.sentryapplications.alarmclock", "ongoingTimer_v2", "ongoingStopwatch_v2"),
            AlarmNotificationDataClass("ar.com.basejuegos.simplealarm", "timers_channel", "timers_channel"),
            AlarmNotificationDataClass("com.flyr.alarmclock", "TimerServiceChannel", "StopwatchChannel"),
            AlarmNotificationDataClass("com.google.android.deskclock", "Timers v2", "Stopwatch v2"),
            AlarmNotificationDataClass("com.clock.alarm.timer", "RUNNING_TIMER_CHANNEL_ID", "STOPWATCH_SERVICE_CHANNEL_ID"),
            AlarmNotificationDataClass("com.babydola.launcherios", "daily_notifications", "timer_notification"),
            AlarmNotificationDataClass("com.urbandroid.sleep", "sleepTrackingChannel", "alarmNormalChannel"),
            AlarmNotificationDataClass("com.apalon.myclockfree", "sleep", "channel_my_alarm_clock"),
            AlarmNotificationDataClass("com.alarm.clock.timer.alarmclock", "timerchannelid", "channel-2"),
            AlarmNotificationDataClass("com.transsion.deskclock", "defaultNotif", "defaultNotif"),

        )
    }
}
