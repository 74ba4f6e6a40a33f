package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Shows the banner unless it is already visible, then settles the animation.
 */
suspend fun viewVisibilityEnsurer() {
    // A null banner view also counts as not visible.
    if (BannerController.bannerView?.visibility != android.view.View.VISIBLE) {
        BannerController.showBanner(MyAccesibilityService.context)
    }
    AnimationState.settleAnimation()
}
