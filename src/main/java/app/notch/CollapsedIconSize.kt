package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** The size the collapsed notch icon should have: the stored notch width and the notch height. */
object CollapsedIconSize {
    fun expectedWidth(): Int =
        PreferenceStore.getInt(MyAccesibilityService.context, AppConstants.defaultNotchWidth, "notchWidth")

    fun expectedHeight(): Int = AppConstants.getNotchHeight(MyAccesibilityService.context)
}
