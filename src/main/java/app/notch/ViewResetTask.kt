/*
 * Resets one part of the notch overlay, chosen by an integer step, by changing views and flags
 * held in shared singletons such as NotchViewHolder, AnimationState, BannerController and
 * MediaHolder. Most collapse steps follow the same order: clear the layout's translation, hide the
 * touch view if the panel is hidden, rewind its MotionLayout to the start constraint set, hide the
 * layout and its matching flag, then call AnimationState.updateState(false). Other steps pause or
 * play Lottie animations, change a bottom margin, hide weather loading views or hand off to
 * PendingResets. Android lets views be changed only on the main thread, so run() has to execute
 * there.
 */
package app.notch

import android.view.View
import android.view.ViewGroup
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R as SdpR
import app.keywords.AppPrefs
import kotlinx.coroutines.launch

// Puts one of the notch views back into its collapsed state; step picks which one.
class ViewResetTask(val step: Int): Runnable {

    /** Gives the icon the configured square size; a size of 0 (not configured) leaves it as is. */
    private fun setImageSize(view: View?, width: Int, height: Int) {
        // Returns early when the view is null or has no layout params yet, so nothing is changed.
        val params = view?.layoutParams ?: return
        if (width > 0) params.width = width
        if (height > 0) params.height = height
        // The params are assigned back rather than only changed in place, because setting
        // layoutParams is what makes the view request a new layout.
        view.layoutParams = params
    }
    /**
     * The owner argument is accepted but not stored; only step reaches run().
     */
    constructor(owner: Any?, step: Int) : this(step)

    private fun noOp() {}
    private fun doNothing() {}
    private fun skip() {}
    private fun pass() {}
    private fun ignore() {}

