package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

// Runs the flash layout step, then the torch layout check when the animation
// flag is not set and the small torch layout is visible.
class TorchVisibilityChecker {

    suspend fun check() {
        // The flash step always runs. The torch check is skipped while the animation flag is set.
        NotchLayoutAnimator.showFlashLayout()
        if (!AnimationState.animationFlag && MyAccesibilityService.relSmallTorchLayout_visibility == View.VISIBLE) {
            NotchStateManager.checkTorchLayout()
        }
    }
}
