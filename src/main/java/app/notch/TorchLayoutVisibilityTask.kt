/*
 * Waits for the animator to be ready, then checks the torch layout only when the controller is not
 * busy and the small torch layout reports visibility 0 (View.VISIBLE).
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService

object TorchLayoutVisibilityTask {
    suspend fun run() {
        NotchLayoutAnimator.awaitReady()
        if (!NotchController.isBusy && MyAccesibilityService.getRelSmallTorchLayout_visibility() == 0) {
            NotchStateManager.checkTorchLayout()
        }
    }
}
