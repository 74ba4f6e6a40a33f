/*
 * Handles touch gestures on the notch's shared layouts. Each layout follows the finger, and on
 * release the layouts either slide off-screen, snap back, or count as a tap. onTouch follows one
 * gesture from ACTION_DOWN to ACTION_UP or ACTION_CANCEL using downX/downY, a VelocityTracker and
 * the shared NotchController.isDragging flag, and locks the direction once movement passes 10
 * pixels. On release the slide-out or reset methods animate the views held in NotchViews. A
 * horizontal dismissal also passes the top notification's key to removeNotification, which removes
 * it only when a stored preference allows. Whenever singleNotifLayout is visible, the direction,
 * big-weather and feature-highlights layouts are left out of every move.
 */
package app.notch

import android.content.Context
import android.os.SystemClock
import android.os.UserManager
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import app.keywords.PopupSettingsStore
import app.notch.NotchViews.bigWeatherLayout
import app.notch.NotchViews.containerLayout
import app.notch.NotchViews.containerVisibility
import app.notch.NotchViews.directionLayout
import app.notch.NotchViews.expiryLayout
import app.notch.NotchViews.featureHighlightsLayout
import app.notch.NotchViews.musicLayout
import app.notch.NotchViews.progressCard
import app.notch.NotchViews.singleNotifLayout
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * The fields carry state from one event of a gesture to the next, so a gesture must begin with
 * ACTION_DOWN for them to be reset before ACTION_MOVE and ACTION_UP read them.
 */
class SwipeTouchListener : View.OnTouchListener {
    /**
     * Decided once, when the drag passes the 10-pixel threshold, and kept for the rest of the
     * gesture even if the finger later turns.
     */
    var horizontalSwipe = false
    /**
     * Raw screen coordinates are used because the layouts are translated during the drag, and
     * view-relative coordinates would shift with them.
     */
    var downX = 0f
    var downY = 0f
    /**
     * Obtained on ACTION_DOWN and recycled and nulled on release or cancel. The null-safe calls
     * let an event that arrives without a preceding ACTION_DOWN skip velocity tracking.
     */
    var velocityTracker: VelocityTracker? = null

