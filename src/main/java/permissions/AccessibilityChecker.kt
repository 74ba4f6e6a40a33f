package permissions

import android.content.Context
import app.keywords.PopupSettingsStore

object AccessibilityChecker {
    /** Whether the app's accessibility service is switched on. */
    @JvmStatic
    fun isGranted(context: Context): Boolean = PopupSettingsStore.isAccessibilityServiceEnabled(context)
}
