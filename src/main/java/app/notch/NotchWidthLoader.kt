package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Reads the saved notch width from the preferences.
 */
suspend fun notchWidthLoader(): Int {
    // AppConstants.defaultNotchWidth is passed as the fallback when "notchWidth" is unset.
    return PreferenceStore.getInt(MyAccesibilityService.context, AppConstants.defaultNotchWidth, "notchWidth")
}