    /**
     * Returning true consumes the event. ACTION_DOWN and ACTION_CANCEL always return true,
     * ACTION_MOVE returns true only while dragging, and ACTION_UP returns true only after a drag.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (event == null) return false

        val action = try { event.action } catch (_: Exception) { return false }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                try {
                    downX = event.rawX
                    downY = event.rawY
                    NotchController.isDragging = false
                    // A tracker left over from an earlier gesture, such as one that ended as a
                    // tap, is recycled here before a fresh one is obtained.
                    velocityTracker?.recycle()
                    velocityTracker = VelocityTracker.obtain()
                    velocityTracker?.addMovement(event)

                    // Stops parent views from intercepting the following move events, so they keep
                    // reaching this listener while the layouts are dragged.
                    view?.parent?.requestDisallowInterceptTouchEvent(true)
                    // Returning true on ACTION_DOWN is what makes the view deliver the rest of the
                    // gesture to this listener.
                    return true
                } catch (_: Exception) {
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                try {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    velocityTracker?.addMovement(event)

                    // The threshold is 10 pixels on either axis, and the larger axis at that
                    // moment picks the direction. For example, dx = 12 and dy = -5 starts a
                    // horizontal swipe.
                    if (!NotchController.isDragging) {
                        if (abs(dx) > 10f || abs(dy) > 10f) {
                            NotchController.isDragging = true
                            horizontalSwipe = abs(dx) > abs(dy)
                        }
                    }

                    if (NotchController.isDragging) {
                        // The list is rebuilt on every move. The last three entries become null
                        // while singleNotifLayout is visible, and the visibility check below skips
                        // null entries.
                        val layoutsToAnimate = arrayListOf(
                            singleNotifLayout, expiryLayout, progressCard, containerLayout,
                            directionLayout.takeIf { singleNotifLayout?.visibility != View.VISIBLE },
                            bigWeatherLayout.takeIf { singleNotifLayout?.visibility != View.VISIBLE },
                            featureHighlightsLayout.takeIf { singleNotifLayout?.visibility != View.VISIBLE }
                        )

                        if (horizontalSwipe) {
                            // HORIZONTAL: Apply the full drag distance.
                            if (abs(dx) > 10f) {
                                // Every visible layout moves by the full dx, so the layouts move
                                // together in either direction.
                                layoutsToAnimate.forEach { layout ->
                                    if (layout?.visibility == View.VISIBLE) layout.translationX = dx
                                }
                            }
                        } else {
                            // VERTICAL: Limit movement to upward only (negative dy).
                            val constrainedDy = if (abs(dy) > 10f && dy < 0) dy else 0f
                            // A downward drag is pinned at 0. For example, dy = +40 leaves the
                            // layouts in place, while dy = -40 lifts them 40 pixels.
                            layoutsToAnimate.forEach { layout ->
                                if (layout?.visibility == View.VISIBLE) layout.translationY = constrainedDy
                            }
                        }
                        return true
                    }
                } catch (_: Exception) {}
                // Before the drag threshold is crossed, the move is not consumed.
                return false
            }

            MotionEvent.ACTION_UP -> {
                try {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    velocityTracker?.addMovement(event)
                    // The units argument of 1000 gives velocities in pixels per second, which the
                    // 1000f thresholds below compare against.
                    velocityTracker?.computeCurrentVelocity(1000)
                    val xVel = velocityTracker?.xVelocity ?: 0f
                    val yVel = velocityTracker?.yVelocity ?: 0f

                    // STEP 1: Handle gestures if a swipe was detected.
                    if (NotchController.isDragging) {
                        if (horizontalSwipe) {
                            // Dismissal needs either 150 pixels of travel or 1000 px/s of speed.
                            // For example, dx = 80 with xVel = 1500 still dismisses, and the sign
                            // of dx alone picks the side.
                            if (abs(dx) > 150f || abs(xVel) > 1000f) {
                                slideOutHorizontal(dx > 0)
                            } else {
                                resetHorizontalPositions()
                            }

                            // This step removes a notification only after the slide-out branch.
                            // It passes the key of the first entry in the list, and
                            // removeNotification still checks the stored setting before removing
                            // anything.
                            try {
                                // The key comes from the first entry of the shared list at release
                                // time. It is null when the list is null or empty, and it is
                                // passed on as it is.
                                val topNotification =
                                    MyAccesibilityService.latestNotificationList?.firstOrNull()
                                val notifKey = topNotification?.statusBarNotification?.key
                                if (abs(dx) > 150f || abs(xVel) > 1000f) removeNotification(notifKey)
                            } catch (_: Exception) { }
                        } else {
                            // Only an upward release dismisses. A fast downward fling with yVel =
                            // 1500 and dy = +60 fails the dy < 0 test and resets instead.
                            if ((abs(dy) > 150f || abs(yVel) > 1000f) && dy < 0) {
                                slideOutVertical()
                            } else {
                                resetVerticalPositions()
                            }
                        }

                        // The shared drag flag and tracker are cleared here so the next
                        // ACTION_DOWN starts clean.
                        NotchController.isDragging = false
                        velocityTracker?.recycle()
                        velocityTracker = null
                        // The IslandState flags are cleared only while NotchController.isActive is
                        // true.
                        if (NotchController.isActive) { IslandState.isAnimating = false; IslandState.isBusy = false }
                        return true
                    }
                    // STEP 3: If it was just a tap, perform a click.
                    if (abs(dx) < 10f && abs(dy) < 10f) {
                        view?.performClick()
                        return false
                    }

                    // STEP 4: Reset the state for the next gesture.
                    NotchController.isDragging = false
                    // Reached when the release lies 10 or more pixels away without a drag having
                    // started, for example when no ACTION_MOVE crossed the threshold.
                    velocityTracker?.recycle()
                    velocityTracker = null
                    return false
                } catch (_: Exception) {}
                return false
            }

            MotionEvent.ACTION_CANCEL -> {
                try {
                    NotchController.isDragging = false
                    // Both axes are reset because a cancel can arrive before any direction was
                    // chosen or after either one.
                    resetHorizontalPositions()
                    resetVerticalPositions()
                    velocityTracker?.recycle()
                    velocityTracker = null
                    return true
                } catch (_: Exception) {}
                return true
            }
        }
        return false
    }

    /**
     * FINAL EXIT ANIMATION: Slides layouts right or left off-screen.
     */
    fun slideOutHorizontal(isSwipeRight: Boolean) {
        // The dismissal time and dismissing state are recorded before any animation starts, so
        // other code reading NotchController sees them while the layouts move.
        NotchController.lastDismissTime = SystemClock.elapsedRealtime()
        NotchController.setDismissing(true)

        try {
            // A layout animates if it is visible or already displaced, so one that was hidden
            // mid-drag still finishes leaving. Each animation gets its own AnimationEndListener
            // with a distinct integer.
            if (singleNotifLayout?.visibility == View.VISIBLE || singleNotifLayout?.translationX != 0f) {
                // The target is the layout's own width, positive for right and negative for left.
                // For example, width 400 gives 400 or -400, and a null width gives 0.
                val targetX = if (isSwipeRight) singleNotifLayout?.width?.toFloat() ?: 0f else -(singleNotifLayout?.width?.toFloat() ?: 0f)
                singleNotifLayout?.animate()?.translationX(targetX)?.setDuration(300)?.withEndAction(AnimationEndListener(this, 13))?.start()
            }
            // Matches the drag logic: the three secondary layouts move only when the
            // single-notification layout is not shown.
            if (singleNotifLayout?.visibility != View.VISIBLE) {
                if (directionLayout?.visibility == View.VISIBLE || directionLayout?.translationX != 0f) {
                    val targetX = if (isSwipeRight) directionLayout?.width?.toFloat() ?: 0f else -(directionLayout?.width?.toFloat() ?: 0f)
                    directionLayout?.animate()?.translationX(targetX)?.setDuration(300)?.withEndAction(AnimationEndListener(this, 14))?.start()
                }
                if (bigWeatherLayout?.visibility == View.VISIBLE || bigWeatherLayout?.translationX != 0f) {
                    val targetX = if (isSwipeRight) bigWeatherLayout?.width?.toFloat() ?: 0f else -(bigWeatherLayout?.width?.toFloat() ?: 0f)
                    bigWeatherLayout?.animate()?.translationX(targetX)?.setDuration(300)?.withEndAction(AnimationEndListener(this, 15))?.start()
                }
                if (featureHighlightsLayout?.visibility == View.VISIBLE || featureHighlightsLayout?.translationX != 0f) {
                    val targetX = if (isSwipeRight) featureHighlightsLayout?.width?.toFloat() ?: 0f else -(featureHighlightsLayout?.width?.toFloat() ?: 0f)
                    featureHighlightsLayout?.animate()?.translationX(targetX)?.setDuration(300)?.withEndAction(AnimationEndListener(this, 3))?.start()
                }
            }
            if (expiryLayout?.visibility == View.VISIBLE || expiryLayout?.translationX != 0f) {
                val targetX = if (isSwipeRight) expiryLayout?.width?.toFloat() ?: 0f else -(expiryLayout?.width?.toFloat() ?: 0f)
                expiryLayout?.animate()?.translationX(targetX)?.setDuration(300)?.withEndAction(AnimationEndListener(this, 4))?.start()
            }
            // This branch tests the containerVisibility value from NotchViews rather than
            // containerLayout.visibility.
            if (containerVisibility == View.VISIBLE || containerLayout?.translationX != 0f) {
                val targetX = if (isSwipeRight) containerLayout?.width?.toFloat() ?: 0f else -(containerLayout?.width?.toFloat() ?: 0f)
                containerLayout?.animate()?.translationX(targetX)?.setDuration(300)?.withEndAction(AnimationEndListener(this, 5))?.start()
            }
            if (progressCard?.visibility == View.VISIBLE || progressCard?.translationX != 0f) {
                val targetX = if (isSwipeRight) progressCard?.width?.toFloat() ?: 0f else -(progressCard?.width?.toFloat() ?: 0f)
                progressCard?.animate()?.translationX(targetX)?.setDuration(300)?.withEndAction(AnimationEndListener(this, 6))?.start()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Slides each visible or displaced layout up by its own height over 300 ms. Unlike the
     * horizontal version, it has no surrounding try.
     */
    fun slideOutVertical() {
        NotchController.lastDismissTime = SystemClock.elapsedRealtime()
        NotchController.setDismissing(true)

        // For example, a layout 120 pixels tall animates to translationY = -120, which lifts it
        // fully above its resting place.
        if (singleNotifLayout?.visibility == View.VISIBLE || singleNotifLayout?.translationY != 0f) {
            singleNotifLayout?.animate()?.translationY(-(singleNotifLayout?.height?.toFloat()
                !!))?.setDuration(300)?.withEndAction(AnimationEndListener(this, 2))?.start()
        }
        if (singleNotifLayout?.visibility != View.VISIBLE) {
            if (directionLayout?.visibility == View.VISIBLE || directionLayout?.translationY != 0f) {
                directionLayout?.animate()?.translationY(-(directionLayout?.height?.toFloat()
                    !!))?.setDuration(300)?.withEndAction(AnimationEndListener(this, 7))?.start()
            }
            if (bigWeatherLayout?.visibility == View.VISIBLE || bigWeatherLayout?.translationY != 0f) {
                bigWeatherLayout?.animate()?.translationY(-(bigWeatherLayout?.height?.toFloat()
                    !!))?.setDuration(300)?.withEndAction(AnimationEndListener(this, 8))?.start()
            }
            if (featureHighlightsLayout?.visibility == View.VISIBLE || featureHighlightsLayout?.translationY != 0f) {
                featureHighlightsLayout?.animate()?.translationY(-(featureHighlightsLayout?.height?.toFloat()
                    !!))?.setDuration(300)?.withEndAction(AnimationEndListener(this, 9))?.start()
            }
        }
        if (expiryLayout?.visibility == View.VISIBLE || expiryLayout?.translationY != 0f) {
            expiryLayout?.animate()?.translationY(-(expiryLayout?.height?.toFloat()
                !!))?.setDuration(300)?.withEndAction(AnimationEndListener(this, 10))?.start()
        }
        if (containerLayout?.visibility == View.VISIBLE || containerLayout?.translationY != 0f) {
            containerLayout?.animate()?.translationY(-(containerLayout?.height?.toFloat()
                !!))?.setDuration(300)?.withEndAction(AnimationEndListener(this, 11))?.start()
        }
        if (progressCard?.visibility == View.VISIBLE || progressCard?.translationY != 0f) {
            progressCard?.animate()?.translationY(-(progressCard?.height?.toFloat()
                !!))?.setDuration(300)?.withEndAction(
                AnimationEndListener(this, 12)
            )?.start()
        }
    }

    companion object {
        /**
         * Animates visible layouts back to translationX = 0 over 200 ms, following the same
         * singleNotifLayout rule as the drag. It sits in the companion so callers need no listener
         * instance.
         */
        fun resetHorizontalPositions() {
            try {
                if (singleNotifLayout?.visibility == View.VISIBLE) {
                    singleNotifLayout?.animate()?.translationX(0f)?.setDuration(200)?.start()
                } else {
                    if (directionLayout?.visibility == View.VISIBLE) {
                        directionLayout?.animate()?.translationX(0f)?.setDuration(200)?.start()
                    }
                    if (bigWeatherLayout?.visibility == View.VISIBLE) {
                        bigWeatherLayout?.animate()?.translationX(0f)?.setDuration(200)?.start()
                    }
                    if (featureHighlightsLayout?.visibility == View.VISIBLE) {
                        featureHighlightsLayout?.animate()?.translationX(0f)?.setDuration(200)?.start()
                    }
                }
                if (expiryLayout?.visibility == View.VISIBLE) {
                    expiryLayout?.animate()?.translationX(0f)?.setDuration(200)?.start()
                }
                if (progressCard?.visibility == View.VISIBLE) {
                    progressCard?.animate()?.translationX(0f)?.setDuration(200)?.start()
                }
                if (containerLayout?.visibility == View.VISIBLE) {
                    containerLayout?.animate()?.translationX(0f)?.setDuration(200)?.start()
                }
            } catch (_: Exception) {}
        }

        /**
         * Does the same as the horizontal reset for translationY. It has no try around it.
         */
        fun resetVerticalPositions() {
            if (singleNotifLayout?.visibility == View.VISIBLE) {
                singleNotifLayout?.animate()?.translationY(0f)?.setDuration(200)?.start()
            } else {
                if (directionLayout?.visibility == View.VISIBLE) {
                    directionLayout?.animate()?.translationY(0f)?.setDuration(200)?.start()
                }
                if (bigWeatherLayout?.visibility == View.VISIBLE) {
                    bigWeatherLayout?.animate()?.translationY(0f)?.setDuration(200)?.start()
                }
                if (featureHighlightsLayout?.visibility == View.VISIBLE) {
                    featureHighlightsLayout?.animate()?.translationY(0f)?.setDuration(200)?.start()
                }
            }
            if (expiryLayout?.visibility == View.VISIBLE) {
                expiryLayout?.animate()?.translationY(0f)?.setDuration(200)?.start()
            }
            if (progressCard?.visibility == View.VISIBLE) {
                progressCard?.animate()?.translationY(0f)?.setDuration(200)?.start()
            }
            if (containerLayout?.visibility == View.VISIBLE) {
                containerLayout?.animate()?.translationY(0f)?.setDuration(200)?.start()
            }
        }

        /**
         * Removes the matching notification from the shared list and the floating bar only when
         * the "key_swipe_to_remove_notif" preference is true. It loads the preferences first if
         * they are still null.
         */
        fun removeNotification(notifKey: String?) {
            val context = MyAccesibilityService.context
            if (context != null) {
                try {
                    // The preferences are loaded only once and then reused from
                    // PopupSettingsStore. A null context skips loading, which leaves removal
                    // disabled.
                    if (PopupSettingsStore.permissionPrefs == null) {
                        // Before the user unlocks the device only device-protected storage is readable.
                        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                        PopupSettingsStore.permissionPrefs =
                            if (userManager != null && userManager.isUserUnlocked) {
                                context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                            } else {
                                context.createDeviceProtectedStorageContext()
                                    ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                            }
                    }
                } catch (_: Exception) {
                }
            }

            var removeEnabled = false
            try {
                // Defaults to false when the preferences are null, the key is missing, or the read
                // throws.
                removeEnabled = PopupSettingsStore.permissionPrefs?.getBoolean("key_swipe_to_remove_notif", false) == true
            } catch (_: Exception) {
            }

            if (removeEnabled) {

                // Works on a copy and then assigns it back, so the shared list reference is
                // replaced rather than changed in place.
                val updatedList = MyAccesibilityService.latestNotificationList?.toMutableList()
                try {
                    // Takes the first entry whose key equals notifKey. No match means nothing is
                    // removed and no cleanup is launched.
                    val notificationToRemove = updatedList?.firstOrNull { it.statusBarNotification?.key == notifKey }
                    if (notificationToRemove != null) {
                        updatedList?.remove(notificationToRemove)
                        MyAccesibilityService.latestNotificationList = updatedList

                        try {
                            val key = notificationToRemove.statusBarNotification?.key
                            if (key != null) {
                                // Runs only with a non-null key, and its own try stops a failure
                                // there from skipping the cleanup launch below.
                                FloatingNotifService.removeNotificationFromBar(key)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // A new main-dispatcher scope is created for each removal to run
                        // NotificationCleanupTask.
                        CoroutineScope(Dispatchers.Main).launch { NotificationCleanupTask() }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Returns true only when neither the music layout nor the big-weather layout is visible. A
         * null view counts as not visible.
         */
        fun isPanelHidden(): Boolean {
            val isMusicVisible = musicLayout?.visibility == View.VISIBLE
            val isWeatherVisible = bigWeatherLayout?.visibility == View.VISIBLE
            return !isMusicVisible && !isWeatherVisible
        }
    }
}
