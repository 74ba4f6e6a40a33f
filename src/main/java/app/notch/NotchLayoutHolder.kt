package app.notch

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.customviews.SquareImageView
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.delay
import weather.WeatherViewModel

/**
 * The small island's default layouts and its weather views and flags, shared by the state
 * manager, the transition listeners and the weather code. The weather view model is the one
 * BannerController keeps, so every reader sees the same instance.
 */
object NotchLayoutHolder {

    /** Full small notification layout, shown while the small notification view is hidden. */
    @JvmField var notifLayout: View? = null
    @JvmField var defaultSmallLayout: View? = null
    @JvmField var layout: View? = null
    /** Round notification view at the bottom of the small island, with its cached visibility. */
    @JvmField var bottomLayout: View? = null
    @JvmField var bottomVisibility: Int = View.GONE
    @JvmField var bottomLottie: LottieAnimationView? = null
    @JvmField var bottomLottieActive = false
    @JvmField var topLottieActive = false

    /** The service's small notification layout. */
    val relNotifLayout: RelativeLayout?
        get() = MyAccesibilityService.relSmallNotifLayout

    // ---- weather ----
    var weatherViewModel: WeatherViewModel?
        get() = BannerController.weatherViewModel
        set(value) { BannerController.weatherViewModel = value }
    var sharedWeatherViewModel: WeatherViewModel?
        get() = BannerController.weatherViewModel
        set(value) { BannerController.weatherViewModel = value }
    @JvmField var weatherFlag = false
    @JvmField var weatherIconView: de.hdodenhof.circleimageview.CircleImageView? = null
    @JvmField var smallWeatherIcon: SquareImageView? = null
    @JvmField var smallTemperatureText: TextView? = null
    @JvmField var smallLottie: LottieAnimationView? = null
    @JvmField var smallWeatherLottie: LottieAnimationView? = null
    @JvmField var smallLottieAnimating = false
    @JvmField var smallLottiePlaying = false
    @JvmField var bigLottieAnimating = false
    @JvmField var bigLottiePlaying = false
    /** 0 while the weather is shown in the small island. */
    @JvmField var displayMode: Int = View.GONE
    @JvmField var lastWeatherRefreshTime = 0L
    /** System.currentTimeMillis of the last weather update. */
    @JvmField var lastWeatherUpdate = 0L

    /** Re-lays out the island for the small layouts now shown. */
    suspend fun updateLayout(context: Context?) {
        context ?: return
        NotchController.updateNotchLayout(context, true)
    }

    /** Lays the bottom round layout out again after it was restyled and shown. */
    /** Set by [prepare]: 0 (View.VISIBLE) while the big weather Lottie plays on an attached view. */
    @JvmField var layoutState: Int = View.GONE

    /**
     * Checks the big weather Lottie once its layout has collapsed, as the island does for the
     * small weather Lottie: an attached view with a context that is playing gives layoutState 0;
     * otherwise layoutState is GONE and the playing flag is cleared.
     */
    fun prepare() {
        val lottie = NotchViewHolder.bigWeatherLottie
        if (lottie != null && lottie.isAttachedToWindow && lottie.context != null && bigLottiePlaying) {
            layoutState = View.VISIBLE
        } else {
            layoutState = View.GONE
            bigLottiePlaying = false
        }
    }

    /** Pauses the big weather Lottie, posted to the view so it runs on the view's thread. */
    fun commit() {
        val lottie = NotchViewHolder.bigWeatherLottie ?: return
        lottie.post(ViewAnimator(lottie, 0))
    }

    /**
     * Starts or stops the small weather Lottie to match the view model's animating flag, as
     * WeatherViewModel.setAnimating does for the big one; a detached view has its flag cleared.
     */
    fun updateWeatherView() {
        val lottie = smallWeatherLottie
        if (lottie == null || !lottie.isAttachedToWindow || lottie.context == null) {
            smallLottiePlaying = false
            return
        }
        if (weatherViewModel?.animating == true) {
            if (!smallLottiePlaying) lottie.post(ViewAnimator(lottie, 4))
        } else if (smallLottiePlaying) {
            lottie.post(ViewAnimator(lottie, 5))
        }
    }

    fun refreshLayout() {
        bottomLayout?.requestLayout()
    }

    /** Suspends until the island's big container exists (the service has built its views). */
    suspend fun awaitLayout() {
        while (MyAccesibilityService.containerBig == null) delay(100L)
    }
}
