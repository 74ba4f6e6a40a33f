/*
 * Returns the notification title size in pixels: the stored key_notif_title_size value, with
 * _12ssp as the default (0 without a context), scaled by DimenUtils.scaled.
 */
package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R

private class TitleSizeLambda {

    operator fun invoke(): Int {
        return DimenUtils.scaled(
            PreferenceStore.getInt(
                context = MyAccesibilityService.context,
                value = MyAccesibilityService.context?.resources
                    ?.getDimensionPixelSize(R.dimen._12ssp) ?: 0,
                key = "key_notif_title_size"
            )
        )
    }
}
