/*
 * Waits out a short countdown and then shows whichever ad is ready, in one of two modes fixed by
 * the constructor. Mode 0 serves AdManager's shared Facebook interstitial and falls back to a
 * custom tab link. Mode 1 serves RewardedAdManager's rewarded ad, then a rewarded interstitial,
 * then a Yandex interstitial, and otherwise reports failure. onTick shows an ad early if one is
 * already ready and stops the running countdown; onFinish makes the final choice. Before calling
 * show, both modes dismiss the owner's loading dialog and set a showing flag.
 */
package ads

import ads.AdManager.Companion.interstitialAd
import android.app.Activity
import android.os.SystemClock
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import config.AdConfig
import yandexads.YandexInterstitialHolder

// Mode 0 drives the interstitial flow of AdManager, mode 1 the rewarded flow of RewardedAdManager.
class AdCountdownTimer : BaseCountDownTimer {
    /**
     * Set only by the constructor; it decides how owner is cast in onTick and onFinish, so the
     * casts always match the constructor that was used.
     */
    val mode: Int
    val owner: Any
    val activity: Activity

    /**
     * Interstitial mode, with a 5000 ms wait passed to BaseCountDownTimer.
     */
    constructor(adManager: AdManager, activity: Activity) : super(5000L) {
        this.mode = 0
        this.owner = adManager
        this.activity = activity
    }

    /**
     * Rewarded mode, with a 10000 ms wait.
     */
    constructor(rewardedAdManager: RewardedAdManager, activity: Activity) : super(10000L) {
        this.mode = 1
        this.owner = rewardedAdManager
        this.activity = activity
    }

    override fun onTick(millisUntilFinished: Long) {
        when (mode) {
            0 -> {
                // Skips the first moments of the wait: with 5000 ms in total, the check passes
                // once at least 800 ms have gone (4200 ms or less left). lastAdTimestamp is
                // refreshed on every such tick, whether or not an ad is shown.
                if (millisUntilFinished <= 4200) {
                    AdConfig.lastAdTimestamp = SystemClock.elapsedRealtime()
                    if (interstitialAd != null) {
                        val adManager = owner as AdManager
                        interstitialAd?.let { ad ->
                            if (ad.isAdLoaded && !ad.isAdInvalidated) {
                                try {
                                    // Stops the owner's stored countdown, which is this timer when
                                    // it was started by showLoadingDialog, before the ad is shown.
                                    // Failures while stopping are ignored.
                                    adManager.rewardedTask?.let { task ->
                                        task.cancel()
                                        adManager.rewardedTask?.stop()
                                    }
                                } catch (_: Exception) {
                                }

                                adManager.dismissLoadingDialog()
                                InterstitialManager.isAdShowing = true
                                ad.show()
                            }
                        }
                    }
                }
            }
            else -> {
                val rewardedAdManager = owner as RewardedAdManager
                // Unlike mode 0 there is no time threshold: a rewarded ad that is ready on any
                // tick is shown at once, and lastShowTime is stamped on every tick.
                RewardedAdManager.lastShowTime = System.currentTimeMillis()
                if (!AdFlags.suppressAdShow) {
                    if (RewardedAdManager.rewardedAd != null) {
                        try {
                            if (RewardedAdManager.timer != null) {
                                RewardedAdManager.timer?.cancel()
                                RewardedAdManager.timer?.stop()
                            }
                        } catch (e: Exception) {
                        }
                        RewardedAdManager.dismissDialog()
                        RewardedAdManager.isShowing = true
                        RewardedAdManager.rewardedAd?.show(activity, { RewardedAdManager.callback?.onRewardEarned() })
                    } else if (millisUntilFinished in 5001L..6000L) {
                        // With 10000 ms in total, this runs only on ticks with 5001 to 6000 ms
                        // left. It switches the dialog text to showing_ad while the wait goes on.
                        try {
                            if (RewardedAdManager.loadingDialog != null) {
                                val txtDescriptionPopup =
                                    RewardedAdManager.loadingDialog?.findViewById<MyLanguageTextView>(R.id.txtDescriptionPopup)
                                txtDescriptionPopup?.setResId(R.string.showing_ad)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

        }
    }

    override fun onFinish() {
        when (mode) {
            0 -> {
                // Final choice for the interstitial: show it if it is loaded and not invalidated;
                // otherwise send the user to a custom tab link.
                AdConfig.lastAdTimestamp = SystemClock.elapsedRealtime()
                val adManager = owner as AdManager
                adManager.dismissLoadingDialog()
                try {
                    if (interstitialAd != null && interstitialAd?.isAdLoaded == true && !interstitialAd!!.isAdInvalidated) {
                        InterstitialManager.isAdShowing = true
                        interstitialAd?.show()
                    } else {
                        MyAppIsland.instance
                        // Setting adShowCount to the frequency lets the next handleAdRequest pass
                        // the frequency gate at once.
                        AdManager.adShowCount = AdConfig.adFrequency()
                        adManager.openChromeTab(activity, adManager.callback)
                    }
                } catch (e: Exception) {
                    // Any failure while showing also falls back to the custom tab.
                    adManager.openChromeTab(activity, adManager.callback)
                }
            }
            else -> {
                RewardedAdManager.lastShowTime = System.currentTimeMillis()
                val rewardedAdManager = owner as RewardedAdManager
                RewardedAdManager.dismissDialog()
                // When suppressAdShow is set, only the timestamp and the dialog dismissal take
                // effect; no branch below runs.
                if (!AdFlags.suppressAdShow) {
                    // Fallback order is rewarded ad, then rewarded interstitial, then Yandex
                    // interstitial. For each fallback, the current RewardedAdManager callback is
                    // copied into that holder before show.
                    if (RewardedAdManager.rewardedAd != null) {
                        RewardedAdManager.isShowing = true
                        RewardedAdManager.rewardedAd!!.show(
                            activity,
                            { RewardedAdManager.callback?.onRewardEarned() }
                        )
                    } else if (RewardedInterstitialHolder.rewardedInterstitialAd != null) {
                        RewardedAdManager.isShowing = true
                        RewardedInterstitialHolder.callback = RewardedAdManager.callback
                        RewardedInterstitialHolder.rewardedInterstitialAd!!.show(
                            activity,
                            { RewardedInterstitialHolder.callback?.onRewardEarned() }
                        )
                    } else if (YandexInterstitialHolder.interstitialAd != null) {
                        RewardedAdManager.isShowing = true
                        YandexInterstitialHolder.fallbackCallback = RewardedAdManager.callback
                        YandexInterstitialHolder.interstitialAd?.show(activity)
                    } else if (RewardedAdManager.callback != null) {
                        // With no ad available, the caller gets onFailed and the stored callback
                        // is cleared.
                        RewardedAdManager.callback?.onFailed()
                        RewardedAdManager.callback = null
                    }
                }
            }
        }
    }
}
