/*
 * Cleans up after the lock/unlock Lottie animation. On end or cancel it hides the view, records
 * its visibility as 8, restores the small notch and shows the left small notification icon.
 */
package app.notch

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.service.MyAccesibilityService

class LottieAnimatorListener(private val lottieView: LottieAnimationView) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        lottieView.visibility = View.GONE
        MyAccesibilityService.lottieLockUnlock_visibility = 8
        NotchThemeHelper.restoreSmallNotch()
        MyAccesibilityService.imgLeftSmallIconNotif?.visibility = 0
    }

    override fun onAnimationStart(animation: Animator) {
    }

    /**
     * Same steps as on end, so a cancelled animation does not leave the view showing.
     */
    override fun onAnimationCancel(animation: Animator) {
        lottieView.visibility = View.GONE
        MyAccesibilityService.lottieLockUnlock_visibility = 8
        NotchThemeHelper.restoreSmallNotch()
        MyAccesibilityService.imgLeftSmallIconNotif?.visibility = 0
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
