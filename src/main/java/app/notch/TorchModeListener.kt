/*
 * Mirrors the system torch state into AnimationState.torchOn and drives the notch's flash panel.
 * When the torch turns on, the flashlight feature is enabled and no other panel or small indicator
 * is visible, it runs notchLayoutResetCoroutine. After a wait, it hands over to TorchStateTask if
 * the flash panel is still visible. When the torch turns off, TorchStateTask runs if the small
 * indicator or the flash panel is visible. Each branch launches on a new Main-dispatcher scope, so
 * the callback returns without waiting for the UI work.
 */
package app.notch

import android.hardware.camera2.CameraManager
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TorchModeListener : CameraManager.TorchCallback() {

    override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
        super.onTorchModeChanged(cameraId, enabled)
        // This is stored before any branch, so TorchStateTask and the delayed block read the
        // latest state.
        AnimationState.torchOn = enabled

        if (enabled) {
            val showFlash = AppPrefs.isFlashlightEnabled(MyAccesibilityService.context)

            // A visibility of 0 is View.VISIBLE, so this is true only when none of these fifteen
            // panels and indicators is visible, the flash panel included.
            val canHideNotch = MyAccesibilityService.relSmallTorchLayout_visibility != 0 &&
                              NotchViewHolder.alarmCardVisibility != 0 &&
                              NotchViewHolder.smallOtherCallVisibility != 0 &&
                              NotchViewHolder.musicVisibility != 0 &&
                              NotchViewHolder.weatherVisibility != 0 &&
                              NotchViewHolder.notifVisibility != 0 &&
                              NotchViewHolder.alarmVisibility != 0 &&
                              NotchViewHolder.stopWatchVisibility != 0 &&
                              NotchViewHolder.flashVisibility != 0 &&
                              MyAccesibilityService.reSmallMapLayout_visibility != 0 &&
                              MyAccesibilityService.relSmallStopWatchLayout_visibility != 0 &&
                              MyAccesibilityService.relSmallScreenRecordLayout_visibility != 0 &&
                              MyAccesibilityService.relSmallTimerLayout_visibility != 0 &&
                              NotchViewHolder.timerLayoutVisibility != 0 &&
                              NotchViewHolder.screenRecordingVisibility != 0

            if (showFlash && canHideNotch) {
                CoroutineScope(Dispatchers.Main).launch {
                    notchLayoutResetCoroutine()
                    // As the ringer alert ends after 3 s, the flash panel then folds (TorchStateTask),
                    // into the small torch indicator while the torch stays on.
                    delay(3000L)
                    // Rechecked after the wait: if the flash panel is no longer VISIBLE by then,
                    // nothing more happens.
                    if (NotchViewHolder.flashVisibility == 0) {
                        TorchStateTask()
                        // torchOn is read again here, so a torch switched off during the delay
                        // gets no indicator.
                        if (AnimationState.torchOn) NotchStateManager.showTorchLayout()
                    }
                }
            }
        } else {
            // On torch off, the flash panel folds and the small torch indicator goes (TorchStateTask).
            if (MyAccesibilityService.relSmallTorchLayout_visibility == 0 ||
                NotchViewHolder.flashVisibility == 0) {
                CoroutineScope(Dispatchers.Main).launch { TorchStateTask() }
            }
        }
    }

    /**
     * Only defers to the base class, and torchOn is left as it was.
     */
    override fun onTorchModeUnavailable(cameraId: String) {
        super.onTorchModeUnavailable(cameraId)
    }
}
