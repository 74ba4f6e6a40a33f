/*
 * Returns the size of the notification action buttons. It reads the int stored under
 * key_notif_actionbtn_size, defaulting to the 8ssp dimension in pixels (0 when there is no service
 * context), and passes it through DimenUtils.scaleSize.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R.dimen
import app.keywords.PreferenceStore

suspend fun loadActionButtonSize(): Int {
    val ctx = MyAccesibilityService.context

    val defaultSp =
        MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._8ssp)
            ?: 0

    return DimenUtils.scaleSize(
        PreferenceStore.getInt(
            context = ctx,
            value = defaultSp,
            key = "key_notif_actionbtn_size"
        )
    )
}
