/*
 * Reapplies the saved notch text color to the quick settings adapter and then refreshes the notch
 * layout, only while the service and its small floating view exist.
 */
package app.listeners

import android.graphics.Color
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.notch.NotchController
import app.keywords.PreferenceStore
import adapters.QuickSettingsAdapter

suspend fun updateTextColor(activity: TextSettingsActivity)
{
    if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null)
    {
        try {
            val adapter = MyAccesibilityService.quickSettingsAdapter
            if (adapter != null) {
                val colorString = PreferenceStore.getString(adapter.context, "NotchTextColor", "#FFFFFF")
                // A malformed color string makes parseColor throw, so the catch skips the adapter
                // update, but the layout refresh below still runs.
                val newColor = Color.parseColor(colorString)
                adapter.textColor = newColor
                // Icons get a tint that contrasts with the new text color.
                adapter.iconTint =  QuickSettingsAdapter.getContrastColor(newColor)
                adapter.notifyDataSetChanged()
            }
        } catch (_: Exception) {
        }

        NotchController.updateNotchLayout(activity.applicationContext, true)
    }

}
