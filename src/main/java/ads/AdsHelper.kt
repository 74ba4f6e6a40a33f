package ads

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.facebook.ads.NativeAdLayout

/** Banner slots of the app lists: the Facebook native banner, or the app's own banner. */
class AdsHelper {

    fun loadFacebookNativeBanner(
        activity: Activity,
        container: RelativeLayout?,
        frame: FrameLayout?,
        nativeAdLayout: NativeAdLayout?
    ) {
        NativeAdLoader2.showFacebookNative(activity, container, frame, nativeAdLayout, null, null)
    }

    companion object {
        private var instance: AdsHelper? = null

        @JvmStatic
        fun getInstance(): AdsHelper {
            if (instance == null) instance = AdsHelper()
            return instance!!
        }

        /** The app's own banner; without fallback the slot stays hidden. */
        @JvmStatic
        fun loadBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, fallbackEnabled: Boolean) {
            if (fallbackEnabled) {
                BannerAds.showBannerAd(activity, container, frame)
            } else {
                container?.visibility = android.view.View.GONE
            }
        }
    }
}
