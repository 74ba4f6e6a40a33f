/*
 * Removes the tracked notification from the bar and clears the call flag. It hides the round music
 * background and the notch only when that background's recorded visibility is VISIBLE, and always
 * ends by telling NotchLayoutAnimator to hide the music layout.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService

class HideBackMusicTask {
    suspend operator fun invoke() {
        NotificationTextHelper.key?.let {
            FloatingNotifService.removeNotificationFromBar(
                it
            )
        }
        NotificationTextHelper.isCallNotification = false
        if (MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) {
            MyAccesibilityService.back3SmallRoundMusic?.visibility = View.GONE
            MyAccesibilityService.back3SmallRoundMusic_visibility = View.GONE
            NotchVisibility.setNotchVisible(notchVisibility = false)
        }

        NotchLayoutAnimator.showMusicLayout("Hide")
    }
}
