/*
 * Drives the notch overlay's show, hide and resize animations on MotionLayout scenes whose views
 * are cached in NotchViews and whose flags live in AnimationState and NotchFlags. Expanding goes
 * through animateNotchLayoutMotion, which first snaps every other visible scene back to its start
 * and hides it, then plays the requested scene and arms a two-second LayoutRefreshTask.
 * animateCollapse plays a scene backwards and arms a CollapseRunnable the same way, and in both a
 * newer call cancels the older task through the shared handler and task fields. Sizing is not done
 * inline: animateNotchLayout and applyExpandCollapse post runnables onto the container, and
 * applyCallConstraints edits ConstraintSets that resizeCallLayouts stores back with updateState.
 * The later overloads only map other callers' argument names onto these steps or onto
 * MotionAnimHelper.
 */
package app.notch

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.anim.EaseInterpolator
import app.screen.ScreenUtils
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.RoundedClipLayout
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.enumClass.SmallNotchAnimateSizeEnum
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import com.intuit.sdp.R as SdpR
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Singleton, so its handler, task and timestamp fields are shared by every notch scene in the
 * process. The suspend methods resume in the caller's context after each
 * withContext(Dispatchers.IO) block and then touch views, so they need to be called from a
 * coroutine on the main thread.
 */
internal object NotchAnimHelper {
    /**
     * Holds the pending expand timeout; it and expandTask are replaced together on each expand, so
     * the old task can be removed from the handler it was actually posted to.
     */
    var expandHandler: Handler? = null
    /**
     * Same pairing for collapse: collapseHandler and collapseTask are set together in
     * animateCollapse, and the next collapse removes the old task before posting a new one.
     */
    var collapseHandler: Handler? = null
    var layoutHandler: Handler? = null
    /**
     * Last LayoutRefreshTask posted by animateNotchLayoutMotion, kept so the next expand can
     * cancel it.
     */
    var expandTask: LayoutRefreshTask? = null
    /**
     * Last CollapseRunnable posted by animateCollapse, kept so the next collapse can cancel it.
     */
    var collapseTask: CollapseRunnable? = null
    var pendingTask: LayoutRefreshTask? = null
    var isAnimating = false
    var isBusy = false
    var isPending = false
    var lastResetTime: Long = 0
    var lastLayoutTime: Long = 0
    /**
     * Set from SystemClock.elapsedRealtime when an expand starts, so it is a monotonic time that
     * does not jump with wall-clock changes.
     */
    var lastExpandTime: Long = 0
    var lastCollapseTime: Long = 0

    /**
     * Entry animation for a label: it starts 100 pixels below its resting place, transparent and
     * at 80 percent scale, and over 500 ms eases to its laid-out position, full opacity and full
     * size. A null view is skipped by the safe call.
     */
    fun animateTextIn(textView: TextView?, delayMs: Long) {
        textView?.apply {
            translationY = 100f
            alpha = 0f
            scaleX = 0.8f
            scaleY = 0.8f
            // Visibility is set before the animation starts, so the view takes part in layout
            // during the delay while still fully transparent.
            visibility = View.VISIBLE
            // The start delay lets callers stagger several labels, e.g. delays 0 and 150 start the
            // second label 150 ms after the first while both last 500 ms.
            animate().translationY(0f).alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(delayMs).setDuration(500L).setInterpolator(AccelerateDecelerateInterpolator()).start()
        }
    }

    /**
     * Expand or collapse entry that hands margin, padding and icon-size resource ids to
     * NotchLayoutRunnable unchanged; the keep and set groups name the sizes for the two states.
     * When the motion layout, parent or context is missing it animates nothing, and when only the
     * container is missing an expand still shows the parent, so the notch is not left hidden.
     */
    suspend fun animateNotchLayout(
        context: Context?,
        parentLayout: RelativeLayout?,
        icon: CircleImageView? = null,
        titleTxt: ViewGroup? = null,
        motionLayout: MotionLayout?,
        layoutContainer: RoundedClipLayout?,
        keepStartMarginDimen: Int,
        keepCornerMarginDimen: Int,
        keepTopMarginDimen: Int = 0,
        keepEndMarginDimen: Int,
        keepStartPaddingDimen: Int = 0,
        keepTopPaddingDimen: Int = 0,
        setStartMarginDimen: Int = 0,
        iconSizeDimenRes: Int,
        setTopMarginDimen: Int = 0,
        setStartPaddingDimen: Int = 0,
        setTopPaddingDimen: Int = 0,
        setEndMarginDimen: Int = 0,
        setCornerMarginDimen: Int = 0,
        setEndPaddingDimen: Int = 0,
        setCornerPaddingDimen: Int = 0,
        setBottomMarginDimen: Int = 0,
        setBottomPaddingDimen: Int = 0,
        keepBottomMarginDimen: Int = 0,
        keepBottomPaddingDimen: Int = 0,
        keepEndPaddingDimen: Int = 0,
        keepCornerPaddingDimen: Int = 0,
        keepIconSizeDimen: Int = 0,
        calledFromCollapse: Boolean = true,
        animType: ExpandCollapseAnimType?
    ) {
        // The runnable needs all three; missing any one ends the call here.
        if (motionLayout == null || parentLayout == null || context == null) {
            // If we can't animate but need to expand, ensure layout is visible
            if (animType == ExpandCollapseAnimType.ANIM_TO_EXPAND && parentLayout != null) {
                parentLayout.visibility = View.VISIBLE
            }
            // A collapse with a missing piece returns without changing any visibility.
            return
        }
        // The flexible style is refreshed before any sizing so the runnable works on the current
        // style; it only applies when the setting is on and the parent really is a
        // FlexibleRelativeLayout.
        if (DimenUtils.settings.flexibleEnabled && parentLayout is FlexibleRelativeLayout) {
            FlexibleRelativeLayout.refreshStyle(parentLayout)
        }
        // Without the container there is nothing to post the runnable to; an expand falls back to
        // showing the parent right after NotchHider.prepareForShow, and a collapse does nothing.
        if (layoutContainer == null) {
            if (animType == ExpandCollapseAnimType.ANIM_TO_EXPAND) {
                NotchHider.prepareForShow(parentLayout)
                parentLayout.visibility = View.VISIBLE
            }
            return
        }
        // ServiceCheckLambda runs on the IO dispatcher, and the coroutine resumes in the caller's
        // context with its Boolean, which is handed to the runnable.
        val serviceCheck = withContext(Dispatchers.IO) {
            ServiceCheckLambda()
        }
        // Posting queues the sizing on the container's UI-thread message queue instead of running
        // it inside this coroutine. The arguments are not in the order of the parameter list
        // above; they follow NotchLayoutRunnable's constructor, and since most are Int resource
        // ids, a swapped pair would still compile.
        layoutContainer.post(NotchLayoutRunnable(context, keepStartPaddingDimen, setEndPaddingDimen, setCornerPaddingDimen, setBottomMarginDimen, setBottomPaddingDimen, keepTopPaddingDimen, setStartMarginDimen, iconSizeDimenRes, setTopMarginDimen, setStartPaddingDimen, setTopPaddingDimen, setEndMarginDimen, keepBottomMarginDimen, keepBottomPaddingDimen, keepEndPaddingDimen, keepCornerPaddingDimen, keepIconSizeDimen, serviceCheck, calledFromCollapse, keepTopMarginDimen, titleTxt, icon, motionLayout, animType, parentLayout, layoutContainer, keepCornerMarginDimen, keepEndMarginDimen, setCornerMarginDimen, keepStartMarginDimen))
    }

