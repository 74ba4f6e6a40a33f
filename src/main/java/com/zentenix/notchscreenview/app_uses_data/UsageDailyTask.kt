package com.zentenix.notchscreenview.app_uses_data

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.AsyncTask
import java.util.Calendar

/**
 * Adds up each app's foreground time since local midnight from the usage events, off the main
 * thread, and hands the result to the listener on the main thread.
 */
class UsageDailyTask(
    context: Context,
    private val listener: OnLoadUsageDaily?,
) : AsyncTask<Void?, Void?, UsageDaily>() {

    private val appContext: Context = context.applicationContext

    interface OnLoadUsageDaily {
        fun onLoadUsageDaily(daily: UsageDaily)
    }

    override fun doInBackground(vararg params: Void?): UsageDaily {
        val usages = HashMap<String, UsageDaily.AppUsage>()
        try {
            val start = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            val end = System.currentTimeMillis()
            val manager = appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val events = manager.queryEvents(start, end)
            val resumedAt = HashMap<String, Long>()
            val event = UsageEvents.Event()
            while (events.hasNextEvent()) {
                events.getNextEvent(event)
                val pkg = event.packageName ?: continue
                when (event.eventType) {
                    UsageEvents.Event.ACTIVITY_RESUMED -> resumedAt[pkg] = event.timeStamp
                    UsageEvents.Event.ACTIVITY_PAUSED, UsageEvents.Event.ACTIVITY_STOPPED -> {
                        val from = resumedAt.remove(pkg) ?: continue
                        usages.getOrPut(pkg) { UsageDaily.AppUsage(pkg, 0L) }.timeMillis += event.timeStamp - from
                    }
                }
            }
            // Apps still in the foreground count up to now.
            for ((pkg, from) in resumedAt) {
                usages.getOrPut(pkg) { UsageDaily.AppUsage(pkg, 0L) }.timeMillis += end - from
            }
        } catch (_: Exception) {
        }
        return UsageDaily(usages)
    }

    override fun onPostExecute(result: UsageDaily) {
        try {
            listener?.onLoadUsageDaily(result)
        } catch (_: Exception) {
        }
    }
}
