package app.notch

import android.app.NotificationManager
import com.zentenix.notchscreenview.Models.QuickSetting

/**
 * Scope of the quick-settings toggles: the cached NotificationManager and the panel's quick
 * setting tiles (kept in NotchPanelUpdater).
 */
object QuickSettingsHelper {

    @JvmField var notificationManager: NotificationManager? = null

    val quickSettings: List<QuickSetting?> get() = NotchPanelUpdater.quickSettings

    fun findQuickSetting(type: String): QuickSetting? = NotchPanelUpdater.findQuickSetting(type)
}