    /**
     * Any step without a branch, such as 25, hits the empty else and does nothing. Many steps come
     * in pairs that differ only in which translation axis is cleared: 12 and 6 for progressCard, 2
     * and 13 for singleNotifLayout, 7 and 14 for directionLayout, 8 and 15 for bigWeatherLayout,
     * 10 and 4 for expiryLayout, 11 and 5 for containerLayout, 9 and 3 for
     * featureHighlightsLayout.
     */
    override fun run() {
        when (step) {
            0 -> {
                // The start time comes from elapsedRealtime, a monotonic clock that keeps counting
                // in deep sleep and ignores wall-clock changes, so later elapsed-time checks stay
                // consistent.
                AnimationState.startTime = android.os.SystemClock.elapsedRealtime()
                AnimationState.setRunning(false)
                // A new coroutine scope on the Main dispatcher is created and not kept, so run()
                // returns before runSingleNotifOnly finishes and nothing here can cancel it.
                kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { NotificationCleanupTask.runSingleNotifOnly() }
            }
            1 -> {
                // Only the bottom margin is changed below; the left, top and right margins are
                // copied from the current params.
                val params = NotchViewHolder.bottomMarginView?.layoutParams as ViewGroup.MarginLayoutParams
                // _2sdp is a dimension from the sdp library, turned into pixels by the view's
                // resources; the result is null if the view or its context is missing.
                val dimensionPixelSize = NotchViewHolder.bottomMarginView?.context?.resources?.getDimensionPixelSize(SdpR.dimen._2sdp)
                if (dimensionPixelSize != null)
                    // When the size could not be resolved, the margins stay as they were, but the
                    // params are still assigned back below.
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, DimenUtils.scaleSize(dimensionPixelSize))
                NotchViewHolder.bottomMarginView?.layoutParams = params
            }
            12 -> {
                // Translation is set back to 0 so the card sits at its laid-out position before it
                // is hidden.
                NotchViewHolder.progressCard?.translationY = 0f
                // The touch view is hidden only while SwipeTouchListener reports the panel hidden;
                // otherwise its visibility is left unchanged.
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                // setTransition(start, end) followed by progress 0 snaps the MotionLayout to its
                // start set; the currentState check skips this when it is already there.
                if (NotchViewHolder.welcomeMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.welcomeMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.welcomeMotionLayout?.progress = 0f
                }
                // Unlike the steps that compare a visibility flag, this hides the progress card
                // group unconditionally.
                ViewVisibility.hideProgressCardGroup()
                AnimationState.updateState(false)
            }
            2 -> {
                NotchViewHolder.singleNotifLayout?.translationY = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                // Width and height both come from getNotifImgHeight, so the icon stays square; for
                // example a stored 0 leaves both sizes untouched.
                setImageSize(
                    NotchViewHolder.leftBigIconImage,
                    AppPrefs.getNotifImgHeight(MyAccesibilityService.context),
                    AppPrefs.getNotifImgHeight(MyAccesibilityService.context)
                )
                if (NotchViewHolder.singleNotifMotion?.currentState != R.id.start) {
                    NotchViewHolder.singleNotifMotion?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.singleNotifMotion?.progress = 0f
                }
                // The hide is guarded by the layout's current visibility, so resetAnimation runs
                // only when the notification was actually showing. notifLayoutFlag is updated
                // together with the view so the two stay in step.
                if (NotchViewHolder.singleNotifLayout?.visibility == View.VISIBLE) {
                    NotchViewHolder.singleNotifLayout?.visibility = View.GONE
                    NotchViewHolder.notifLayoutFlag = View.GONE
                    NotchViewHolder.iconLayout?.visibility = View.GONE
                    AnimationState.resetAnimation()
                }
                AnimationState.updateState(false)
            }
            13 -> {
                // Same as step 2 except that the horizontal translation is cleared instead of the
                // vertical one.
                NotchViewHolder.singleNotifLayout?.translationX = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                setImageSize(
                    NotchViewHolder.leftBigIconImage,
                    AppPrefs.getNotifImgHeight(MyAccesibilityService.context),
                    AppPrefs.getNotifImgHeight(MyAccesibilityService.context)
                )
                if (NotchViewHolder.singleNotifMotion?.currentState != R.id.start) {
                    NotchViewHolder.singleNotifMotion?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.singleNotifMotion?.progress = 0f
                }
                if (NotchViewHolder.singleNotifLayout?.visibility == View.VISIBLE) {
                    NotchViewHolder.singleNotifLayout?.visibility = View.GONE
                    NotchViewHolder.notifLayoutFlag = View.GONE
                    NotchViewHolder.iconLayout?.visibility = View.GONE
                    AnimationState.resetAnimation()
                }
                AnimationState.updateState(false)
            }
            14 -> {
                NotchViewHolder.directionLayout?.translationX = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                // Two MotionLayouts make up the direction view, and each is rewound separately.
                if (NotchViewHolder.mapMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.mapMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.mapMotionLayout?.progress = 0f
                }
                if (NotchViewHolder.motionContainer?.currentState != R.id.start) {
                    NotchViewHolder.motionContainer?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.motionContainer?.progress = 0f
                }
                // The flag is cleared directly before the visibility check, so it ends up false
                // even when directionVisibility says the layout is already gone.
                AnimationState.isAnimating= false
                // This compares the stored directionVisibility flag, not the view itself, so if
                // the flag already reads GONE, the direction views are not touched.
                if (NotchViewHolder.directionVisibility == View.VISIBLE) {
                    NotchViewHolder.directionLayout?.visibility = View.GONE
                    NotchViewHolder.directionVisibility = View.GONE
                    NotchViewHolder.visibleMapLayout?.visibility = View.GONE
                    NotchViewHolder.visibleDestinationMapLayout?.visibility = View.GONE
                }
                AnimationState.updateState(false)
            }
            15 -> {
                // Same as step 8 except that the horizontal translation is cleared.
                NotchViewHolder.bigWeatherLayout?.translationX = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.bigWeatherMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.bigWeatherMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.bigWeatherMotionLayout?.progress = 0f
                }
                ViewVisibility.hideBigWeatherGroup()
                AnimationState.updateState(false)
            }
            20 -> {
                // This step only hides the weather error view and progress bar; it does not touch
                // AnimationState.
                NotchViewHolder.bigWeatherInnerErrorView?.visibility = View.GONE
                NotchViewHolder.bigWeatherProgressBar?.visibility = View.GONE
            }
            21 -> {
                // Steps 21 and 23 do the same thing; isAnimating is set to false even when
                // lottieView is null.
                BannerController.lottieView?.pauseAnimation()
                BannerController.isAnimating = false
            }
            22 -> {
                try {
                    // isAnimating becomes true only when playAnimation returns without throwing;
                    // any Exception is swallowed and leaves the flag unchanged.
                    BannerController.lottieView?.playAnimation()
                    BannerController.isAnimating = true
                }
                catch (e: Exception) {}
            }
            23 -> {
                BannerController.lottieView?.pauseAnimation()
                BannerController.isAnimating = false
            }
            24 -> {
                try {
                    // Same as step 22; a thrown exception skips the flag update.
                    BannerController.lottieView?.playAnimation()
                    BannerController.isAnimating = true
                }
                catch (e: Exception) {}
            }
            4 -> {
                // Same as step 10 except that the horizontal translation is cleared. layoutFlags
                // is the visibility flag that goes with the expiry layout.
                NotchViewHolder.expiryLayout?.translationX = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.expiryMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.expiryMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.expiryMotionLayout?.progress = 0f
                }
                // Both the layout and expiryVisibleLayout are hidden together, and the flag is
                // cleared, only when the flag says the layout was visible.
                if (NotchViewHolder.layoutFlags == View.VISIBLE) {
                    NotchViewHolder.expiryLayout?.visibility = View.GONE
                    NotchViewHolder.layoutFlags = View.GONE
                    NotchViewHolder.expiryVisibleLayout?.visibility = View.GONE
                }
                AnimationState.updateState(false)
            }
            10 -> {
                NotchViewHolder.expiryLayout?.translationY = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.expiryMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.expiryMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.expiryMotionLayout?.progress = 0f
                }
                if (NotchViewHolder.layoutFlags == View.VISIBLE) {
                    NotchViewHolder.expiryLayout?.visibility = View.GONE
                    NotchViewHolder.layoutFlags = View.GONE
                    NotchViewHolder.expiryVisibleLayout?.visibility = View.GONE
                }
                AnimationState.updateState(false)
            }
            11 -> {
                // Same as step 5 except that the vertical translation is cleared;
                // smallNotifVisibility is the flag that goes with containerLayout.
                NotchViewHolder.containerLayout?.translationY = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.expandedMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.expandedMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.expandedMotionLayout?.progress = 0f
                }
                if (NotchViewHolder.smallNotifVisibility == View.VISIBLE) {
                    NotchViewHolder.containerLayout?.visibility = View.GONE
                    NotchViewHolder.smallNotifVisibility = View.GONE
                    NotchViewHolder.expandedVisibleLayout?.visibility = View.GONE
                }
                AnimationState.updateState(false)
            }
            5 -> {
                NotchViewHolder.containerLayout?.translationX = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.expandedMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.expandedMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.expandedMotionLayout?.progress = 0f
                }
                if (NotchViewHolder.smallNotifVisibility == View.VISIBLE) {
                    NotchViewHolder.containerLayout?.visibility = View.GONE
                    NotchViewHolder.smallNotifVisibility = View.GONE
                    NotchViewHolder.expandedVisibleLayout?.visibility = View.GONE
                }
                AnimationState.updateState(false)
            }
            6 -> {
                // Same as step 12 except that the horizontal translation is cleared.
                NotchViewHolder.progressCard?.translationX = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.welcomeMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.welcomeMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.welcomeMotionLayout?.progress = 0f
                }
                ViewVisibility.hideProgressCardGroup()
                AnimationState.updateState(false)
            }
            7 -> {
                // Same as step 14 except that the vertical translation is cleared.
                NotchViewHolder.directionLayout?.translationY = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.mapMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.mapMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.mapMotionLayout?.progress = 0f
                }
                if (NotchViewHolder.motionContainer?.currentState != R.id.start) {
                    NotchViewHolder.motionContainer?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.motionContainer?.progress = 0f
                }
                AnimationState.isAnimating= false
                if (NotchViewHolder.directionVisibility == View.VISIBLE) {
                    NotchViewHolder.directionLayout?.visibility = View.GONE
                    NotchViewHolder.directionVisibility = View.GONE
                    NotchViewHolder.visibleMapLayout?.visibility = View.GONE
                    NotchViewHolder.visibleDestinationMapLayout?.visibility = View.GONE
                }
                AnimationState.updateState(false)
            }
            8 -> {
                // Same as step 15 except that the vertical translation is cleared.
                NotchViewHolder.bigWeatherLayout?.translationY = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.bigWeatherMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.bigWeatherMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.bigWeatherMotionLayout?.progress = 0f
                }
                ViewVisibility.hideBigWeatherGroup()
                AnimationState.updateState(false)
            }
            9 -> {
                NotchViewHolder.featureHighlightsLayout?.translationY = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.featureHighlightsMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.featureHighlightsMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.featureHighlightsMotionLayout?.progress = 0f
                }
                // The current feature is written to AppPrefs with true each time this step runs,
                // before the group is hidden, whether or not it was visible.
                AppPrefs.addHighlightedFeature(MyAccesibilityService.context, FeatureHighlightManager.currentFeature, true)
                ViewVisibility.hideFeatureHighlights()
                AnimationState.updateState(false)
            }

            3 -> {
                // Same as step 9 except that the horizontal translation is cleared.
                NotchViewHolder.featureHighlightsLayout?.translationX = 0f
                if (SwipeTouchListener.isPanelHidden())
                    MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.featureHighlightsMotionLayout?.currentState != R.id.start) {
                    NotchViewHolder.featureHighlightsMotionLayout?.setTransition(R.id.start, R.id.end)
                    NotchViewHolder.featureHighlightsMotionLayout?.progress = 0f
                }
                AppPrefs.addHighlightedFeature(MyAccesibilityService.context, FeatureHighlightManager.currentFeature, true)
                ViewVisibility.hideFeatureHighlights()
                AnimationState.updateState(false)
            }
            // Steps 18, 17 and 16 map in that order to the first, second and third resets in
            // PendingResets, each called with true.
            18 -> PendingResets.resetFirst(true)
            17 -> PendingResets.resetSecond(true)
            16 -> PendingResets.resetThird(true)
            19 -> {
                // Unlike steps 22 and 24 there is no try/catch here, and isMusicAnimating becomes
                // true even when lottieSmallMusic is null.
                MyAccesibilityService.lottieSmallMusic?.playAnimation()
                MediaHolder.isMusicAnimating = true
            }
            else -> {}
        }
    }
}
