/*
 * Re-reads the stored notch text color into the service's quick settings adapter, derives a
 * contrasting icon tint and redraws it, then refreshes the floating view. It does nothing unless
 * the service runs with its floating view present.
 */
package app.listeners

import android.graphics.Color
import app.keywords.PreferenceStore
import app.notch.NotchController
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import adapters.QuickSettingsAdapter

// Re-applies the quick settings text colors from the stored preference and refreshes the floating view.
class QuickSettingsColorUpdater(private val activity: DisplayActivity) {
    suspend fun run() {
        if (!MyAccesibilityService.isServiceRunning() || MyAccesibilityService.mFloatingSmallView == null) return
        try {
            val frag = MyAccesibilityService.quickSettingsAdapter
            if (frag != null) {
                frag.textColor = Color.parseColor(PreferenceStore.getString(frag.context, "NotchTextColor", "#FFFFFF"))
                frag.iconTint = QuickSettingsAdapter.getContrastColor(frag.textColor)
                frag.notifyDataSetChanged()
            }
        } catch (_: Exception) { }
        // Sits outside the try, so the floating view is refreshed even when a malformed stored
        // color aborts the adapter update.
        NotchController.refreshFloatingView(activity.applicationContext)
    }
}
