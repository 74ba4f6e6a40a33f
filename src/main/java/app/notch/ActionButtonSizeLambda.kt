/*
 * Computes the notification action-button size, run as a suspend function value: it reads a stored
 * integer preference and passes it through DimenUtils.adjustSize.
 */
package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R
import kotlinx.coroutines.CoroutineScope

class ActionButtonSizeLambda : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        // The fallback is the _8ssp dimension in pixels, or 0 when the service context is null.
        return DimenUtils.adjustSize(PreferenceStore.getInt(MyAccesibilityService.context, MyAccesibilityService.context?.resources?.getDimensionPixelSize(R.dimen._8ssp) ?: 0, "key_notif_actionbtn_size"))
    }
}
