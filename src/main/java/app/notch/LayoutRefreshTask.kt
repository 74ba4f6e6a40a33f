/*
 * A Runnable that re-checks notch layouts once a settling delay has passed since the last layout
 * change or collapse. It hands each candidate layout from NotchViewHolder to
 * NotchAnimHelper.showIfMatching, along with the two layouts the task was built with. It does so
 * only if that layout's start time in NotchLayoutAnimator is earlier than the task's timestamp.
 * Mode 0 covers the two call-end backgrounds; any other mode covers the remaining feature layouts
 * and also syncs the big weather animation. All state read here lives in those shared singletons,
 * and any exception is swallowed.
 */
package app.notch

import android.widget.RelativeLayout
import weather.WeatherViewModel
import com.airbnb.lottie.LottieAnimationView

/**
 * timestamp is the reference point for both the 1500 delay and every start-time check. layout and
 * otherLayout may be null and are passed unchanged to each showIfMatching call. mode selects the
 * branch.
 */
class LayoutRefreshTask(
        val timestamp: Long,
        val layout: RelativeLayout?,
        val otherLayout: RelativeLayout?,
        val mode: Int
) : Runnable {
    /**
     * An exception silently ends the run, so a failure in one showIfMatching call skips every
     * candidate after it.
     */
    override fun run() {
        try {
            // Only 0 selects the call-end branch; every other mode value falls into the second
            // branch.
            when (mode) {
                0 -> {
                    // Runs only when more than 1500 has passed since
                    // NotchAnimHelper.lastLayoutTime, on the same clock as timestamp. With
                    // lastLayoutTime 8000, a timestamp of 9600 proceeds and 9400 does nothing.
                    if (timestamp - NotchAnimHelper.lastLayoutTime > 1500) {
                        // A start time at or after timestamp means the call began after this
                        // task's reference point, so its background is left out. The two call
                        // variants are checked on their own, and both may be passed in one run.
                        if (NotchLayoutAnimator.telyBigCallStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.callEndBackground
                            )
                        }
                        if (NotchLayoutAnimator.bigCallStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.otherCallEndBackground
                            )
                        }
                    }
                }
                else -> {
                    // The same 1500 settling rule, measured from lastCollapseTime instead. Each
                    // check below is independent, so several layouts can be passed in one run, in
                    // the order listed.
                    if (timestamp - NotchAnimHelper.lastCollapseTime > 1500) {
                        // With timestamp 10000 and chargingStartTime 9500, chargingLayout is
                        // passed. A chargingStartTime of 10000 or later skips it, because the
                        // comparison is strict.
                        if (NotchLayoutAnimator.chargingStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.chargingLayout
                            )
                        }
                        if (NotchLayoutAnimator.silentAlertStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.silentAlertLayout
                            )
                        }
                        if (NotchLayoutAnimator.musicStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.musicLayout
                            )
                        }
                        // Some gates pair a time with a differently named layout: callCollapseTime
                        // gates containerLayout here, mainLayoutStartTime gates bluetoothLayout
                        // and callStartTime gates bigNotifRoot.
                        if (NotchLayoutAnimator.callCollapseTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.containerLayout
                            )
                        }
                        if (NotchLayoutAnimator.expiryStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.expiryLayout
                            )
                        }
                        if (NotchLayoutAnimator.progressCardStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.progressCard
                            )
                        }
                        if (NotchLayoutAnimator.notifStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.notifLayout
                            )
                        }
                        if (NotchLayoutAnimator.singleNotifStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.singleNotifLayout
                            )
                        }
                        if (NotchLayoutAnimator.findDirectionStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.directionLayout
                            )
                        }
                        if (NotchLayoutAnimator.mainLayoutStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.bluetoothLayout
                            )
                        }
                        if (NotchLayoutAnimator.flashStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.layoutFlash
                            )
                        }
                        if (NotchLayoutAnimator.callStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.bigNotifRoot
                            )
                        }
                        if (NotchLayoutAnimator.otherCallStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.otherCallLayout
                            )
                        }
                        if (NotchLayoutAnimator.alarmCardStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.alarmCard
                            )
                        }
                        if (NotchLayoutAnimator.smallOtherCallStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.smallOtherCallLayout
                            )
                        }
                        if (NotchLayoutAnimator.alarmStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.alarmLayout
                            )
                        }
                        if (NotchLayoutAnimator.stopWatchStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.stopWatchLayout
                            )
                        }
                        if (NotchLayoutAnimator.timerStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.timerLayout
                            )
                        }
                        if (NotchLayoutAnimator.screenRecordStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.screenRecordingLayout
                            )
                        }
                        // After the showIfMatching call, the weather check also drives the big
                        // weather Lottie, so its animation follows the view model whenever this
                        // task runs.
                        if (NotchLayoutAnimator.bigWeatherStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.bigWeatherLayout
                            )
                            // Animation sync happens only when the task's second layout is the big
                            // weather layout itself.
                            if (otherLayout == NotchViewHolder.bigWeatherLayout) {
                                val bigWeatherLottie: LottieAnimationView? = NotchViewHolder.bigWeatherLottie
                                // A detached view, or one without a context, is not animated. The
                                // else branch then clears weatherFlag, so a later run that finds
                                // the view attached and the model animating posts mode 2 again.
                                if (bigWeatherLottie != null &&
                                                bigWeatherLottie.isAttachedToWindow &&
                                                bigWeatherLottie.context != null
                                ) {
                                    val weatherViewModel: WeatherViewModel? = NotchLayoutHolder.weatherViewModel
                                    // weatherFlag is compared with the view model's animating
                                    // state, and a ViewAnimator is posted only when they disagree.
                                    // Animating with the flag clear posts mode 2, and not
                                    // animating with the flag set posts mode 3. If they match, or
                                    // the view model is null with the flag clear, nothing is
                                    // posted; the flag itself is not changed here.
                                    if (weatherViewModel != null &&
                                                    weatherViewModel.animating
                                    ) {
                                        if (!NotchLayoutHolder.weatherFlag) {
                                            // post queues the ViewAnimator on the view's UI thread
                                            // message queue instead of running it on the current
                                            // thread.
                                            bigWeatherLottie.post(
                                                    ViewAnimator(
                                                            bigWeatherLottie,
                                                            2
                                                    )
                                            )
                                        }
                                    } else if (NotchLayoutHolder.weatherFlag) {
                                        bigWeatherLottie.post(
                                                ViewAnimator(
                                                        bigWeatherLottie,
                                                        3
                                                )
                                        )
                                    }
                                } else {
                                    NotchLayoutHolder.weatherFlag = false
                                }
                            }
                        }
                        // featureHighlightsLayout is checked last, after the weather handling,
                        // whether or not anything was posted there.
                        if (NotchLayoutAnimator.featureHighlightsStartTime < timestamp) {
                            NotchAnimHelper.showIfMatching(
                                    layout,
                                    otherLayout,
                                    NotchViewHolder.featureHighlightsLayout
                            )
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }
}
