package adapters

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener

/**
 * Starts a how-to-use page's animation once its composition has loaded (at once if it already
 * has), looping as long as the page shows.
 */
class AnimationLoadListener(private val holder: HowToUseViewHolder, private val mode: Int) :
    LottieOnCompositionLoadedListener {

    override fun onCompositionLoaded(composition: LottieComposition) {
        val lottie = holder.lottieView
        if (mode == 1) lottie.repeatCount = com.airbnb.lottie.LottieDrawable.INFINITE
        lottie.playAnimation()
    }
}
