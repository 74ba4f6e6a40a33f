/*
 * Reacts to a MotionLayout notch animation while it runs and when it lands back on its start
 * state. It adjusts the card and icon and then resets the notch panel this listener was built for.
 * The MotionAnimEnum given at construction decides which callbacks act. START_PROGRESS_COMPLETED
 * hides the view on a transition toward start, PROGRESS_COMPLETED resizes past halfway toward end,
 * and all three completion modes run the reset. The reset writes shared flags in AnimationState,
 * NotchViewHolder, MediaState, NotchController2 and FeatureHighlightManager, so its bookkeeping
 * must stay in step with the code that reads those fields.
 */
package app.notch

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * layout is the panel root, and it is compared by reference with NotchViewHolder fields to pick
 * what to reset. inset and outerSize resize the image only when both are positive.
 */
class MotionTransitionListener(
    private val animEnum: MotionAnimEnum,
    private val view: View?,
    private val cardView: CardView?,
    private val inset: Int,
    private val outerSize: Int,
    private val imageView: ImageView?,
    private val layout: RelativeLayout?
) : MotionLayout.TransitionListener {

    override fun onTransitionTrigger(
        motionLayout: MotionLayout?, 
        triggerId: Int, 
        positive: Boolean, 
        progress: Float
    ) {}

    override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {
        // Runs for every mode before any mode check, dropping any hardware layer on the
        // MotionLayout at each transition start.
        layout?.setLayerType(View.LAYER_TYPE_NONE, null)
        // Acts only for START_PROGRESS_COMPLETED when the transition's target state is R.id.start.
        if (this.animEnum == MotionAnimEnum.START_PROGRESS_COMPLETED && endId == R.id.start) {
            this.view?.visibility = View.GONE
        }
    }

    override fun onTransitionChange(
        motionLayout: MotionLayout?, 
        startId: Int, 
        endId: Int, 
        progress: Float
    ) {
        // This fires on every progress tick from 0.5 onward toward R.id.end, so the radius and
        // size are written many times per transition. Each tick writes the same values.
        if (this.animEnum == MotionAnimEnum.PROGRESS_COMPLETED && progress >= 0.5f && endId == R.id.end) {
            // The radius uses the _30sdp dimension when rotation is enabled and _6sdp otherwise,
            // each passed through DimenUtils.scaled. A null service context feeds 0 into the
            // scaling.
            this.cardView?.radius = if (AppPrefs.isRotationEnabled(com.zentenix.notchscreenview.service.MyAccesibilityService.context)) 
                DimenUtils.scaled(com.zentenix.notchscreenview.service.MyAccesibilityService.context?.resources?.getDimensionPixelSize(com.intuit.sdp.R.dimen._30sdp) ?: 0).toFloat()
            else 
                DimenUtils.scaled(com.zentenix.notchscreenview.service.MyAccesibilityService.context?.resources?.getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp) ?: 0).toFloat()

            // Example: outerSize 120 with inset 20 makes the image 100 by 100. If either value is
            // 0, the image keeps its size.
            if (this.inset > 0 && this.outerSize > 0) {
                val layoutParams: ViewGroup.LayoutParams? = this.imageView?.layoutParams
                layoutParams?.width = this.outerSize - this.inset
                layoutParams?.height = this.outerSize - this.inset
                // Assigning layoutParams back triggers a new layout pass, so the changed width and
                // height take effect.
                this.imageView?.layoutParams = layoutParams
            }
        }
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        // Only the three completion modes act, and only when the motion ends on R.id.start.
        // Completing on any other state does nothing.
        if ((this.animEnum == MotionAnimEnum.COMPLETED || 
             this.animEnum == MotionAnimEnum.PROGRESS_COMPLETED || 
             this.animEnum == MotionAnimEnum.START_PROGRESS_COMPLETED) && 
            currentId == R.id.start) {

            // Stamps the finish time on elapsedRealtime, which keeps counting through deep sleep.
            NotchAnimHelper.lastExpandTime = SystemClock.elapsedRealtime()
            // Re-arms the start-to-end transition at progress 0, so the next run starts from the
            // start state.
            motionLayout?.setTransition(R.id.start, R.id.end)
            motionLayout?.setProgress(0f)

            // Each VISIBLE panel clears its own state flags. The checks are independent, so
            // several can run in one completion.
            if (NotchViewHolder.notifLayout?.visibility == View.VISIBLE) {
                AnimationState.hideNotifViews()
                AnimationState.notifActive = false
                AnimationState.notifAutoHide = false
                AnimationState.singleNotifActive = false
            }

            if (NotchViewHolder.singleNotifLayout?.visibility == View.VISIBLE) {
                AnimationState.hideSingleNotifViews()
                AnimationState.notifActive = false
                AnimationState.singleNotifActive = false
                AnimationState.callActive = false
                AnimationState.callEndActive = false
            }

            if (NotchViewHolder.mediaLayout?.visibility == View.VISIBLE) {
                AnimationState.musicActive = false
            }

            // A visibility of 0 equals View.VISIBLE. With the torch off, a still-visible small
            // torch indicator gets TorchLayoutCoroutine on a new Main scope.
            if (AnimationState.torchOn == false && MyAccesibilityService.relSmallTorchLayout_visibility == 0) {
                CoroutineScope(Dispatchers.Main).launch { TorchLayoutCoroutine() }
            }

            // In the checks from here on, this listener's panel is paired with its own
            // MotionLayout by reference. The stored visibility becomes GONE only when the
            // completing MotionLayout is a different one.
            if (this.layout == NotchViewHolder.mediaLayout && motionLayout != NotchViewHolder.mediaMotionLayout) {
                NotchViewHolder.mediaVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.playLayout && motionLayout != NotchViewHolder.playMapLayout) {
                NotchViewHolder.playMapLayoutVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.chargingLayout && motionLayout != NotchViewHolder.chargingMotionLayout) {
                NotchViewHolder.chargingVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.expiryLayout && motionLayout != NotchViewHolder.expiryMotionLayout) {
                NotchViewHolder.layoutFlags = View.GONE
            }

            if (this.layout == NotchViewHolder._progressCard && motionLayout != NotchViewHolder.welcomeMotionLayout) {
                NotchViewHolder.timerVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.notifLayout && motionLayout != NotchViewHolder.notifMotionLayout) {
                NotchViewHolder.notifVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.singleNotifLayout && motionLayout != NotchViewHolder.singleNotifMotion) {
                NotchViewHolder.notifLayoutFlag = View.GONE
            }

            // The direction panel has two owning MotionLayouts, and completion of either one
            // leaves its visibility alone.
            if (this.layout == NotchViewHolder.directionLayout && (motionLayout != NotchViewHolder.mapMotionLayout && motionLayout != NotchViewHolder.motionContainer)) {
                NotchViewHolder.directionVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.bluetoothLayout && motionLayout != NotchViewHolder.bluetoothMotionLayout) {
                NotchViewHolder.bluetoothVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.layoutFlash && motionLayout != NotchViewHolder.flashMotionLayout) {
                NotchViewHolder.flashVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.silentAlertLayout && motionLayout != NotchViewHolder.silentAlertMotion) {
                NotchViewHolder.silentAlertVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.bigNotifRoot && motionLayout != NotchViewHolder.callMotionLayout) {
                NotchViewHolder.musicVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.otherCallLayout && motionLayout != NotchViewHolder.otherCallMotion) {
                NotchViewHolder.weatherVisibility = View.GONE
            }

            // The alarm card also has two owning MotionLayouts, and the GONE write happens only
            // when neither one completed.
            if (this.layout == NotchViewHolder.alarmCard && (motionLayout != NotchViewHolder.callWaveMotion && motionLayout != NotchViewHolder.callEndMotion)) {
                NotchViewHolder.alarmCardVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.smallOtherCallLayout && (motionLayout != NotchViewHolder.otherCallWaveMotion && motionLayout != NotchViewHolder.otherCallEndMotion)) {
                NotchViewHolder.smallOtherCallVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.alarmLayout && motionLayout != NotchViewHolder.alarmMotionLayout) {
                NotchViewHolder.alarmVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.stopWatchLayout && motionLayout != NotchViewHolder.stopWatchMotionLayout) {
                NotchViewHolder.stopWatchVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.timerLayout && motionLayout != NotchViewHolder.timerMotionLayout) {
                NotchViewHolder.timerLayoutVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.screenRecordingLayout && motionLayout != NotchViewHolder.screenRecordingMotion) {
                NotchViewHolder.screenRecordingVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.bigWeatherLayout && motionLayout != NotchViewHolder.bigWeatherMotionLayout) {
                NotchViewHolder.bigWeatherVisibility = View.GONE
            }

            if (this.layout == NotchViewHolder.featureHighlightsLayout && motionLayout != NotchViewHolder.featureHighlightsMotionLayout) {
                NotchViewHolder.featureHighlightsVisibility = View.GONE
            }

            // Every non-null panel fades out over 150 ms, whether or not a check above matched.
            // fadeOutView is an extension from NotchAnimHelper, brought into scope by with.
            if (this.layout != null) {
                with(NotchAnimHelper) { this@MotionTransitionListener.layout.fadeOutView(150L) }
            }

            // Unlocks the notch after each completion at start, whatever panel was involved.
            AnimationState.setNotchLocked(false)

            // For the media panel, this marks the notch inactive. If its Lottie animation is
            // flagged as running, it rewinds it to 0, pauses it and clears the flag, so the rewind
            // happens once.
            if (this.layout == NotchViewHolder.mediaLayout) {
                NotchVisibility.setActive(false)
                try {
                    if (MediaState.lottieActive) {
                        NotchViewHolder.mediaAnimation?.setProgress(0f)
                        NotchViewHolder.mediaAnimation?.pauseAnimation()
                        MediaState.lottieActive = false
                    }
                } catch (ignored: Exception) {}
            }

            // ready being false means the timer animation still needs a reset, so it is stopped,
            // cleared and rewound, and then ready is set true. If the reset throws, the exception
            // is swallowed and ready stays false, so the reset is tried again on a later
            // completion.
            if (this.layout == NotchViewHolder._progressCard) {
                try {
                    if (NotchController2.ready == false) {
                        NotchViewHolder.timerAnimation?.apply {
                            cancelAnimation()
                            pauseAnimation()
                            clearAnimation()
                            setProgress(0f)
                        }
                        NotchController2.ready = true
                    }
                } catch (ignored: Exception) {}
            }

            // prepare always runs for the weather panel, and commit runs only when layoutState
            // reads 0 after it.
            if (this.layout == NotchViewHolder.bigWeatherLayout) {
                NotchLayoutHolder.prepare()
                if (NotchLayoutHolder.layoutState == 0) {
                    NotchLayoutHolder.commit()
                }
            }

            // The same one-shot reset as the timer, guarded by highlightEnabled instead of ready.
            if (this.layout == NotchViewHolder.featureHighlightsLayout) {
                try {
                    if (FeatureHighlightManager.highlightEnabled == false) {
                        NotchViewHolder.featureHighlightsAnimation?.apply {
                            cancelAnimation()
                            pauseAnimation()
                            clearAnimation()
                            setProgress(0f)
                        }
                        FeatureHighlightManager.highlightEnabled = true
                    }
                } catch (ignored: Exception) {}
            }
        }
    }
}
