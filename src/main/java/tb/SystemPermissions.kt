package tb

import android.content.Context
import android.os.PowerManager
import app.keywords.PopupSettingsStore

/** Checks of the system permissions the island needs. */
object SystemPermissions {
    fun isAccessibilityEnabled(context: Context): Boolean =
        PopupSettingsStore.isAccessibilityServiceEnabled(context)

    fun isBatteryOptimizationIgnored(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }
}