    /**
     * Rewrites the bigCall and smallCall constraint sets for one call view and stores them back
     * into the motion layout. bigCall gets its height and side margins from the given resources;
     * smallCall takes its height from the container and uses the _71sdp margin on both sides.
     * Width is passed as 0, which applyCallConstraints treats as leave unchanged.
     */
    suspend fun resizeCallLayouts(context: Context?, motionLayout: MotionLayout?,
        layoutContainer: RoundedClipLayout?, callViewId: Int, heightDimenRes: Int,
        startMarginDimen: Int, endMarginDimen: Int) {
        // Nothing to update without the motion layout; everything after this dereferences it.
        if (motionLayout == null) {
            return
        }
        val serviceCheck = withContext(Dispatchers.IO) {
            ServiceCheckLambda()
        }

        // Both sets must exist in the scene; the !! below throws NullPointerException if either id
        // is missing.
        val bigCallConstraint = motionLayout.getConstraintSet(R.id.bigCall)
        val smallCallConstraint = motionLayout.getConstraintSet(R.id.smallCall)
        // BigCall constraints
        applyCallConstraints(
            bigCallConstraint!!, callViewId, 0,
            DimenUtils.scaleDimen(context?.resources?.getDimensionPixelSize(heightDimenRes) ?: 0),
            DimenUtils.scaleDimen(context?.resources?.getDimensionPixelSize(startMarginDimen) ?: 0),
            DimenUtils.scaleDimen(context?.resources?.getDimensionPixelSize(endMarginDimen) ?: 0),
            startToStart = 0, endToEnd = 0, topToTop = 0
        )
        // SmallCall constraints
        val smallCall = smallCallConstraint!!
        // Height for the small state: the container's height when the service check is true,
        // otherwise its width. With no container this is 0, and a 0 height keeps the set's
        // existing height. Example: a 200 by 60 pixel container gives 60 when the check is true
        // and 200 when false.
        val heightWidthPx = if (serviceCheck) layoutContainer?.height ?: 0 else layoutContainer?.width ?: 0
        // With a null context both margins resolve to 0 before scaling.
        val startMarginSdp = DimenUtils.scaleDimen(context?.resources?.getDimensionPixelSize(SdpR.dimen._71sdp) ?: 0)
        // Read unscaled here and scaled in the call below, so both sides end up with the same
        // scaled _71sdp value.
        val endMarginPx = context?.resources?.getDimensionPixelSize(SdpR.dimen._71sdp) ?: 0
        // Target 0 for start, end and top is ConstraintSet.PARENT_ID, so the call view is pinned
        // to the parent's start, end and top edges.
        applyCallConstraints(
            smallCall, callViewId, 0, heightWidthPx, startMarginSdp, DimenUtils.scaleDimen(endMarginPx),
            startToStart = 0, endToEnd = 0, topToTop = 0
        )
        // Update motion layout
        motionLayout.updateState(R.id.bigCall, bigCallConstraint)
        // updateState hands the edited sets back to the motion scene under the same ids, so later
        // transitions to bigCall and smallCall use these sizes.
        motionLayout.updateState(R.id.smallCall, smallCall)
    }

