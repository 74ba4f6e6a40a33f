package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R

// Reads the notification action-button size preference, with the 8ssp dimension
// (or 0 without a context) as default, and passes it through NotchConstants.scaled.
class ActionButtonSizeLoader {

    suspend fun load(): Int {
        val ctx = MyAccesibilityService.context
        // The fallback is scaled as well as any stored value.
        return NotchConstants.scaled(
            PreferenceStore.getInt(
                ctx,
                MyAccesibilityService.context?.resources?.getDimensionPixelSize(R.dimen._8ssp) ?: 0,
                "key_notif_actionbtn_size"
            )
        )
    }
}
