/*
 * Returns the stored "notchWidth" int from PreferenceStore, passing AppConstants.defaultNotchWidth
 * along.
 */
package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

object NotchWidthReader {

    suspend operator fun invoke(): Int {
        return PreferenceStore.getInt(MyAccesibilityService.context, AppConstants.defaultNotchWidth, "notchWidth")
    }
}
