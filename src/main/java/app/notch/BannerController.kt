package app.notch

import android.content.Context
import android.view.View
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import weather.WeatherViewModel

/**
 * State of the weather banner of the island: the shared view model, its views, and the times of
 * the last weather refresh.
 */
object BannerController {

    /** Shared by every rebuilt weather panel. */
    @JvmField var weatherViewModel: WeatherViewModel? = null

    @JvmField var bannerView: View? = null
    @JvmField var bannerIcon: CardView? = null
    @JvmField var notchLayout: View? = null
    @JvmField var lottieView: LottieAnimationView? = null
    @JvmField var animationView: LottieAnimationView? = null

    @JvmField var isBannerShown = false
    @JvmField var isAnimating = false
    @JvmField var shouldAnimate = false
    @JvmField var pending = false
    @JvmField var isRefreshing = false

    /** elapsedRealtime and wall time of the last finished weather refresh. */
    @JvmField var lastElapsed = 0L
    @JvmField var lastMillis = 0L
    /** The wall time of the last refresh, as the five-minute check reads it. */
    val lastWeatherRefresh: Long get() = lastMillis

    fun showBanner(context: Context?) {
        bannerView?.visibility = View.VISIBLE
        isBannerShown = true
    }

    fun makeBannerViewVisible(context: Context?) {
        showBanner(context)
    }

    /** Hides the banner so the next weather result shows it again. */
    fun resetBanner() {
        bannerView?.visibility = View.GONE
        isBannerShown = false
        pending = false
    }
}
