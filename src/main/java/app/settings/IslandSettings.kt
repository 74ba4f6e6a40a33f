package app.settings

import android.content.Context
import app.keywords.AppPrefs

/** Which live alerts the island shows (alarm, stopwatch, timer), as set on the live alerts screen. */
object IslandSettings {
    fun isAlarmEnabled(context: Context?): Boolean = AppPrefs.isAlarmNotch(context)

    fun isStopwatchEnabled(context: Context?): Boolean = AppPrefs.isStopwatchNotch(context)

    fun isTimerEnabled(context: Context?): Boolean = AppPrefs.getBoolean(context, "key_timer_notch", true)
}
