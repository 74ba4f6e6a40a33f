/*
 * Builds today's per-app usage list off the main thread and hands it back through the OnLoad
 * callback. It first collects launcher activities, then asks UsageStatsManager for packages with
 * foreground time since midnight UTC. It keeps only packages whose entry in the given UsageDaily
 * has positive time and builds a TimeUsedAU with label, package, seconds and icon for each. The
 * reported time comes from UsageDaily, not from UsageStats, which only supplies the candidate
 * packages, and the list keeps the order of the stats map with no sorting.
 */
package com.zentenix.notchscreenview.app_uses_data

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.text.format.DateUtils
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland

class UsedTimeTask(
    val usageDaily: UsageDaily?,
    val context: Context?,
    val onLoad: OnLoad?
) : AsyncTask<Void?, Void?, ArrayList<TimeUsedAU?>>() {
    override fun doInBackground(vararg voidArr: Void?): ArrayList<TimeUsedAU?> {
        val ctx = context
        val time_used_aus = ArrayList<TimeUsedAU?>()
        try {
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK)
            // A null context throws here and lands in the outer catch, which returns the
            // still-empty list.
            val pkgAppsList = ctx!!.getApplicationContext().getPackageManager()
                .queryIntentActivities(mainIntent, 0)

            val myAppIsland = MyAppIsland.instance
            // The usage query prefers the application singleton's context and falls back to the
            // task's own context.
            val launchContext = if (myAppIsland != null) myAppIsland else ctx
            val usageStats = queryForegroundApps(launchContext)
            val len = usageStats.size
            for (i in 0..<len) {
                try {
                    val time_used_au = TimeUsedAU()
                    // With no usageDaily, or no entry for this package, the package is skipped, so
                    // a null usageDaily yields an empty list.
                    val AppUsageDy = if (usageDaily == null) null else usageDaily.usages?.get(usageStats[i].getPackageName())
                    if (AppUsageDy != null && AppUsageDy.timeMillis > 0) {
                        // The package name is the default label and remains the label when the
                        // package or its label cannot be resolved.
                        var applicationLabel: String? = usageStats[i].getPackageName()
                        val pm = MyAppIsland.instance!!.getApplicationContext().getPackageManager()
                        var ai: ApplicationInfo?
                        try {
                            ai = pm.getApplicationInfo(applicationLabel, 0)
                        } catch (e: PackageManager.NameNotFoundException) {
                            ai = null
                        }
                        if (ai != null) {
                            try {
                                applicationLabel = pm.getApplicationLabel(ai).toString()
                            } catch (ignored: Exception) {
                            }
                        }
                        time_used_au.label = (applicationLabel)
                        time_used_au.packageName = (usageStats[i].getPackageName())
                        // Milliseconds are converted to seconds, so 90000 ms is stored as 90.
                        time_used_au.time = (AppUsageDy.timeMillis / 1000)
                        var iconFound = false
                        // The first launcher activity belonging to the package supplies the icon.
                        for (list_item in pkgAppsList) {
                            if (list_item.activityInfo.applicationInfo.packageName == usageStats[i].getPackageName()) {
                                time_used_au.icon = (list_item.activityInfo.loadIcon(ctx.getPackageManager()))
                                iconFound = true
                                break
                            }
                        }
                        // No launcher activity matched: fall back to the application icon
                        if (!iconFound) {
                            try {
                                val app_icon = ctx.getPackageManager()
                                    .getApplicationIcon(usageStats[i].getPackageName())
                                time_used_au.icon = (app_icon)
                            } catch (e: PackageManager.NameNotFoundException) {
                                try {
                                    // When the package is missing entirely, a bundled drawable is
                                    // used as the placeholder icon.
                                    time_used_au.icon = ctx.getResources()
                                        .getDrawable(R.drawable.ic_launcher_background)
                                } catch (ignored: Exception) {
                                }
                                e.printStackTrace()
                            } catch (ignored: Exception) {
                            }
                        }
                        time_used_aus.add(time_used_au)
                    }
                } catch (ignored: Exception) {
                }
            }
            return time_used_aus
        } catch (e: Exception) {
            return time_used_aus
        }
    }

    protected override fun onPostExecute(arrayList: ArrayList<TimeUsedAU?>) {
        super.onPostExecute(arrayList)
        try {
            // Runs on the main thread once doInBackground has returned, so the callback can update
            // views directly.
            if (onLoad != null) onLoad.onLoaded(arrayList)
        } catch (ignored: Exception) {
        }
    }

    interface OnLoad {
        fun onLoaded(timeUsedAUS: ArrayList<TimeUsedAU?>?)
    }

    companion object {
        // Apps with foreground time since the start of the current day (UTC)
        fun queryForegroundApps(context: Context): ArrayList<UsageStats> {
            val output = ArrayList<UsageStats>()
            try {
                val today = System.currentTimeMillis()
                // Epoch millis modulo one day gives the time since midnight UTC. At 10:30 UTC this
                // is 37,800,000 ms, so the query covers 00:00 UTC up to now.
                val durationDiff = today % DateUtils.DAY_IN_MILLIS
                val s = context.getSystemService("usagestats") as UsageStatsManager
                val usage: Map<String, UsageStats> =
                    s.queryAndAggregateUsageStats(today - durationDiff, today)
                // The aggregated map is keyed by package, so each package appears at most once in
                // the output.
                for (entry in usage.entries) {
                    val usageStats = entry.value
                    if (usageStats.totalTimeInForeground > 0L) {
                        output.add(usageStats)
                    }
                }
            } catch (e: Exception) {
            }
            return output
        }
    }
}