    /**
     * Hides targetView only when it is the same object as view and is currently VISIBLE, then runs
     * visibilityFlagSetter so the caller can update its own cached flag. Anything thrown,
     * including by the setter, is swallowed.
     */
    fun hideIfMatching(view: View?, targetView: View?, visibilityFlagSetter: () -> Unit) {
        try {
            if (view == targetView && targetView != null && targetView.visibility == View.VISIBLE) {
                // Alpha is put back to 1 so the view is opaque if it is later made visible without
                // a fade.
                targetView.visibility = View.GONE
                targetView.alpha = 1f
                // The setter runs only when the view was actually hidden, so the caller's flag
                // changes together with the view.
                visibilityFlagSetter()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Fades view in over 100 ms when transitionLayout is the same object as targetView and view is
     * non-null and not already VISIBLE; an already visible view is left alone, so its alpha is not
     * reset to 0 while it is on screen.
     */
    fun showIfMatching(view: View?, transitionLayout: RelativeLayout?, targetView: View?) {
        try {
            if (transitionLayout == targetView && (view == null || view.visibility != View.VISIBLE) && view != null) {
                view.fadeInView(100L)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Plays a scene backwards from its end state to its start, fades the small layout out and arms
     * a two-second CollapseRunnable. The transition listener is installed after the transition is
     * set up and posted, replacing whichever listener the scene had. Without a motion layout
     * nothing happens at all.
     */
    fun animateCollapse(motionLayout: MotionLayout?, smallLayout: RelativeLayout?,
        layoutContainer: RelativeLayout?, keepTouchView: Boolean, animType: MotionAnimEnum?,
        cardView: CardView? = null, lottieView: LottieAnimationView? = null,
        imageView: ImageView? = null, connectViewId: Int = 0) {
        if (motionLayout != null) {
            // keepTouchView true leaves MyAccesibilityService.touchView as it is; false hides it
            // for the collapse.
            if (!keepTouchView) {
                MyAccesibilityService.touchView?.visibility = View.GONE
            }
            // Stamps the shared last-interaction time with the monotonic clock.
            AnimationState.lastInteractionTime = SystemClock.elapsedRealtime()
            // A normal collapse fades over 100 ms; while the notch is hiding or being replaced the
            // fade is cut to 10 ms.
            if (!NotchFlags.isHiding && !NotchFlags.isReplacing) {
                smallLayout?.fadeOutView(100L)
            } else {
                smallLayout?.fadeOutView(10L)
            }
            // Duration follows the same flags plus fastTransition: 300 ms only when none of the
            // three is set, 100 ms otherwise.
            if (!AnimationState.fastTransition && !NotchFlags.isHiding && !NotchFlags.isReplacing) {
                motionLayout.setTransitionDuration(300)
            } else {
                motionLayout.setTransitionDuration(100)
            }
            // The transition is declared from end to start, so running it forward from progress 0
            // moves the scene from its expanded end state back to its start state.
            motionLayout.setTransition(R.id.end, R.id.start)
            motionLayout.progress = 0f
            // MotionPostRunnable is posted with argument 0 here, where the expand path passes 1,
            // so it runs after the transition and progress have been set.
            motionLayout.post(MotionPostRunnable(0, motionLayout))
            // Start time handed to CollapseRunnable, taken after the transition is set up.
            val startTime = SystemClock.elapsedRealtime()
            // Removes the previous collapse timeout from the handler it was posted to, so rapid
            // collapses leave only the newest one pending.
            val previousTask = collapseTask
            if (previousTask != null) {
                collapseHandler?.removeCallbacks(previousTask)
            }
            // A new main-looper Handler is made per collapse and stored with its task, which is
            // why the removal above uses the stored handler rather than this one.
            val handler = Handler(Looper.getMainLooper())
            collapseHandler = handler
            val task = CollapseRunnable(startTime, layoutContainer)
            // The task field is updated before posting, so a collapse arriving while this one is
            // pending can find and remove it.
            collapseTask = task
            // 2 second timeout
            handler.postDelayed(task, 2000L)
        }
        // A null motion layout returns here, so no listener is set.
        if (motionLayout == null) {
            return
        }
        // The notch offset is only computed when an image view is passed; otherwise 0 goes to the
        // listener.
        val iconOffset = if (imageView != null) ScreenUtils.getNotchOffset(MyAccesibilityService.context) else 0
        // A null animType is treated as MotionAnimEnum.COMPLETED.
        motionLayout.setTransitionListener(MotionTransitionListener(animType ?: MotionAnimEnum.COMPLETED, lottieView, cardView, iconOffset, connectViewId, imageView, layoutContainer))
    }

    /**
     * Prepares a scene to be put back to its start: clears the container's translation unless
     * AnimationState.keepTranslation is set, registers a GlobalLayoutResetListener for the
     * floating big view's layout passes and installs a ResetTransitionListener. It does not start
     * a transition itself.
     */
    fun resetToStart(motionLayout: MotionLayout?, smallLayout: RelativeLayout?,
        layoutContainer: RelativeLayout?, connectViewId: Int) {
        if (!AnimationState.keepTranslation) {
            // Each axis is only written when it is not already 0; a null container skips both.
            if (layoutContainer?.translationX != 0f && layoutContainer != null) layoutContainer.translationX = 0.0f
            if (layoutContainer?.translationY != 0f && layoutContainer != null) layoutContainer.translationY = 0.0f
        }
        if (motionLayout != null) {
            val mFloatingBigView = MyAccesibilityService.mFloatingBigView
            if (mFloatingBigView != null) {
                val viewTreeObserver: ViewTreeObserver? = mFloatingBigView.viewTreeObserver
                // The listener goes on the floating big view's observer, not the motion layout's,
                // and a new one is added on every call.
                viewTreeObserver?.addOnGlobalLayoutListener(GlobalLayoutResetListener(motionLayout, smallLayout, layoutContainer))
            }
        }
        if (motionLayout == null) {
            return
        }
        // Replaces the scene's current transition listener; connectViewId is forwarded as given, 0
        // when called from setupMotionListener.
        motionLayout.setTransitionListener(ResetTransitionListener(connectViewId, smallLayout))
    }

    /** Fade-in / fade-out of a view, as fadeInView / fadeOutView. */
    fun showAnimated(view: View, duration: Long) = view.fadeInView(duration)
    /**
     * Both wrappers call the View extensions below, so the fades can also be used as plain
     * functions taking the view as their first argument.
     */
    fun hideAnimated(view: View, duration: Long) = view.fadeOutView(duration)

    /**
     * Fade-in always starts from alpha 0, even if the view was partly visible, and sets VISIBLE
     * before animating so the fade is drawn.
     */
    fun View.fadeInView(duration: Long) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().apply {
            // cancel stops any animation already running on this view's animator, e.g. a
            // fadeOutView that is midway, before the new fade starts.
            cancel()
            alpha(1f).setDuration(duration).setInterpolator(EaseInterpolator(1)).withEndAction { }.start()
        }
    }

    /**
     * Fades to alpha 0 and sets GONE in the end action, so the view keeps its place in layout
     * until the fade finishes. Alpha stays at 0 afterwards; fadeInView starts from 0 anyway, but
     * code that shows the view by setting VISIBLE alone must also restore alpha, as hideIfMatching
     * does.
     */
    fun View.fadeOutView(duration: Long) {
        // Captured so the end action refers to the view, since inside apply the receiver is the
        // ViewPropertyAnimator.
        val view = this
        view.animate().apply {
            cancel()
            alpha(0f).setDuration(duration).setInterpolator(EaseInterpolator(1)).withEndAction { view.visibility = View.GONE }.start()
        }
    }

    /**
     * Edits one view's entry in a ConstraintSet; viewId 0 makes it a no-op. Zero width, height,
     * biases and scale mean leave unchanged, alpha 2f means leave unchanged, and -1 for
     * startToStart, topToTop or bottomToBottom means add no connection. The three margins and both
     * translations are always written, so an omitted margin resets to 0.
     */
    fun applyCallConstraints(constraintSet: ConstraintSet, viewId: Int, width: Int, height: Int,
        startMargin: Int = 0, endMargin: Int = 0, topMargin: Int = 0,
        startToStart: Int = -1, endToEnd: Int = -1, topToTop: Int, bottomToBottom: Int = -1,
        translationX: Float = 0f, translationY: Float = 0f,
        verticalBias: Float = 0f, horizontalBias: Float = 0f, scale: Float = 0f, alpha: Float = 2f) {
        if (viewId != 0) {
            // Writes straight into the constraint's layout block, e.g. width 0 with height 180
            // changes only the height.
            if (width != 0) constraintSet.getConstraint(viewId).layout.mWidth = width
            if (height != 0) constraintSet.getConstraint(viewId).layout.mHeight = height
            constraintSet.setMargin(viewId, ConstraintSet.START, startMargin)
            constraintSet.setMargin(viewId, ConstraintSet.END, endMargin)
            constraintSet.setMargin(viewId, ConstraintSet.TOP, topMargin)
            // Translation is written even at the default 0, which clears any translation the set
            // held.
            constraintSet.getConstraint(viewId).transform.translationX = translationX
            constraintSet.getConstraint(viewId).transform.translationY = translationY
            if (verticalBias != 0f) constraintSet.getConstraint(viewId).layout.verticalBias = verticalBias
            if (horizontalBias != 0f) constraintSet.getConstraint(viewId).layout.horizontalBias = horizontalBias
            // One value sets both axes, e.g. 0.9 scales X and Y to 90 percent.
            if (scale != 0f) {
                constraintSet.getConstraint(viewId).transform.scaleX = scale
                constraintSet.getConstraint(viewId).transform.scaleY = scale
            }
            // 2f means the alpha is left untouched
            if (alpha != 2f) constraintSet.getConstraint(viewId).propertySet.alpha = alpha
            // A background whose notch is gone is made visible again in this state
            val hiddenBackground =
                (viewId == R.id.bgExpandedNotch && NotchViews.expandedBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgSilentLayout && NotchViews.silentBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgChargingNotch && NotchViews.chargingBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgFlashLight && NotchViews.flashlightBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgAlarmNotch && NotchViews.alarmBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgStopWatchNotch && NotchViews.stopwatchBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgTimerNotch && NotchViews.timerBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgScreenRecording && NotchViews.recordingBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgCallIncomeNotch && NotchViews.incomingCallBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgInnerTelyCallOngoingEndLayout && NotchViews.telyEndBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgInnerOtherCallOngoingEndLayout && NotchViews.otherEndBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgOtherCallNotch && NotchViews.otherCallBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgInnerOtherCallOngoingWaveLayout && NotchViews.otherWaveBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgInnerTelyCallOngoingWaveLayout && NotchViews.telyWaveBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgWeatherLayout && NotchViews.weatherBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgMusicNotch && NotchViews.musicBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgExpryLayout && NotchViews.expiryBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgWelcomeLayout && NotchViews.welcomeBg?.visibility == View.GONE) ||
                    (viewId == R.id.mapLayout && NotchViews.mapBg?.visibility == View.GONE) ||
                    (viewId == R.id.destinationLayout && NotchViews.destinationBg?.visibility == View.GONE) ||
                    (viewId == R.id.notifSizeLayout && NotchViews.notifBg?.visibility == View.GONE) ||
                    (viewId == R.id.bgBluetoothNotch && NotchViews.bluetoothBg?.visibility == View.GONE) ||
                    (viewId == R.id.notifSingleSizeLayout && NotchViews.singleNotifBg?.visibility == View.GONE)
            // When the background's cached view is GONE, this state's constraint gets the passed
            // alpha and VISIBLE, so entering the state shows it again.
            if (hiddenBackground) {
                constraintSet.getConstraint(viewId).propertySet.alpha = alpha
                constraintSet.getConstraint(viewId).propertySet.visibility = View.VISIBLE
            } else if (viewId == R.id.bgFeatureHighlightsLayout) {
                val highlightsBg = NotchViews.highlightsBg
                if (highlightsBg != null && highlightsBg.visibility == View.GONE) {
                    constraintSet.getConstraint(viewId).propertySet.alpha = alpha
                    constraintSet.getConstraint(viewId).propertySet.visibility = View.VISIBLE
                }
            }
            // Targets are parent or sibling ids; 0 is ConstraintSet.PARENT_ID.
            if (startToStart != -1) constraintSet.connect(viewId, ConstraintSet.START, startToStart, ConstraintSet.START)
            // END has no -1 guard, so it is connected on every call to whatever endToEnd holds.
            constraintSet.connect(viewId, ConstraintSet.END, endToEnd, ConstraintSet.END)
            if (topToTop != -1) constraintSet.connect(viewId, ConstraintSet.TOP, topToTop, ConstraintSet.TOP)
            if (bottomToBottom != -1) constraintSet.connect(viewId, ConstraintSet.BOTTOM, bottomToBottom, ConstraintSet.BOTTOM)
        }
    }

    /**
     * Non-suspending sibling of animateNotchLayout that posts NotchTransitionRunnable to the
     * container with the resource ids and optional icon and title views. With context, parent and
     * motion layout present, a container gets the runnable, and no container means an expand shows
     * the parent after NotchHider.prepareForShow; with any of the three missing, an expand only
     * makes the parent visible. A collapse with a missing piece changes nothing.
     */
    fun applyExpandCollapse(context: Context?, parentLayout: RelativeLayout?, motionLayout: MotionLayout?,
        layoutContainer: RelativeLayout?, setStartMarginDimen: Int, setCornerMarginDimen: Int,
        setTopMarginDimen: Int = 0, setEndMarginDimen: Int, setStartPaddingDimen: Int = 0,
        setTopPaddingDimen: Int = 0, iconSizeDimenRes: Int = 0, setCornerPaddingDimen: Int = 0,
        connectViewId: Int = 0, iconFinalSize: Int = 0, setEndPaddingDimen: Int = 0,
        iconView: CircleImageView? = null, titleView: TextView? = null,
        connectViewId2: Int = 0, keepCornerIconMarginDimen: Boolean = true,
        animType: ExpandCollapseAnimType?) {
        if (motionLayout != null && parentLayout != null && context != null) {
            // Same style refresh as in animateNotchLayout, done before the runnable is queued.
            if (DimenUtils.settings.flexibleEnabled && parentLayout is FlexibleRelativeLayout) {
                FlexibleRelativeLayout.refreshStyle(parentLayout)
            }
            if (layoutContainer != null) {
                // The argument order follows NotchTransitionRunnable's constructor, not this
                // parameter list, so keep the two aligned when adding a parameter.
                layoutContainer.post(NotchTransitionRunnable(context, setStartPaddingDimen, setTopPaddingDimen, iconSizeDimenRes, setCornerPaddingDimen, connectViewId, iconFinalSize, setEndPaddingDimen, motionLayout, iconView, titleView, keepCornerIconMarginDimen, animType, parentLayout, layoutContainer, setCornerMarginDimen, setEndMarginDimen, setTopMarginDimen, connectViewId2, setStartMarginDimen))
                return
            }
            // If no container available but need to expand, ensure layout is visible
            if (animType == ExpandCollapseAnimType.ANIM_TO_EXPAND) {
                NotchHider.prepareForShow(parentLayout)
                parentLayout.visibility = View.VISIBLE
                return
            }
        } else if (animType == ExpandCollapseAnimType.ANIM_TO_EXPAND && parentLayout != null) {
            // Unlike the container-less branch above, NotchHider.prepareForShow is not called
            // here.
            parentLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Main expand path. It clears the container's translation; then, when both the motion layout
     * and MyAccesibilityService.mFloatingBigView exist, it snaps every other visible scene to its
     * start and hides it, plays this scene from start to end over 300 ms and arms a two-second
     * LayoutRefreshTask. Afterwards it installs the transition listener and, if the service check
     * passes, checks whether the collapsed icon shrank below its expected size.
     */
    suspend fun animateNotchLayoutMotion(motionLayout: MotionLayout?, lp: RelativeLayout?,
        layoutContainer: RelativeLayout?, connectViewId: Int, animType: MotionAnimEnum,
        cardView: CardView? = null, targetView: ImageView? = null, iconView: ImageView? = null) {
        // Same translation reset as resetToStart; skipped while AnimationState.keepTranslation is
        // set.
        if (!AnimationState.keepTranslation) {
            if (layoutContainer?.translationX != 0f && layoutContainer != null) layoutContainer.translationX = 0.0f
            if (layoutContainer?.translationY != 0f && layoutContainer != null) layoutContainer.translationY = 0.0f
        }

        // Without the floating big view the close-others and start step is skipped entirely,
        // though the listener below is still installed.
        if (motionLayout != null && MyAccesibilityService.mFloatingBigView != null) {
            AnimationState.lastInteractionTime = SystemClock.elapsedRealtime()
            // Read from the clock separately from lastInteractionTime, so the two can differ
            // slightly.
            lastExpandTime = SystemClock.elapsedRealtime()

            // Close every other notch that is still open
            if (NotchViews.chargingMotion != motionLayout) {
                // Every block below follows one pattern: skip the scene being expanded, act only
                // if its root is VISIBLE, clear its animation, set its transition to start-to-end
                // at progress 0 so it sits in its start state, and mark its root, cached
                // visibility and small view GONE. Where a guard also reads a cached visibility
                // value, the block runs only when that value is non-zero, and View.VISIBLE is 0.
                val chargingRoot = NotchViews.chargingRoot
                if (chargingRoot != null && chargingRoot.visibility == View.VISIBLE) {
                    NotchViews.chargingMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.chargingRoot?.visibility = View.GONE
                    // The cached visibility in NotchViews is kept in step with the real view,
                    // since later guards read the cached value.
                    NotchViews.chargingVisibility = View.GONE
                    NotchViews.chargingSmallView?.visibility = View.GONE
                }
            }
            if (NotchViews.silentMotion != motionLayout) {
                val silentRoot = NotchViews.silentRoot
                if (silentRoot != null && silentRoot.visibility == View.VISIBLE) {
                    NotchViews.silentMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    // The silent scene also hides its detail and extra views.
                    NotchViews.silentRoot?.visibility = View.GONE
                    NotchViews.silentVisibility = View.GONE
                    NotchViews.silentSmallView?.visibility = View.GONE
                    NotchViews.silentDetailView?.visibility = View.GONE
                    NotchViews.silentExtraView?.visibility = View.GONE
                }
            }
            if (NotchViews.singleNotifMotion != motionLayout && NotchViews.singleNotifVisibility != 0) {
                val singleNotifRoot = NotchViews.singleNotifRoot
                if (singleNotifRoot != null && singleNotifRoot.visibility == View.VISIBLE) {
                    NotchViews.singleNotifMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.singleNotifRoot?.visibility
                    NotchViews.singleNotifRoot?.visibility = View.GONE
                    NotchViews.singleNotifVisibility = View.GONE
                    NotchViews.singleNotifSmallView?.visibility = View.GONE
                    // Closing the single-notification scene also resets its state in
                    // AnimationState.
                    AnimationState.resetSingleNotification()
                }
            }
            if (NotchViews.notifMotion != motionLayout && NotchViews.notifVisibility != 0) {
                val notifRoot = NotchViews.notifRoot
                if (notifRoot != null && notifRoot.visibility == View.VISIBLE) {
                    NotchViews.notifMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.notifRoot?.visibility = View.GONE
                    NotchViews.notifVisibility = View.GONE
                    NotchViews.notifSmallView?.visibility = View.GONE
                    // Closing the notification scene also resets AnimationState's notification
                    // data and clears NotchFlags.enabled.
                    AnimationState.resetNotification()
                    NotchFlags.enabled = false
                }
            }
            if (NotchViews.musicMotion != motionLayout && NotchViews.musicVisibility != 0) {
                val musicRoot = NotchViews.musicRoot
                if (musicRoot != null && musicRoot.visibility == View.VISIBLE) {
                    NotchViews.musicMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.musicRoot?.visibility = View.GONE
                    NotchViews.musicVisibility = View.GONE
                    NotchViews.musicSmallView?.visibility = View.GONE
                    // Closing the music scene tells NotchAnimator2 it is no longer visible and, if
                    // MediaState says music is playing, rewinds and pauses the music Lottie and
                    // clears that flag; a failure there is swallowed.
                    NotchAnimator2.setVisible(false)
                    try {
                        if (MediaState.isPlaying) {
                            NotchViews.musicLottie?.progress = 0f
                            NotchViews.musicLottie?.pauseAnimation()
                            MediaState.isPlaying = false
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
            if (NotchViews.weatherMotion != motionLayout && NotchViews.weatherVisibility != 0) {
                val weatherRoot = NotchViews.weatherRoot
                if (weatherRoot != null && weatherRoot.visibility == View.VISIBLE) {
                    NotchViews.weatherMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.weatherRoot?.visibility = View.GONE
                    NotchViews.weatherVisibility = View.GONE
                    NotchViews.weatherSmallView?.visibility = View.GONE
                    val weatherLottie = NotchViews.weatherLottie
                    // The weather Lottie is only touched through a posted ViewAnimator when it is
                    // attached, has a context and topLottieActive is set; otherwise just the flag
                    // is cleared.
                    if (weatherLottie != null && weatherLottie.isAttachedToWindow && weatherLottie.context != null && NotchLayoutHolder.topLottieActive) {
                        weatherLottie.post(ViewAnimator(weatherLottie, 0))
                    } else {
                        NotchLayoutHolder.topLottieActive = false
                    }
                }
            }
            if (NotchViews.alarmMotion != motionLayout && NotchViews.alarmVisibility != 0) {
                val alarmRoot = NotchViews.alarmRoot
                if (alarmRoot != null && alarmRoot.visibility == View.VISIBLE) {
                    NotchViews.alarmMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    // Alarm and stopwatch go through NotchHider with argument 1 instead of the
                    // inline GONE steps.
                    NotchHider.hideAlarm(1)
                }
            }
            if (NotchViews.stopwatchMotion != motionLayout && NotchViews.stopwatchVisibility != 0) {
                val stopwatchRoot = NotchViews.stopwatchRoot
                if (stopwatchRoot != null && stopwatchRoot.visibility == View.VISIBLE) {
                    NotchViews.stopwatchMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchHider.hideStopwatch(1)
                }
            }
            if (NotchViews.timerMotion != motionLayout && NotchViews.timerVisibility != 0) {
                val timerRoot = NotchViews.timerRoot
                if (timerRoot != null && timerRoot.visibility == View.VISIBLE) {
                    NotchViews.timerMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.timerRoot?.visibility = View.GONE
                    NotchViews.timerVisibility = View.GONE
                    NotchViews.timerSmallView?.visibility = View.GONE
                }
            }
            if (NotchViews.recordingMotion != motionLayout && NotchViews.recordingVisibility != 0) {
                val recordingRoot = NotchViews.recordingRoot
                if (recordingRoot != null && recordingRoot.visibility == View.VISIBLE) {
                    NotchViews.recordingMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.recordingRoot?.visibility = View.GONE
                    NotchViews.recordingVisibility = View.GONE
                    NotchViews.recordingSmallView?.visibility = View.GONE
                }
            }
            if (NotchViews.flashlightMotion != motionLayout && NotchViews.flashlightVisibility != 0) {
                val flashlightRoot = NotchViews.flashlightRoot
                if (flashlightRoot != null && flashlightRoot.visibility == View.VISIBLE) {
                    NotchViews.flashlightMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.flashlightRoot?.visibility = View.GONE
                    NotchViews.flashlightVisibility = View.GONE
                    NotchViews.flashlightSmallView?.visibility = View.GONE
                }
            }
            // Navigation has two scenes, map and destination, under one root, and each is compared
            // with the scene being expanded.
            if (NotchViews.navigationVisibility != 0) {
                val navigationRoot = NotchViews.navigationRoot
                if (navigationRoot != null && navigationRoot.visibility == View.VISIBLE) {
                    if (NotchViews.mapMotion != motionLayout) {
                        val mapMotion = NotchViews.mapMotion
                        if (mapMotion != null && mapMotion.visibility == View.VISIBLE) {
                            NotchViews.mapMotion?.let {
                                it.clearAnimation()
                                it.setTransition(R.id.start, R.id.end)
                                it.progress = 0f
                            }
                            NotchViews.navigationRoot?.visibility = View.GONE
                            NotchViews.navigationVisibility = View.GONE
                            NotchViews.navigationSmallView?.visibility = View.GONE
                            NotchViews.navigationExtraView?.visibility = View.GONE
                        }
                    }
                    if (NotchViews.destinationMotion != motionLayout) {
                        val destinationMotion = NotchViews.destinationMotion
                        if (destinationMotion != null && destinationMotion.visibility == View.VISIBLE) {
                            NotchViews.destinationMotion?.let {
                                it.clearAnimation()
                                it.setTransition(R.id.start, R.id.end)
                                it.progress = 0f
                            }
                            // After the destination scene closes, the map scene is made visible
                            // again, so the navigation root shows the map the next time it
                            // appears.
                            val destinationView = NotchViews.destinationMotion
                            if (destinationView != null) {
                                destinationView.visibility = View.GONE
                                NotchViews.mapMotion?.visibility = View.VISIBLE
                            }
                            NotchViews.navigationRoot?.visibility = View.GONE
                            NotchViews.navigationVisibility = View.GONE
                            NotchViews.navigationSmallView?.visibility = View.GONE
                            NotchViews.navigationExtraView?.visibility = View.GONE
                        }
                    }
                }
            }
            // Bluetooth, welcome and highlights have no cached-visibility guard; only the root's
            // real visibility is checked.
            if (NotchViews.bluetoothMotion != motionLayout) {
                val bluetoothRoot = NotchViews.bluetoothRoot
                if (bluetoothRoot != null && bluetoothRoot.visibility == View.VISIBLE) {
                    NotchViews.bluetoothMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.bluetoothRoot?.visibility = View.GONE
                    NotchViews.bluetoothVisibility = View.GONE
                    NotchViews.bluetoothSmallView?.visibility = View.GONE
                }
            }
            if (NotchViews.expandedMotion != motionLayout && NotchViews.expandedVisibility != 0) {
                val expandedRoot = NotchViews.expandedRoot
                if (expandedRoot != null && expandedRoot.visibility == View.VISIBLE) {
                    NotchViews.expandedMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.expandedRoot?.visibility = View.GONE
                    NotchViews.expandedVisibility = View.GONE
                    NotchViews.expandedSmallView?.visibility = View.GONE
                }
            }
            if (NotchViews.expiryMotion != motionLayout && NotchViews.expiryVisibility != 0) {
                val expiryRoot = NotchViews.expiryRoot
                if (expiryRoot != null && expiryRoot.visibility == View.VISIBLE) {
                    NotchViews.expiryMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.expiryRoot?.visibility = View.GONE
                    NotchViews.expiryVisibility = View.GONE
                    NotchViews.expirySmallView?.visibility = View.GONE
                }
            }
            if (NotchViews.welcomeMotion != motionLayout) {
                val welcomeRoot = NotchViews.welcomeRoot
                if (welcomeRoot != null && welcomeRoot.visibility == View.VISIBLE) {
                    NotchViews.welcomeMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.welcomeRoot?.visibility = View.GONE
                    NotchViews.welcomeVisibility = View.GONE
                    NotchViews.welcomeSmallView?.visibility = View.GONE
                    try {
                        // The welcome Lottie is stopped and rewound only while
                        // NotchController2.ready is false, and ready is then set to true, so
                        // repeated closes skip this while the flag stays true.
                        if (!NotchController2.ready) {
                            NotchViews.welcomeLottie?.let {
                                it.cancelAnimation()
                                it.removeAllAnimatorListeners()
                                it.clearAnimation()
                                it.progress = 0f
                            }
                            NotchController2.ready = true
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
            if (NotchViews.highlightsMotion != motionLayout) {
                val highlightsRoot = NotchViews.highlightsRoot
                if (highlightsRoot != null && highlightsRoot.visibility == View.VISIBLE) {
                    NotchViews.highlightsMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.highlightsRoot?.visibility = View.GONE
                    NotchViews.highlightsVisibility = View.GONE
                    NotchViews.highlightsSmallView?.visibility = View.GONE
                    try {
                        // Same one-shot reset for the highlights Lottie, keyed on
                        // FeatureHighlightManager.highlightEnabled.
                        if (!FeatureHighlightManager.highlightEnabled) {
                            NotchViews.highlightsLottie?.let {
                                it.cancelAnimation()
                                it.removeAllAnimatorListeners()
                                it.clearAnimation()
                                it.progress = 0f
                            }
                            FeatureHighlightManager.highlightEnabled = true
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
            if (NotchViews.incomingCallMotion != motionLayout && NotchViews.incomingCallVisibility != 0) {
                val incomingCallRoot = NotchViews.incomingCallRoot
                if (incomingCallRoot != null && incomingCallRoot.visibility == View.VISIBLE) {
                    NotchViews.incomingCallMotion?.let {
                        it.clearAnimation()
                        it.setTransition(R.id.start, R.id.end)
                        it.progress = 0f
                    }
                    NotchViews.incomingCallRoot?.visibility = View.GONE
                    NotchViews.incomingCallVisibility = View.GONE
                    NotchViews.incomingCallSmallView?.visibility = View.GONE
                }
            }
            // The root's visibility is read before the motion comparison here, but the conditions
            // are the same as in the other blocks.
            val otherCallRoot = NotchViews.otherCallRoot
            if (otherCallRoot != null && otherCallRoot.visibility == View.VISIBLE && NotchViews.otherCallMotion != motionLayout
                && NotchViews.otherCallVisibility != 0) {
                NotchViews.otherCallMotion?.let {
                    it.clearAnimation()
                    it.setTransition(R.id.start, R.id.end)
                    it.progress = 0f
                }
                NotchViews.otherCallRoot?.visibility = View.GONE
                NotchViews.otherCallVisibility = View.GONE
                NotchViews.otherCallSmallView?.visibility = View.GONE
            }
            // The phone-call ongoing layout has a wave sub-view and an end sub-view under one
            // root, each closed only when it is the visible one and is not the scene being
            // expanded.
            if (NotchViews.telyOngoingVisibility != 0) {
                val telyOngoingRoot = NotchViews.telyOngoingRoot
                if (telyOngoingRoot != null && telyOngoingRoot.visibility == View.VISIBLE) {
                    if (NotchViews.telyWaveMotion != motionLayout) {
                        val telyWaveView = NotchViews.telyWaveView
                        if (telyWaveView != null && telyWaveView.visibility == View.VISIBLE) {
                            NotchViews.telyWaveMotion?.let {
                                it.clearAnimation()
                                it.setTransition(R.id.start, R.id.end)
                                it.progress = 0f
                            }
                            NotchViews.telyOngoingRoot?.visibility = View.GONE
                            NotchViews.telyOngoingVisibility = View.GONE
                            NotchViews.telyOngoingSmallView?.visibility = View.GONE
                            NotchViews.telyOngoingExtraView?.visibility = View.GONE
                        }
                    }
                    if (NotchViews.telyEndMotion != motionLayout) {
                        val telyEndView = NotchViews.telyEndView
                        if (telyEndView != null && telyEndView.visibility == View.VISIBLE) {
                            NotchViews.telyEndMotion?.let {
                                it.clearAnimation()
                                it.setTransition(R.id.start, R.id.end)
                                it.progress = 0f
                            }
                            // After the end view closes, the wave view is set VISIBLE, so the
                            // ongoing layout starts from the wave the next time it is shown.
                            val endView = NotchViews.telyEndView
                            if (endView != null) {
                                endView.visibility = View.GONE
                                NotchViews.telyEndVisibility = View.GONE
                                NotchViews.telyWaveView?.visibility = View.VISIBLE
                            }
                            NotchViews.telyOngoingRoot?.visibility = View.GONE
                            NotchViews.telyOngoingVisibility = View.GONE
                            NotchViews.telyOngoingSmallView?.visibility = View.GONE
                            NotchViews.telyOngoingExtraView?.visibility = View.GONE
                        }
                    }
                }
            }
            // Same two-part wave and end handling for the other-app call layout.
            val otherOngoingRoot = NotchViews.otherOngoingRoot
            if (otherOngoingRoot != null && otherOngoingRoot.visibility == View.VISIBLE && NotchViews.otherOngoingVisibility != 0) {
                if (NotchViews.otherWaveMotion != motionLayout) {
                    val otherWaveView = NotchViews.otherWaveView
                    if (otherWaveView != null && otherWaveView.visibility == View.VISIBLE) {
                        NotchViews.otherWaveMotion?.let {
                            it.clearAnimation()
                            it.setTransition(R.id.start, R.id.end)
                            it.progress = 0f
                        }
                        NotchViews.otherOngoingRoot?.visibility = View.GONE
                        NotchViews.otherOngoingVisibility = View.GONE
                        NotchViews.otherOngoingSmallView?.visibility = View.GONE
                        NotchViews.otherOngoingExtraView?.visibility = View.GONE
                    }
                }
                if (NotchViews.otherEndMotion != motionLayout) {
                    val otherEndView = NotchViews.otherEndView
                    if (otherEndView != null && otherEndView.visibility == View.VISIBLE) {
                        NotchViews.otherEndMotion?.let {
                            it.clearAnimation()
                            it.setTransition(R.id.start, R.id.end)
                            it.progress = 0f
                        }
                        val endView = NotchViews.otherEndView
                        if (endView != null) {
                            endView.visibility = View.GONE
                            NotchViews.otherEndVisibility = View.GONE
                            NotchViews.otherWaveView?.visibility = View.VISIBLE
                        }
                        NotchViews.otherOngoingRoot?.visibility = View.GONE
                        NotchViews.otherOngoingVisibility = View.GONE
                        NotchViews.otherOngoingSmallView?.visibility = View.GONE
                        NotchViews.otherOngoingExtraView?.visibility = View.GONE
                    }
                }
            }
            // The requested scene starts from its start state; progress 0 is set before the 300 ms
            // duration and the post, so the posted MotionPostRunnable with argument 1 begins from
            // a known point.
            motionLayout.setTransition(R.id.start, R.id.end)
            motionLayout.progress = 0f
            motionLayout.setTransitionDuration(300)
            motionLayout.post(MotionPostRunnable(1, motionLayout))
            val startTime = SystemClock.elapsedRealtime()
            // As in animateCollapse, the older expand timeout is removed from its own handler
            // before a new handler and LayoutRefreshTask replace it.
            val previousTask = expandTask
            if (previousTask != null) {
                expandHandler?.removeCallbacks(previousTask)
            }
            val handler = Handler(Looper.getMainLooper())
            expandHandler = handler
            // LayoutRefreshTask gets the start time, the parent, the container and the value 1.
            val task = LayoutRefreshTask(startTime, lp, layoutContainer, 1)
            expandTask = task
            // 2 second timeout
            handler.postDelayed(task, 2000L)
        }

        // Set up transition listener with proper types
        motionLayout?.setTransitionListener(TransitionListener(animType ?: MotionAnimEnum.COMPLETED, targetView, connectViewId, lp, cardView, iconView, layoutContainer))
        // This check runs on every call, including one where motionLayout was null.
        val serviceCheck = withContext(Dispatchers.IO) {
            ServiceCheckLambda()
        }
        // The size repair below only runs when the service check returns true and the collapsed
        // icon exists.
        if (!serviceCheck) {
            return
        }
        val collapsedIcon = MyAccesibilityService.collapsed_iv ?: return
        // Both expected sizes are computed on the IO dispatcher, one after the other.
        val expectedWidth = withContext(Dispatchers.IO) {
            CollapsedIconSize.expectedWidth()
        }
        val expectedHeight = withContext(Dispatchers.IO) {
            CollapsedIconSize.expectedHeight()
        }
        // Restore the small notch size when the collapsed icon ended up smaller than expected
        if (SystemClock.elapsedRealtime() - NotchAnimator2.lastAnimateTime > 1000L
            && (collapsedIcon.width < expectedWidth || collapsedIcon.height < expectedHeight)) {
            // Example: expected 120 by 40, icon measured 100 by 40, last NotchAnimator2 size
            // animation 1500 ms ago; the width is short and over 1000 ms have passed, so the small
            // notch is animated back to ORIGINAL_WIDTH. Within 1000 ms of the last size animation
            // nothing is done.
            NotchAnimator2.animateSize(SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH, false)
        }
    }

    // ---- the same steps under the argument names the show/hide code passes ----

    /**
     * Big layout to/from the small back parent, as the show functions call it; the arguments are
     * those of MotionAnimHelper.applyExpandCollapse in the same order.
     */
    suspend fun animateNotchLayout(
        context: Context?, cvParent: RelativeLayout?, imageView: ImageView?, cardView: CardView?,
        motionLayout: MotionLayout?, viewSmall: View?, layoutId: Int, bgId: Int,
        imgBigMusicRoundSmall: Int = 0, view2: Int = 0, view1PadR: Int = 0, view1Size: Int = 0,
        view1W_expand: Int = 0, view1W: Int = 0, view1H_expand: Int = 0, view1H: Int = 0,
        margin: Int = 0, an2: Int = 0, twoW_expand: Int = 0, twoW: Int = 0, twoH_expand: Int = 0,
        twoH: Int = 0, twoPadR: Int = 0, an3: Int = 0, an4: Int = 0, an5: Int = 0, an6: Int = 0,
        an7: Int = 0, isFlashlight: Boolean = false, animType: ExpandCollapseAnimType?
    ) = MotionAnimHelper.applyExpandCollapse(
        context, cvParent, imageView, cardView, motionLayout, viewSmall, layoutId, bgId,
        imgBigMusicRoundSmall, view2, view1PadR, view1Size, view1W_expand, view1W, view1H_expand,
        view1H, margin, an2, twoW_expand, twoW, twoH_expand, twoH, twoPadR, an3, an4, an5, an6, an7,
        isNotifFlowSwipe = false, animType = animType
    )

    /** Same step for the small alert and call layouts, which only size the background. */
    suspend fun animateNotchLayout(
        context: Context?, layoutForPendingCheck: RelativeLayout?, motionLayout: MotionLayout?,
        parentBack: View?, layoutToAnimateId: Int, layoutParentId: Int, parentView: Int,
        currentWidth: Int, leftWidth: Int, rightWidth: Int, forIOS: Boolean,
        showAnim: ExpandCollapseAnimType?
    ) = MotionAnimHelper.applyExpandCollapse(
        context, layoutForPendingCheck, null, null, motionLayout, parentBack,
        layoutToAnimateId, layoutParentId, backId = parentView, bgNotchHeight = currentWidth,
        bgNotchPadding = leftWidth, bgCardRad = rightWidth, isNotifFlowSwipe = forIOS,
        animType = showAnim
    )

    /**
     * Big layout to/from a round back view (round notification or music view); the arguments are
     * those of MotionAnimHelper.applyBack2 in the same order.
     */
    suspend fun applyExpandCollapse(
        context: Context?, layout: RelativeLayout?, motionLayout: MotionLayout?, imageView: View?,
        layoutId: Int, clipId: Int, frameId: Int, imgRoundId: Int, twoDp: Int = 0, twoDpH: Int = 0,
        sixDp: Int = 0, sixDpH: Int = 0, marginDp: Int = 0, marginDp2: Int = 0, marginDp3: Int = 0,
        largeIcon: ImageView? = null, numberText: TextView? = null, lottieParentBigView: Int = 0,
        animType: ExpandCollapseAnimType?
    ) = MotionAnimHelper.applyBack2(
        context, layout, motionLayout, imageView, layoutId, clipId, frameId, imgRoundId,
        twoDp, twoDpH, sixDp, sixDpH, marginDp, marginDp2, marginDp3, largeIcon, numberText,
        lottieParentBigView, animType = animType
    )

    /**
     * Plays a shown layout's motion scene ([animId]) when its cached [visibility] says it is
     * shown (0); [actualLayout] is the visible part and [innerLayout] the layout's root.
     */
    suspend fun launchMotionAnimation(
        motionLayout: MotionLayout?, actualLayout: View?, innerLayout: View?, visibility: Int,
        animId: MotionAnimEnum, imageView: View? = null, imageView2: View? = null,
        biggerRadius: View? = null
    ) {
        // View.VISIBLE is 0; cached GONE (8) or INVISIBLE (4) returns without playing anything.
        if (visibility != View.VISIBLE) return
        // Safe casts turn views of other types into null, and connectViewId is always 0. imageView
        // is offered as the card view and, when biggerRadius is null, as the icon view too, but it
        // only reaches a parameter if it has that parameter's type.
        animateNotchLayoutMotion(
            motionLayout, actualLayout as? RelativeLayout, innerLayout as? RelativeLayout, 0, animId,
            cardView = imageView as? CardView, targetView = imageView2 as? ImageView,
            iconView = (biggerRadius ?: imageView) as? ImageView
        )
    }

    /** Collapse of a layout's motion scene, as the alert and cleanup code call it. */
    fun startMotionAnimation(
        motionLayout: MotionLayout?, startAnimLayout: View?, currentLayout: View?,
        checkConditions: Boolean, animEnum: MotionAnimEnum?, extra: View? = null
    ) = animateCollapse(
        motionLayout, startAnimLayout as? RelativeLayout, currentLayout as? RelativeLayout,
        checkConditions, animEnum
    )

    /**
     * isExpand is forwarded as keepTouchView, so true leaves the touch view's visibility as it is;
     * topLayout becomes the faded small layout and startLayout the container.
     */
    fun startMotionAnimation(
        motionLayout: MotionLayout?, topLayout: View?, startLayout: View?, isExpand: Boolean,
        endLayout: View?, animEnum: MotionAnimEnum?
    ) = animateCollapse(
        motionLayout, topLayout as? RelativeLayout, startLayout as? RelativeLayout, isExpand, animEnum
    )

    @JvmName("fadeInViewOf")
    fun fadeInView(view: View, duration: Long) = view.fadeInView(duration)

    /**
     * Same signature clash with the fadeOutView extension.
     */
    @JvmName("fadeOutViewOf")
    fun fadeOutView(view: View, duration: Long) = view.fadeOutView(duration)

    /**
     * Call layouts: instead of playing the scene, installs the reset listener on [motionLayout]
     * (see resetToStart) while the layout's cached [visibility] says it is shown.
     */
    fun setupMotionListener(motionLayout: MotionLayout?, actualLayout: View?, innerLayout: View?, visibility: Int) {
        // Only a cached VISIBLE (0) value installs the listener.
        if (visibility != View.VISIBLE) return
        // resetToStart gets connectViewId 0 and the two views cast to RelativeLayout, or null
        // where they are not.
        resetToStart(motionLayout, actualLayout as? RelativeLayout, innerLayout as? RelativeLayout, 0)
    }
}
