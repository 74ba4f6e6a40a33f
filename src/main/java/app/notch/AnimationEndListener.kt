package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * End actions of the island's slide-out animations. When a swiped layout has left the screen its
 * group is hidden, the layout is put back at translation 0 for its next show and the dismiss
 * state is cleared. The code names the layout: 13/2 single notification, 14/7 direction,
 * 15/8 big weather, 3/9 feature highlights, 4/10 expiry, 5/11 expanded container, 6/12 progress
 * card (first of each pair horizontal, second vertical). Code 19 starts the small music
 * animation.
 */
class AnimationEndListener(private val owner: Any?, private val code: Int) : Runnable {

    constructor(code: Int) : this(null, code)

    override fun run() {
        when (code) {
            13, 2 -> reset(NotchViews.singleNotifLayout) { hideSingleNotifGroup() }
            14, 7 -> reset(NotchViews.directionLayout) { hideDirectionGroup() }
            15, 8 -> reset(NotchViews.bigWeatherLayout) { hideBigWeatherGroup() }
            3, 9 -> reset(NotchViews.featureHighlightsLayout) { hideFeatureHighlightsAnimation() }
            4, 10 -> reset(NotchViews.expiryLayout) { hideExpiryGroup() }
            5, 11 -> reset(NotchViews.containerLayout) { hideContainerGroup() }
            6, 12 -> reset(NotchViews.progressCard) { hideProgressCardGroup() }
            19 -> {
                MyAccesibilityService.lottieSmallMusic?.playAnimation()
                MediaHolder.needsLottieReset = true
            }
        }
    }

    private inline fun reset(layout: View?, hide: () -> Unit) {
        hide()
        layout?.visibility = View.GONE
        layout?.translationX = 0f
        layout?.translationY = 0f
        NotchController.setDismissing(false)
    }
}
