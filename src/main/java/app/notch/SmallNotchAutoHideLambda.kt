/*
 * When enabled, hides the small, round and big notch layouts and auto-hides the notch to the
 * circle width; otherwise it only auto-hides the notch to zero width.
 */
package app.notch

import com.zentenix.notchscreenview.enumClass.SmallNotchHideAutoEnum

class SmallNotchAutoHideLambda(private val enabled: Boolean) {
    suspend fun run() {
        if (enabled) {
            NotchStateManager.hideSmallNotifLayout()
            NotchStateManager.hideRoundNotif()
            NotchStateManager.hideBack2SmallRoundNotif()
            NotchStateManager.hideBack3SmallRoundMusic()
            NotchStateManager.hideBigNotchLayouts()
            NotchAnimator2.autoHideNotch(SmallNotchHideAutoEnum.CIRCLE_NOTCH_WIDTH)
            return
        }
        NotchAnimator2.autoHideNotch(SmallNotchHideAutoEnum.AUTO_HIDE_0_WIDTH)
    }
}
