/*
 * Reads the key_font_style string through PreferenceStore with the service context, passing
 * "System" as the default.
 */
package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

object FontStyleLoader3 {
    fun load(): String? {
        return PreferenceStore.getString(
            MyAccesibilityService.context,
            "key_font_style", "System"
        )
    }
}
