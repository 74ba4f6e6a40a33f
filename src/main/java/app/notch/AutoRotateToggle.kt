/*
 * Flips the system auto-rotate setting. It asks DeviceStateQuery for the current state on the IO
 * dispatcher and writes the opposite value to ACCELEROMETER_ROTATION. It then mirrors the new
 * state onto the ORIENTATION tile in NotifList.quickSettings and pushes the non-null list to the
 * quick settings adapter.
 */
package app.notch

import android.provider.Settings
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AutoRotateToggle {
    suspend operator fun invoke() {
        val ctx = MyAccesibilityService.context
        // 9: true while auto-rotate is switched off
        val isAutoRotateOff = try {
            // If the query throws or its result is not a Boolean, the cast fails and the toggle
            // returns without touching anything.
            withContext(Dispatchers.IO) {
            DeviceStateQuery(ctx, 9).run()
        } as Boolean
        } catch (e: Exception) { return }

        try {
        if (isAutoRotateOff) {
            // Writing 1 turns rotation on; any exception from the settings write or the tile
            // update is absorbed by the outer catch.
            Settings.System.putInt(MyAccesibilityService.context?.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
            if (NotifList.quickSettings.isNotEmpty()) {
                // When no ORIENTATION tile exists, indexOf gives -1 and the tile update is
                // skipped.
                val index = NotifList.quickSettings.indexOf(NotifList.findQuickSetting("ORIENTATION"))
                if (index >= 0 && index < NotifList.quickSettings.size) {
                    NotifList.quickSettings[index]?.isEnabled = true
                    MyAccesibilityService.quickSettingsAdapter?.updateSettings(NotifList.quickSettings.filterNotNull())
                }
            }

        } else {
            Settings.System.putInt(MyAccesibilityService.context?.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)

            if (NotifList.quickSettings.isNotEmpty()) {
                val index = NotifList.quickSettings.indexOf(NotifList.findQuickSetting("ORIENTATION"))
                if (index >= 0 && index < NotifList.quickSettings.size) {
                    NotifList.quickSettings[index]?.isEnabled = false
                    MyAccesibilityService.quickSettingsAdapter?.updateSettings(NotifList.quickSettings.filterNotNull())
                }
            }

        }
        } catch (e: Exception) { }
    }
}
