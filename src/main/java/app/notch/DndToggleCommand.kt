/*
 * Flips Do Not Disturb based on its current reading. If DND reads as on, the filter becomes
 * INTERRUPTION_FILTER_ALL and the DND quick-settings entry is disabled; otherwise the filter
 * becomes NONE and the entry is enabled. The shared state lives in QuickSettingsHelper, and the
 * service's adapter is refreshed with the list's non-null entries.
 */
package app.notch

import android.app.NotificationManager
import android.content.Context
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Toggles Do Not Disturb by setting the interruption filter and updating the
// matching quick-settings entry (marking it off when DND was on, on otherwise).
class DndToggleCommand(private val context: Context) {

    suspend fun run() {
        // The current mode is read on the IO dispatcher through the service's static context, not
        // the constructor's context.
        val dnd = withContext(Dispatchers.IO) { AppUtils.getDndMode(MyAccesibilityService.context) }
        with(QuickSettingsHelper) {
            try {
                if (dnd) {
                    // The manager is fetched once and cached in QuickSettingsHelper, so later
                    // toggles reuse it.
                    if (notificationManager == null) notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    notificationManager?.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                    if (quickSettings.isNotEmpty()) {
                        // indexOf gives -1 when the DND entry is absent, and the bounds check then
                        // skips both the flag change and the adapter refresh.
                        val index = quickSettings.indexOf(findQuickSetting("DND"))
                        if (index >= 0 && index < quickSettings.size) {
                            quickSettings[index]?.isEnabled = false
                            MyAccesibilityService.quickSettingsAdapter?.updateSettings(quickSettings.filterNotNull())
                        }
                    }
                } else {
                    if (notificationManager == null) notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    notificationManager?.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
                    if (quickSettings.isNotEmpty()) {
                        val index = quickSettings.indexOf(findQuickSetting("DND"))
                        if (index >= 0 && index < quickSettings.size) {
                            quickSettings[index]?.isEnabled = true
                            MyAccesibilityService.quickSettingsAdapter?.updateSettings(quickSettings.filterNotNull())
                        }
                    }
                }
            } catch (_: Exception) {}
        }
    }
}
