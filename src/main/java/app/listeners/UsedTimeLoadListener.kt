/*
 * Receives the loaded app usage list, appends it to the activity's list, sorts the list with
 * TimeUsedAU.comparator and hands it to the adapter for redraw.
 */
package app.listeners

import android.view.View
import com.zentenix.notchscreenview.activity.AppUsesActivity
import com.zentenix.notchscreenview.app_uses_data.TimeUsedAU
import com.zentenix.notchscreenview.app_uses_data.UsedTimeTask

class UsedTimeLoadListener(val activity: AppUsesActivity) : UsedTimeTask.OnLoad
{
    override fun onLoaded(moduleList: java.util.ArrayList<TimeUsedAU?>?)
    {
        val mutableList = activity.usageList
        // A null result adds nothing, but the list view is still shown and refreshed with what the
        // activity already holds.
        if (moduleList != null) {
            mutableList.addAll(moduleList)
        }

        activity.binding?.rvAuUses?.visibility = View.VISIBLE

        mutableList.sortWith(TimeUsedAU.comparator)

        activity.adapter?.items = mutableList
        activity.adapter?.notifyDataSetChanged()
    }
}
