/*
 * Reads the key_notif_text_size int through PreferenceStore, passing the pixel size of _10ssp, or
 * 0 when the service context is null. It returns the value scaled by DimenUtils.scaleSize.
 */
package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R

object NotifTextSizeLoader {
    suspend fun load(): Int {
        return DimenUtils.scaleSize(
            PreferenceStore.getInt(
                MyAccesibilityService.getContext(),
                (MyAccesibilityService.getContext()?.resources?.getDimensionPixelSize(
                    R.dimen._10ssp
                ) ?: 0),
                "key_notif_text_size"
            )
        )
    }
}
