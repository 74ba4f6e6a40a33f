/*
 * Reads the stored notch colour string, falling back to "#000000" when the preference is missing
 * or null.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.PreferenceStore

suspend fun loadNotchColor(): String {
    return PreferenceStore.getString(
        MyAccesibilityService.context,
        "NotchColor",
        "#000000"
    ) ?: "#000000"
}
