/*
 * Resizes and shows the collapsed notch view held in MyAccesibilityService, and starts or resets
 * the small music wave beside it. animateSize picks a start and end length and hands them to
 * animateWidth. animateWidth sets the cross-axis to the notch height, can reveal the layout
 * through showCollapsedLayout, and then either snaps or runs a 250 ms animator. autoHideNotch
 * shrinks the notch down to the notch height after reading stored sizes off the main thread.
 * Views, the settings cache and timestamps are shared statics, so calls must run where views may
 * be touched.
 */
package app.notch

import android.animation.ValueAnimator
import android.content.Context
import android.os.SystemClock
import android.os.UserManager
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.anim.ResizeEndListener
import app.keywords.PreferenceStore
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.enumClass.SmallNotchAnimateSizeEnum
import com.zentenix.notchscreenview.enumClass.SmallNotchHideAutoEnum
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NotchAnimator2 {
    /**
     * Milliseconds since boot at the start of the latest animateSize call. It is stamped even when
     * the BIG case returns without animating.
     */
    var lastAnimationTime: Long = 0

    /** Read by the size check in NotchAnimHelper: the last animateSize call (elapsedRealtime). */
    val lastAnimateTime: Long
        get() = lastAnimationTime

    /**
     * Play state of the small music wave (lottieSmallMusic) beside the collapsed notch. Every
     * caller passes false for [animate]; the wave is switched at once either way.
     */
    fun showWaveState(animate: Boolean) {
        // The wave is started only when it is not already running, so repeated calls leave a
        // running wave alone.
        val lottie = MyAccesibilityService.lottieSmallMusic ?: return
        if (!lottie.isAnimating) lottie.playAnimation()
    }

    /**
     * Stops the wave and rewinds it to its first frame, whatever the animate flag is. A missing
     * wave view makes this a no-op.
     */
    fun showIdleState(animate: Boolean) {
        val lottie = MyAccesibilityService.lottieSmallMusic ?: return
        lottie.pauseAnimation()
        lottie.progress = 0f
    }

    /**
     * These aliases map each player state onto one of the two wave states: playing and active
     * start the wave, and paused and idle stop it.
     */
    fun setPlaying(animate: Boolean) = showWaveState(animate)
    fun setActive(animate: Boolean) = showWaveState(animate)
    fun setPaused(animate: Boolean) = showIdleState(animate)
    fun setIdle(animate: Boolean) = showIdleState(animate)
    /** The music view went away: the wave stops. */
    fun setVisible(animate: Boolean) = showIdleState(animate)
    /**
     * An update also stops and rewinds the wave.
     */
    fun update(animate: Boolean) = showIdleState(animate)

    /**
     * The collapsed view's laid-out width is the preferred start. A width of 0 (not laid out, or
     * no view) falls back to the stored notchWidth, which itself defaults to defaultNotchWidth.
     */
    fun animateSize(smallNotchSize: SmallNotchAnimateSizeEnum, useAnime: Boolean) {
        lastAnimationTime = SystemClock.elapsedRealtime()
        val currentWidth: Int
        val targetWidth: Int
        val anime = useAnime
        when (smallNotchSize) {
            SmallNotchAnimateSizeEnum.BIG -> {
                // BIG grows the notch to 125% of the default width, truncated. A default of 100
                // gives 125, and 90 gives 112.
                targetWidth = (AppConstants.defaultNotchWidth * 1.25).toInt()
                val collapsed_iv3 = MyAccesibilityService.collapsed_iv
                val currentWidth2 = if ((collapsed_iv3?.width ?: 0) <= targetWidth) {
                    val collapsed_iv4 = MyAccesibilityService.collapsed_iv
                    if ((collapsed_iv4?.width ?: 0) > 0) {
                        val collapsed_iv5 = MyAccesibilityService.collapsed_iv
                        collapsed_iv5?.width ?: 0
                    } else {
                        PreferenceStore.getInt(MyAccesibilityService.context, AppConstants.defaultNotchWidth, "notchWidth")
                    }
                } else {
                    // A notch already wider than the BIG target is left as it is, and
                    // lastResizeTime is not updated in that case.
                    return
                }
                currentWidth = currentWidth2
            }

            else -> {
                val collapsed_iv = MyAccesibilityService.collapsed_iv
                currentWidth = if ((collapsed_iv?.width ?: 0) > 0) {
                    val collapsed_iv2 = MyAccesibilityService.collapsed_iv
                    collapsed_iv2?.width ?: 0
                } else {
                    PreferenceStore.getInt(MyAccesibilityService.context, AppConstants.defaultNotchWidth, "notchWidth")
                }
                // Any other size returns the notch to the stored width, so a view whose layout
                // size already equals it snaps in animateWidth instead of animating.
                targetWidth = PreferenceStore.getInt(MyAccesibilityService.context, AppConstants.defaultNotchWidth, "notchWidth")
            }
        }

        // Recorded only when a resize actually goes ahead.
        AnimationState.lastResizeTime = SystemClock.elapsedRealtime()
        animateWidth(currentWidth, targetWidth, anime)
    }

    fun animateWidth(from: Int, to: Int, showSmallNotchAfterAnimation: Boolean) {
        val view = MyAccesibilityService.collapsed_iv ?: return
        val isHorizontal = AnimationState.isHorizontal(view.context)
        // The animated length is the width for a horizontal notch and the height otherwise, read
        // from layoutParams rather than from the measured size.
        val currentSize = if (isHorizontal) view.layoutParams.width else view.layoutParams.height
        
        // The other axis is set straight to the notch height before any animation, so only the
        // main axis moves.
        val desiredSize = AppConstants.getNotchHeight(MyAccesibilityService.context)
        
        val params = view.layoutParams
        if (isHorizontal) {
            params.height = desiredSize
        } else {
            params.width = desiredSize
        }
        view.layoutParams = params

        // The layout is revealed before the resize starts, so the resize plays while the layout is
        // visible.
        if (showSmallNotchAfterAnimation) {
            showCollapsedLayout()
        }

        // When layoutParams already hold the target, the size is written at once and no animator
        // or end listener runs. The check uses the current layout size, not from.
        if (currentSize == to) {
            val finalParams = view.layoutParams
            if (isHorizontal) {
                finalParams.width = to
            } else {
                finalParams.height = to
            }
            view.layoutParams = finalParams
            return
        }

        // Otherwise the size eases from from to to over 250 ms. The update listener gets each
        // value, and the end listener gets the final size and the reveal flag.
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = 250L
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener(SizeAnimatorListener(0, view, isHorizontal))
        animator.addListener(ResizeEndListener(to, view, showSmallNotchAfterAnimation))
        animator.start()
    }

    /**
     * Both modes shrink the notch's length to the notch height. Stored values are read on
     * Dispatchers.IO, and the code resumes on the caller's dispatcher before touching views.
     */
    suspend fun autoHideNotch(smallNotchHideAutoEnum: SmallNotchHideAutoEnum) {
        when (smallNotchHideAutoEnum) {
            SmallNotchHideAutoEnum.CIRCLE_NOTCH_WIDTH -> {
                val view = MyAccesibilityService.collapsed_iv ?: return
                val fromWidth = if (view.width > 0) {
                    view.width
                } else {
                    withContext(Dispatchers.IO) {
                        PreferenceStore.getInt(MyAccesibilityService.context, AppConstants.defaultNotchWidth, "notchWidth")
                    }
                }
                val targetWidth = withContext(Dispatchers.IO) {
                    AppConstants.getNotchHeight(MyAccesibilityService.context)
                }
                // This mode goes through animateWidth with the reveal flag set, so it can snap and
                // it also shows the collapsed layout.
                animateWidth(fromWidth, targetWidth, true)
            }
            else -> {
                val view = MyAccesibilityService.collapsed_iv ?: return
                val currentWidth = if (view.width > 0) {
                    view.width
                } else {
                    withContext(Dispatchers.IO) {
                        PreferenceStore.getInt(MyAccesibilityService.context, AppConstants.defaultNotchWidth, "notchWidth")
                    }
                }
                val fadeShorter = withContext(Dispatchers.IO) {
                    AppConstants.getNotchHeight(MyAccesibilityService.context)
                }
                // The view is looked up again, it may be gone after the background work
                val collapsedView = MyAccesibilityService.collapsed_iv
                if (collapsedView != null) {
                    // The other mode runs its own shorter 200 ms animator. It never snaps, does
                    // not reveal the layout, and hands the target size to CollapseAnimListener.
                    val animator = ValueAnimator.ofInt(currentWidth, fadeShorter)
                    animator.duration = 200L
                    animator.interpolator = DecelerateInterpolator()
                    val isHorizontal = AnimationState.isHorizontal(collapsedView.context)
                    animator.addUpdateListener(SizeAnimatorListener(1, collapsedView, isHorizontal))
                    animator.addListener(CollapseAnimListener(collapsedView, fadeShorter))
                    animator.start()
                }
            }
        }
    }

    fun showCollapsedLayout() {
        // Nothing is shown unless the notch is both active and allowed for the current context.
        if (!AnimationState.isNotchActive() || !AnimationState.isNotchAllowed(MyAccesibilityService.context)) {
            return
        }
        // On the lock screen the notch stays hidden if the user asked for it
        if (AnimationState.isLockScreenShowing) {
            val context: Context? = MyAccesibilityService.context
            if (context != null) {
                try {
                    // Same lazy fill of the shared settings cache as the auto-hide checks, using
                    // device-protected storage before unlock.
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val um = context.getSystemService(Context.USER_SERVICE) as UserManager?
                        val prefs = if (um?.isUserUnlocked == true) {
                            context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        } else {
                            context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        }
                        PopupSettingsStore.permissionPrefs = prefs
                    }
                } catch (e: Exception) {}
            }
            // A missing cache or a read failure counts as not hiding.
            val hideInLockScreen = try {
                PopupSettingsStore.permissionPrefs?.getBoolean("key_hide_in_lockscreen", false) ?: false
            } catch (e: Exception) { false }
            if (hideInLockScreen) {
                return
            }
        }
        MyAccesibilityService.layoutCollapsed?.alpha = 1f
        MyAccesibilityService.layoutCollapsed?.visibility = View.VISIBLE
        // The mirrored flag gets 0, the value of View.VISIBLE, so it matches the view just shown.
        MyAccesibilityService.layoutCollapsed_visibility = 0
    }
}
