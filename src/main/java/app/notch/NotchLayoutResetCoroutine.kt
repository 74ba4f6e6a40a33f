/*
 * Resets the notch by inflating the flash layout when a service context exists and hiding a fixed
 * set of view groups and animations. NotchStateManager then hides the small notification layout
 * and re-checks alarm and music. Only when the flashlight preference, read on the IO dispatcher,
 * is on does it rewind the flash motion layout and either collapse the notch or show the flash,
 * ending with a torch check.
 */
package app.notch

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun notchLayoutResetCoroutine() {
    MyAccesibilityService.context?.let { NotchViewHolder.inflateFlashLayout(it) }
    ViewVisibility.hideCGroup()
    ViewVisibility.hideKAnimation()
    ViewVisibility.hideR0Group()
    ViewVisibility.hideD5Group()
    ViewVisibility.hideA4Group()
    ViewVisibility.hideU2Group()
    ViewVisibility.hideV1Group()
    ViewVisibility.hideE2Group()
    ViewVisibility.hideF4Group()
    ViewVisibility.hideR4Group()
    ViewVisibility.hideY5Animation()
    NotchStateManager.hideSmallNotifLayout()
    NotchStateManager.checkAlarmLayout()
    NotchStateManager.checkMusicLayout()
    val isNotchEnabled = withContext(Dispatchers.IO) { app.keywords.AppPrefs.isFlashlightEnabled(MyAccesibilityService.context) }
    if (isNotchEnabled) {
        val progress = NotchViewHolder.flashMotionLayout?.progress?.toDouble()
        // A missing flash motion layout gives null and also enters here; the safe calls then do
        // nothing.
        if (progress == null || progress != 0.0) {
            NotchViewHolder.flashMotionLayout?.setTransition(R.id.start, R.id.end)
            NotchViewHolder.flashMotionLayout?.setProgress(0.0f)
        }
        if (NotchViewHolder.flashVisibility != 0) {
            val currentProgress = NotchViewHolder.flashMotionLayout?.progress?.toDouble()
            // Progress is read again after the rewind, so the flash is shown only if the rewind
            // left it at 0.0; a null layout collapses the notch instead.
            if (currentProgress == null || currentProgress != 0.0) {
                NotchController.setExpanded(false)
            } else {
                NotchAnimator.showFlash()
            }
        } else {
            NotchController.setExpanded(false)
        }
        NotchStateManager.checkTorchLayout()
    }
}
