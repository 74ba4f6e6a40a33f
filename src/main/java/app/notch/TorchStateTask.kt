/*
 * Shows the flash layout, then runs checkTorchLayout when the torch is off but the small torch
 * indicator is still visible.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService

object TorchStateTask {
    suspend operator fun invoke() {
        NotchLayoutAnimator.showFlashLayout()
        if (!AnimationState.torchOn && MyAccesibilityService.relSmallTorchLayout_visibility == 0) {
            NotchStateManager.checkTorchLayout()
        }
    }
}
