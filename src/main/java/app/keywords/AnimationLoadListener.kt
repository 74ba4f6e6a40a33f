package app.keywords

import androidx.compose.runtime.q1_2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener
import com.zentenix.notchscreenview.Models.BatteryNotchModel

/**
 * Receives the charging character's composition loaded by BatteryAnimations.applyAnimation: puts
 * it on the notch's animation view, plays it in a loop, then hands the notch height measured by
 * the caller to the state callback, which resets and fills the charging views.
 */
class AnimationLoadListener(
    private val animationView: LottieAnimationView,
    private val state: q1_2,
    private val height: Int,
    private val model: BatteryNotchModel
) : LottieListener<LottieComposition> {

    override fun onResult(result: LottieComposition) {
        animationView.setComposition(result)
        animationView.repeatCount = LottieDrawable.INFINITE
        animationView.playAnimation()
        state.invoke(height)
    }
}
