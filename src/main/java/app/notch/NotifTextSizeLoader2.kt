/*
 * Returns the stored notification text size under "key_notif_text_size", scaled by DimenUtils. The
 * pixel size of _10ssp, or 0 without a context, is passed as value.
 */
package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R.dimen

class NotifTextSizeLoader2 {
    suspend operator fun invoke(): Int {
        return DimenUtils.scaled(
            PreferenceStore.getInt(
                context = MyAccesibilityService.context,
                value = MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._10ssp) ?: 0,
                key = "key_notif_text_size"
            )
        )
    }
}
