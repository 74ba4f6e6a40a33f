package app.ads

import adapters.BatteryNotchViewHolder
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieOnCompositionLoadedListener

/** Starts a battery notch preview's charging animation, looping, once it has loaded. */
class BatteryAnimationListener(private val holder: BatteryNotchViewHolder, private val mode: Int) :
    LottieOnCompositionLoadedListener {

    override fun onCompositionLoaded(composition: LottieComposition) {
        val animationView = holder.characterAnimation
        animationView.repeatCount = LottieDrawable.INFINITE
        animationView.playAnimation()
    }
}
