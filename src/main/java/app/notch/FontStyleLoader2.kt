/*
 * Reads the saved font style name from PreferenceStore under "key_font_style", passing "System" as
 * the default.
 */
package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

object FontStyleLoader2 {

    suspend fun load(): String? {
        return with(PreferenceStore) {
            PreferenceStore.getString(
                MyAccesibilityService.context,
                "key_font_style",
                "System"
            )
        }
    }

}
