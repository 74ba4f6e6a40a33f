package callbacks

import android.content.pm.PackageManager
import android.view.View
import com.zentenix.notchscreenview.activity.AppUsesActivity
import com.zentenix.notchscreenview.app_uses_data.TimeUsedAU
import com.zentenix.notchscreenview.app_uses_data.UsageDaily
import com.zentenix.notchscreenview.app_uses_data.UsageDailyTask
import java.util.Collections

/**
 * Receives today's usage for AppUsesActivity: refills its list in place (launchable apps that were
 * used, time in seconds, longest first), refreshes the adapter and shows the list again.
 */
class UsageCallback(private val activity: AppUsesActivity, private val type: Int) :
    UsageDailyTask.OnLoadUsageDaily {

    override fun onLoadUsageDaily(daily: UsageDaily) {
        if (activity.isFinishing || activity.isDestroyed) return
        val pm = activity.packageManager
        activity.usageList.clear()
        daily.usages?.values?.forEach { usage ->
            if (usage.timeMillis <= 0L) return@forEach
            try {
                if (pm.getLaunchIntentForPackage(usage.packageName) == null) return@forEach
                val info = pm.getApplicationInfo(usage.packageName, 0)
                activity.usageList.add(TimeUsedAU().apply {
                    label = pm.getApplicationLabel(info).toString()
                    packageName = usage.packageName
                    time = usage.timeMillis / 1000L
                    icon = pm.getApplicationIcon(info)
                })
            } catch (_: PackageManager.NameNotFoundException) {
            }
        }
        Collections.sort(activity.usageList, TimeUsedAU.totalTimeComparator)
        activity.adapter?.notifyDataSetChanged()
        activity.binding?.rvAuUses?.visibility = View.VISIBLE
    }
}
