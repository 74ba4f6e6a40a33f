/*
 * Refreshes the music layout and animation state, then brings the notch's screen-lock icon in line
 * with the current lock state. The cached imgScreenLock_visibility field is compared, not the view
 * itself, so both must be changed together.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.enumClass.SmallNotchAnimateSizeEnum
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

class ScreenLockVisibilityLambda : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        NotchStateManager.checkMusicLayout()
        AnimationState.refreshState()
        if (AnimationState.isScreenLocked) {
            // If the screen is locked and the icon is already shown, nothing happens.
            if (MyAccesibilityService.imgScreenLock_visibility != View.VISIBLE) {
                NotchStateManager.updateScreenLock()
            }
        } else if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) {
            // On unlock, the notch is animated back to its original width before the icon is
            // hidden.
            NotchAnimator2.animateSize(SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH, true)
            MyAccesibilityService.imgScreenLock?.visibility = View.GONE
            MyAccesibilityService.imgScreenLock_visibility = View.GONE
        }
    }
}
