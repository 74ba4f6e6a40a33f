/*
 * Reacts to a standard AdMob banner load. On success it shows the banner and its container and
 * hides the loader; on failure it hides the loader and tries AdMob, then Yandex, then a quick
 * banner as fallbacks.
 */
package ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import config.AdConfig
import yandex.NativeBannerLoader

class BannerAdListener3(
    val bannerFrame: FrameLayout,
    val adContainer: RelativeLayout,
    val loadingView: View?,
    val fallbackContainer: RelativeLayout,
    val fallbackFrame: FrameLayout,
    val activity: Activity,
    val nativeContainer: RelativeLayout,
    val nativeFrame: FrameLayout
) : AdListener() {

    /**
     * Each failure branch hides the views it won't use before delegating; with neither AdMob nor
     * Yandex enabled, BannerAds.showQuickBanner reuses adContainer and bannerFrame.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        val progress = loadingView
        if (progress != null) progress.setVisibility(View.GONE)
        val appIsland = MyAppIsland.Companion.getInstance()
        if (AdConfig.isAdmobEnabled()) {
            bannerFrame.setVisibility(View.GONE)
            adContainer.setVisibility(View.GONE)
            fallbackContainer.setVisibility(View.GONE)
            fallbackFrame.setVisibility(View.GONE)
            // nativeContainer and nativeFrame are passed first here, with the fallback views after
            // them.
            BannerAds.showAdBanner(activity, nativeContainer, nativeFrame, fallbackContainer, fallbackFrame)
            return
        }
        if (AdConfig.isYandexEnabled()) {
            bannerFrame.setVisibility(View.GONE)
            adContainer.setVisibility(View.GONE)
            nativeContainer.setVisibility(View.GONE)
            nativeFrame.setVisibility(View.GONE)
            NativeBannerLoader.show(activity, fallbackContainer, fallbackFrame)
            return
        }
        BannerAds.showQuickBanner(activity, adContainer, bannerFrame)
    }

    override fun onAdLoaded() {
        bannerFrame.setVisibility(View.VISIBLE)
        adContainer.setVisibility(View.VISIBLE)
        val progress = loadingView
        if (progress != null) progress.setVisibility(View.GONE)
    }
}
