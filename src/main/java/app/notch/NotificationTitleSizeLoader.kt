package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R

/**
 * Reads the scaled notification title text size, defaulting to 12ssp.
 */
suspend fun notificationTitleSizeLoader(): Int {
    // Without a context, the default is 0. The stored value or the default is passed through
    // AppConstants.scale.
    return AppConstants.scale(
        PreferenceStore.getInt(
            MyAccesibilityService.context,
            MyAccesibilityService.context?.resources?.getDimensionPixelSize(R.dimen._12ssp) ?: 0,
            "key_notif_title_size"
        )
    )
}
