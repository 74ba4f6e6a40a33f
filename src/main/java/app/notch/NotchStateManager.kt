/*
 * Controls which small notch layout the accessibility service shows. Each show function reads a
 * gate on the IO dispatcher, restyles and reveals one layout, may widen the notch, and hides the
 * lock icon and the small notification layout. Each check function undoes one of them: it shrinks
 * the notch to its original width, then decides through updateScreenLock whether the lock icon
 * comes back. Visibility is stored twice, on the view and in a matching *_visibility field, and
 * every guard reads only the field, so both must be written together. Because withContext resumes
 * on the caller's dispatcher and views are touched afterwards, the suspend functions must be
 * called from the main thread.
 */
package app.notch

import android.content.Context
import android.os.SystemClock
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.enumClass.SmallNotchAnimateSizeEnum
import com.zentenix.notchscreenview.service.MediaManager
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A singleton, so the four flags below are process-wide plain vars with no locking; any thread
 * that writes them is seen by every later reader.
 */
object NotchStateManager {
    /** Package of the last alarm notification seen, set before it is filtered. */
    var alarmPackage: String? = null
    /** The ringing alarm's notification carries no actions (buttons come from the screen). */
    var alarmWithoutActions = false
    /** The Samsung clock's alarm is ringing; it offers only a snooze button. */
    var samsungClockAlarm = false
    /** The timer notification reports a finished (firing) timer. */
    var timerFiring = false

    /**
     * Decided from Build.MANUFACTURER alone, compared with the literal while ignoring case, so any
     * capitalisation of that literal matches and a null context is accepted.
     */
    fun isSamsungDevice(context: Context?): Boolean =
        android.os.Build.MANUFACTURER.equals("samsung", ignoreCase = true)

    /**
     * Reveal sequence shared by every show function: gate, timestamp, restyle, optional widen,
     * make visible, clear the animating flag and lock icon, swap out the small notification
     * layout, then refresh battery and layout.
     */
    suspend fun showTorchLayout() {
        // A false gate returns before any view is touched. If the block yields something other
        // than a Boolean, the cast throws ClassCastException, and nothing here catches it, so it
        // reaches the caller.
        if (!(withContext(Dispatchers.IO) { loadNotchSuspend() } as Boolean)) return
        // Restamped on every reveal with elapsedRealtime, which is never -1, so afterwards
        // updateScreenLock's -1L test no longer holds.
        AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
        // The safe cast lets a null view skip the restyle, but a non-null view of another class
        // still throws.
        val relSmallTorchLayout: FlexibleRelativeLayout? = MyAccesibilityService.relSmallTorchLayout as FlexibleRelativeLayout?
        relSmallTorchLayout?.let { FlexibleRelativeLayout.refreshStyle(it) }
        // The widening runs before the layout becomes visible, so the layout appears in the
        // already widened notch.
        if ((withContext(Dispatchers.IO) { SmallNotchExpandPrefFetcher() } as Boolean)) {
            NotchAnimator2.animateSize(
                SmallNotchAnimateSizeEnum.EXTRA_WIDTH,
                true
            )
        }
        // The view and its mirror field are set together because the later guards only read the
        // field.
        MyAccesibilityService.relSmallTorchLayout?.setVisibility(View.VISIBLE)
        MyAccesibilityService.relSmallTorchLayout_visibility = View.VISIBLE

        AnimationState.setAnimating(false)
        // If the lock icon is showing, this hides it and also starts an ORIGINAL_WIDTH animation,
        // which follows the EXTRA_WIDTH one above.
        resetScreenLock(NotchStateManager)

        // Hides the small notification layout only if its field says VISIBLE, and shows
        // NotchLayoutHolder.notifLayout in its place.
        hideSmallNotifLayout()
        val context: Context? = MyAccesibilityService.context
        // Battery and layout refreshes run last, after the mirror field already reads VISIBLE.
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
    }

    /**
     * Same reveal sequence as showTorchLayout, using the screen-record layout and its own two
     * preference reads.
     */
    suspend fun showScreenRecordLayout() {
        // The block's CoroutineScope receiver is handed to the lambda object's invoke, and its
        // result must be a Boolean.
        if (!(withContext(Dispatchers.IO) { ServiceContextLambda().invoke(this) } as Boolean)) return
        AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
        val relSmallScreenRecordLayout: FlexibleRelativeLayout? = MyAccesibilityService.relSmallScreenRecordLayout as FlexibleRelativeLayout?
        relSmallScreenRecordLayout?.let { FlexibleRelativeLayout.refreshStyle(it) }
        // Uses the same expansion reader that updateMusicLayout uses.
        if ((withContext(Dispatchers.IO) { AutoSmallNotchExpandReader()() } as Boolean)) {
            NotchAnimator2.animateSize(
                SmallNotchAnimateSizeEnum.EXTRA_WIDTH,
                true
            )
        }
        MyAccesibilityService.relSmallScreenRecordLayout?.setVisibility(View.VISIBLE)
        MyAccesibilityService.relSmallScreenRecordLayout_visibility = View.VISIBLE

        AnimationState.setAnimating(false)
        resetScreenLock(NotchStateManager)
        hideSmallNotifLayout()
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
    }

    /**
     * Same reveal sequence as showTorchLayout, using the stopwatch layout; the gate read is the
     * same one showTorchLayout uses.
     */
    suspend fun showStopWatchLayout() {
        if (!(withContext(Dispatchers.IO) { loadNotchSuspend() } as Boolean)) return
        AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
        val relSmallStopWatchLayout: FlexibleRelativeLayout? = MyAccesibilityService.relSmallStopWatchLayout as FlexibleRelativeLayout?
        relSmallStopWatchLayout?.let { FlexibleRelativeLayout.refreshStyle(it) }
        if ((withContext(Dispatchers.IO) { AutoSmallNotchExpandLambda2() } as Boolean)) {
            NotchAnimator2.animateSize(
                SmallNotchAnimateSizeEnum.EXTRA_WIDTH,
                true
            )
        }
        MyAccesibilityService.relSmallStopWatchLayout?.setVisibility(View.VISIBLE)
        MyAccesibilityService.relSmallStopWatchLayout_visibility = View.VISIBLE

        AnimationState.setAnimating(false)
        resetScreenLock(NotchStateManager)
        hideSmallNotifLayout()
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
    }

    /**
     * Same reveal sequence as showTorchLayout, using the timer layout and a gate read through
     * Holder.
     */
    suspend fun showTimerLayout() {
        if (!(withContext(Dispatchers.IO) { Holder.companionLookupCoroutine() } as Boolean)) return
        AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
        val relSmallTimerLayout: FlexibleRelativeLayout? = MyAccesibilityService.relSmallTimerLayout as FlexibleRelativeLayout?
        relSmallTimerLayout?.let { FlexibleRelativeLayout.refreshStyle(it) }
        // The lambda object's body is run directly with a success Unit result; whatever it returns
        // must be a Boolean or the cast throws.
        if ((withContext(Dispatchers.IO) { AutoSmallNotchExpandLambda3(2, null).invokeSuspend(Result.success(Unit)) } as Boolean)) {
            NotchAnimator2.animateSize(
                SmallNotchAnimateSizeEnum.EXTRA_WIDTH,
                true
            )
        }
        MyAccesibilityService.relSmallTimerLayout?.setVisibility(View.VISIBLE)
        MyAccesibilityService.relSmallTimerLayout_visibility = View.VISIBLE

        AnimationState.setAnimating(false)
        resetScreenLock(NotchStateManager)
        hideSmallNotifLayout()
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
    }

    /**
     * Same reveal sequence as showTorchLayout for the map layout, except that it also hides the
     * small music layout, so this path never leaves map and music showing together.
     */
    suspend fun showMapLayout() {
        if (!(withContext(Dispatchers.IO) { ServiceStatusLoader().load() } as Boolean)) return
        AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
        val reSmallMapLayout: FlexibleRelativeLayout? = MyAccesibilityService.reSmallMapLayout as FlexibleRelativeLayout?
        reSmallMapLayout?.let { FlexibleRelativeLayout.refreshStyle(it) }
        if ((withContext(Dispatchers.IO) { AutoSmallNotchExpandLambda4()() } as Boolean)) {
            NotchAnimator2.animateSize(
                SmallNotchAnimateSizeEnum.EXTRA_WIDTH,
                true
            )
        }
        MyAccesibilityService.reSmallMapLayout?.setVisibility(View.VISIBLE)
        MyAccesibilityService.reSmallMapLayout_visibility = View.VISIBLE

        AnimationState.setAnimating(false)
        resetScreenLock(NotchStateManager)
        hideSmallNotifLayout()
        // Runs only after the map layout is visible; checkMusicLayout returns at once when the
        // music field is not VISIBLE.
        checkMusicLayout()
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
    }

    /**
     * Always passes true, so hiding a visible lock icon also shrinks the notch back to
     * ORIGINAL_WIDTH.
     */
    fun resetScreenLock(re: NotchStateManager) {
        NotchStateManager.hideImgScreenLock(true)
    }

    /** Hides every big island group, the same set NotchController.hideNotch hides. */
    fun hideBigNotchLayouts() {
        ViewVisibility.hideKAnimation()
        ViewVisibility.hideJ0Group()
        ViewVisibility.hideR0Group()
        ViewVisibility.hideV1Group()
        ViewVisibility.hideE2Group()
        ViewVisibility.hideU2Group()
        ViewVisibility.hideV3Group()
        ViewVisibility.hideP3Group()
        ViewVisibility.hideByMode(3)
        ViewVisibility.hideA4Group()
        ViewVisibility.hideN4Group()
        ViewVisibility.hideV4Group()
        ViewVisibility.hideF4Group()
        ViewVisibility.hideR4Group()
        ViewVisibility.hideD5Group()
        ViewVisibility.hideY5Animation()
    }

    /**
     * Inverse of the swap in showNotifLayout: the small notification layout and
     * NotchLayoutHolder.notifLayout are kept in opposite states.
     */
    fun hideSmallNotifLayout() {
        if (MyAccesibilityService.relSmallNotifLayout_visibility == View.VISIBLE) {
            MyAccesibilityService.relSmallNotifLayout?.setVisibility(View.GONE)
            MyAccesibilityService.relSmallNotifLayout_visibility = View.GONE
            NotchLayoutHolder.notifLayout?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Only acts while the bottom layout's field says VISIBLE, so a second call does nothing until
     * updateNotifState shows it again.
     */
    fun hideRoundNotif() {
        if (NotchLayoutHolder.bottomVisibility == View.VISIBLE) {
            NotchLayoutHolder.bottomLayout?.setVisibility(View.GONE)
            NotchLayoutHolder.bottomVisibility = View.GONE

            val weather: LottieAnimationView? = NotchViewHolder.bigWeatherLottie
            // The animation is posted, not run inline, so it executes on the view's UI loop after
            // the current frame work. A view that is detached, has no context or is flagged
            // inactive gets its flag cleared instead.
            if (weather != null && weather.isAttachedToWindow && weather.context != null && NotchLayoutHolder.topLottieActive) {
                weather.post(ViewAnimator(weather, 0))
            } else {
                // Clearing the flag keeps later calls from posting to this view until something
                // sets it again.
                NotchLayoutHolder.topLottieActive = false
            }
            // The same check is repeated for the bottom Lottie view, this time passing index 1.
            val lottie: LottieAnimationView? = NotchLayoutHolder.bottomLottie
            if (lottie != null && lottie.isAttachedToWindow && lottie.context != null && NotchLayoutHolder.bottomLottieActive) {
                lottie.post(ViewAnimator(lottie, 1))
            } else {
                NotchLayoutHolder.bottomLottieActive = false
            }
            // A fresh Main scope is created on each call and its Job is not kept, so this launch
            // cannot be cancelled from here.
            CoroutineScope(Dispatchers.Main).launch(block = LottieRetryLambda(0))
        }
    }

    /**
     * z chooses whether hiding also shrinks the notch to ORIGINAL_WIDTH. Nothing happens unless
     * the icon's field reads VISIBLE.
     */
    fun hideImgScreenLock(z: Boolean) {
        if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) {
            if (z) {
                NotchAnimator2.animateSize(
                    SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
                    true
                )
            }
            MyAccesibilityService.imgScreenLock?.setVisibility(View.GONE)
            MyAccesibilityService.imgScreenLock_visibility = View.GONE
        }
    }

    /**
     * Hides the view and its field only when the field says VISIBLE, which makes repeat calls
     * harmless.
     */
    fun hideBack2SmallRoundNotif() {
        if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE) {
            MyAccesibilityService.back2SmallRoundNotif?.setVisibility(View.GONE)
            MyAccesibilityService.back2SmallRoundNotif_visibility = View.GONE
        }
    }

    /**
     * Hiding this view also calls NotchAnimator2.setPaused(false). That happens only when the
     * field was VISIBLE.
     */
    fun hideBack3SmallRoundMusic() {
        if (MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) {
            MyAccesibilityService.back3SmallRoundMusic?.setVisibility(View.GONE)
            MyAccesibilityService.back3SmallRoundMusic_visibility = View.GONE
            NotchAnimator2.setPaused(false)
        }
    }

    /**
     * Reverse of showAlarmLayout: shrink, hide, refresh battery and layout, then settle the lock
     * icon.
     */
    suspend fun checkAlarmLayout() {
        if (MyAccesibilityService.relSmallAlarmLayout_visibility != View.VISIBLE) return
        NotchAnimator2.animateSize(
            SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
            true
        )
        MyAccesibilityService.relSmallAlarmLayout?.setVisibility(View.GONE)
        MyAccesibilityService.relSmallAlarmLayout_visibility = View.GONE
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
        // Unlocked: hide the icon. Locked with the icon already showing: stop. Locked with the
        // icon hidden: updateScreenLock may show it, but only if no other layout is visible.
        if (!AnimationState.isScreenLocked) {
            hideImgScreenLock(true)
        } else if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) return
        else NotchStateManager.updateScreenLock()
    }

    /**
     * Hides the battery root layout that showWhenAllHidden reveals, then settles the lock icon the
     * same way checkAlarmLayout does. It calls updateLayout but not startBatteryUpdate.
     */
    suspend fun checkTorchHide() {
        if (NotchBatteryController.visibilityState != View.VISIBLE) return
        NotchAnimator2.animateSize(
            SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
            true
        )
        NotchBatteryController.rootLayout?.setVisibility(View.GONE)
        NotchBatteryController.visibilityState = View.GONE
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
        if (!AnimationState.isScreenLocked) {
            hideImgScreenLock(true)
        } else if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) return
        else NotchStateManager.updateScreenLock()
    }

    /**
     * Hides the small music layout. Unlike checkAlarmLayout it restamps lastTimestamp and does not
     * touch the lock icon.
     */
    suspend fun checkMusicLayout() {
        if (MyAccesibilityService.relSmallMusicLayout_visibility != View.VISIBLE) return
        AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
        NotchAnimator2.animateSize(
            SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
            true
        )
        MyAccesibilityService.relSmallMusicLayout?.setVisibility(View.GONE)
        MyAccesibilityService.relSmallMusicLayout_visibility = View.GONE
        // NotchAnimator2.setIdle(false) runs whether or not a Lottie reset is pending.
        NotchAnimator2.setIdle(false)
        try {
            // A pending reset rewinds the small music animation to frame 0 and pauses it, then
            // clears the flag so this runs only once per request. Any exception is swallowed, so
            // the refresh below still runs.
            if (MediaHolder.needsLottieReset) {
                MyAccesibilityService.lottieSmallMusic?.setProgress(0f)
                MyAccesibilityService.lottieSmallMusic?.pauseAnimation()
                MediaHolder.needsLottieReset = false
            }
        } catch (e: Exception) {
        }
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
    }

    /**
     * Reverse of showScreenRecordLayout. There is no lock-icon step, so the icon is left as it
     * was.
     */
    suspend fun checkScreenRecordLayout() {
        if (MyAccesibilityService.relSmallScreenRecordLayout_visibility != View.VISIBLE) return
        NotchAnimator2.animateSize(
            SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
            true
        )
        MyAccesibilityService.relSmallScreenRecordLayout?.setVisibility(View.GONE)
        MyAccesibilityService.relSmallScreenRecordLayout_visibility = View.GONE
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
    }

    /**
     * Reverse of showTimerLayout, ending with the same lock-icon decision as checkAlarmLayout.
     */
    suspend fun checkTimerLayout() {
        if (MyAccesibilityService.relSmallTimerLayout_visibility != View.VISIBLE) return
        NotchAnimator2.animateSize(
            SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
            true
        )
        MyAccesibilityService.relSmallTimerLayout?.setVisibility(View.GONE)
        MyAccesibilityService.relSmallTimerLayout_visibility = View.GONE
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
        if (!AnimationState.isScreenLocked) {
            hideImgScreenLock(true)
        } else if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) return
        else NotchStateManager.updateScreenLock()
    }

    /**
     * Reverse of showTorchLayout, with the same lock-icon decision as checkAlarmLayout.
     */
    suspend fun checkTorchLayout() {
        if (MyAccesibilityService.relSmallTorchLayout_visibility != View.VISIBLE) return
        NotchAnimator2.animateSize(
            SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
            true
        )
        MyAccesibilityService.relSmallTorchLayout?.setVisibility(View.GONE)
        MyAccesibilityService.relSmallTorchLayout_visibility = View.GONE
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
        if (!AnimationState.isScreenLocked) {
            hideImgScreenLock(true)
        } else if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) return
        else NotchStateManager.updateScreenLock()
    }

    /**
     * Reverse of showStopWatchLayout, with the same lock-icon decision as checkAlarmLayout.
     */
    suspend fun checkStopWatchLayout() {
        if (MyAccesibilityService.relSmallStopWatchLayout_visibility != View.VISIBLE) return
        NotchAnimator2.animateSize(
            SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
            true
        )
        MyAccesibilityService.relSmallStopWatchLayout?.setVisibility(View.GONE)
        MyAccesibilityService.relSmallStopWatchLayout_visibility = View.GONE
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
        if (!AnimationState.isScreenLocked) {
            hideImgScreenLock(true)
        } else if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) return
        else NotchStateManager.updateScreenLock()
    }

    /**
     * Reverse of showMapLayout, with the same lock-icon decision as checkAlarmLayout.
     */
    suspend fun checkMapLayout() {
        if (MyAccesibilityService.reSmallMapLayout_visibility != View.VISIBLE) return
        NotchAnimator2.animateSize(
            SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
            true
        )
        MyAccesibilityService.reSmallMapLayout?.setVisibility(View.GONE)
        MyAccesibilityService.reSmallMapLayout_visibility = View.GONE
        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
        if (!AnimationState.isScreenLocked) {
            hideImgScreenLock(true)
        } else if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) return
        else NotchStateManager.updateScreenLock()
    }

    /**
     * Shows the round music view, then picks an animator state from i, an IO check, the time since
     * the last media event, a preference and the audio state. Every exception is swallowed, so a
     * failure leaves the view shown with no animator change.
     */
    suspend fun checkMusicPlayback(i: Int) {
        try {
            AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
            val back3SmallRoundMusic: FlexibleRelativeLayout? = MyAccesibilityService.back3SmallRoundMusic as FlexibleRelativeLayout?
            back3SmallRoundMusic?.let { FlexibleRelativeLayout.refreshStyle(it) }

            MyAccesibilityService.back3SmallRoundMusic?.setVisibility(View.VISIBLE)
            MyAccesibilityService.back3SmallRoundMusic_visibility = View.VISIBLE
            // A zero or negative i shows the view and unpauses without reading anything else.
            if (i <= 0) {
                NotchAnimator2.setPaused(false)
                return
            }
            if ((withContext(Dispatchers.IO) { HasPermissionLambda(2, null).invokeSuspend(Result.success(Unit)) } as Boolean)) {
                // The wall clock is used here because lastMediaTime is compared with
                // currentTimeMillis, not elapsedRealtime; the two clocks must not be mixed.
                // Example: an event 800 ms ago takes this branch, while one 1500 ms ago falls to
                // the isMusicActive check below.
                if (System.currentTimeMillis() - AnimationState.lastMediaTime < 1200) {
                    // The preference defaults to true, so a missing key counts as enabled. When it
                    // is false, nothing more happens in the recent-event branch.
                    if (PreferenceStore.getBoolean(
                            MyAccesibilityService.context,
                            "isMusicEnabled",
                            true
                        )
                    ) {
                        val mediaManager: MediaManager? = MediaHolder.mediaManager
                        // Returns unless the manager reports playback state 3 or the audio manager
                        // reports music active. With no manager at all, this always returns.
                        if ((mediaManager == null || mediaManager.playbackState != 3) && (MediaHolder.mediaManager?.audioManager
                                ?.isMusicActive() != true)
                        ) return
                        val key: String? = NotificationTextHelper.key
                        val isCall: Boolean =
                            NotificationTextHelper.isCallNotification
                        // setPlaying(false) is reached only when a notification key is present and
                        // flagged as a call.
                        if (key != null && isCall) NotchAnimator2.setPlaying(false)
                    }
                } else if (AudioManagerHolder.mediaManager?.isMusicActive() == true) NotchAnimator2.setPlaying(
                    false
                )
            } else {
                // A false IO check unpauses, as the i <= 0 path does.
                NotchAnimator2.setPaused(false)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Gated by a non-null IO result. If the music layout is absent or hidden it runs the full
     * reveal, and either way it ends by setting the field to VISIBLE.
     */
    suspend fun updateMusicLayout(m: Int) {
        if (!(withContext(Dispatchers.IO) { serviceRefreshLambda() } != null)) return
        try {
            val currentMusicLayout: View? = MyAccesibilityService.relSmallMusicLayout
            // An already visible view skips the whole reveal, so a repeat call does not widen or
            // restamp again.
            if (currentMusicLayout == null || currentMusicLayout.visibility != View.VISIBLE) {
                AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
                // This cast is not a safe cast. A null view throws here, the catch below swallows
                // it, and the VISIBLE assignment at the end is skipped.
                val relSmallMusicLayout: FlexibleRelativeLayout = MyAccesibilityService.relSmallMusicLayout as FlexibleRelativeLayout
                FlexibleRelativeLayout.refreshStyle(relSmallMusicLayout)
                if ((withContext(Dispatchers.IO) { AutoSmallNotchExpandReader()() } as Boolean)) {
                    NotchAnimator2.animateSize(
                        SmallNotchAnimateSizeEnum.EXTRA_WIDTH,
                        true
                    )
                }
                MyAccesibilityService.relSmallMusicLayout?.setVisibility(View.VISIBLE)
                MyAccesibilityService.relSmallMusicLayout_visibility = View.VISIBLE

                AnimationState.setAnimating(false)
                resetScreenLock(NotchStateManager)

                hideSmallNotifLayout()
                // Hides the alarm layout if it is showing, so music replaces it. The lock-icon
                // step inside checkAlarmLayout can then run too.
                checkAlarmLayout()

                // m <= 0 mirrors checkMusicLayout's idle-and-reset step. A positive m picks
                // setActive or setIdle from an IO read instead.
                if (m <= 0) {
                    NotchAnimator2.setIdle(false)
                    try {
                        if (MediaHolder.needsLottieReset) {
                            MyAccesibilityService.lottieSmallMusic?.setProgress(0f)
                            MyAccesibilityService.lottieSmallMusic?.pauseAnimation()
                            MediaHolder.needsLottieReset = false
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    if ((withContext(Dispatchers.IO) { notchEnabledCoroutine() } as Boolean)) {
                        NotchAnimator2.setActive(false)
                    } else {
                        NotchAnimator2.setIdle(false)
                    }
                    // The end listener is posted only when no reset is pending, so a pending
                    // rewind is never followed by that callback.
                    if (!MediaHolder.needsLottieReset) {
                        MyAccesibilityService.lottieSmallMusic?.post(AnimationEndListener(19))
                    }
                }
                val context: Context? = MyAccesibilityService.context
                NotchBatteryController.startBatteryUpdate(context)
                NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
            }
            // Runs even when the reveal was skipped, which brings the field back into line with a
            // view that was already visible.
            MyAccesibilityService.relSmallMusicLayout_visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    /**
     * Same reveal as showTorchLayout for the alarm layout, but it does not hide the small
     * notification layout.
     */
    suspend fun showAlarmLayout() {
        if (!(withContext(Dispatchers.IO) { NotchStateReader() } as Boolean)) return
        AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
        val relSmallAlarmLayout: FlexibleRelativeLayout? = MyAccesibilityService.relSmallAlarmLayout as FlexibleRelativeLayout?
        relSmallAlarmLayout?.let { FlexibleRelativeLayout.refreshStyle(it) }
        if ((withContext(Dispatchers.IO) { AutoExpandPrefReader()() } as Boolean)) {
            NotchAnimator2.animateSize(
                SmallNotchAnimateSizeEnum.EXTRA_WIDTH,
                true
            )
        }
        MyAccesibilityService.relSmallAlarmLayout?.setVisibility(View.VISIBLE)
        MyAccesibilityService.relSmallAlarmLayout_visibility = View.VISIBLE

        AnimationState.setAnimating(false)
        resetScreenLock(NotchStateManager)

        val context: Context? = MyAccesibilityService.context
        NotchBatteryController.startBatteryUpdate(context)
        NotchLayoutHolder.updateLayout(MyAccesibilityService.context)
    }

    /**
     * Shows the battery root layout only when the IO check passes and none of the seven small
     * layouts' fields reads VISIBLE.
     */
    suspend fun showWhenAllHidden() {
        if ((withContext(Dispatchers.IO) { ServiceStatusTask().run() } as Boolean)) {
            if (MyAccesibilityService.reSmallMapLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallMusicLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallAlarmLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallStopWatchLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallTimerLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallTorchLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallScreenRecordLayout_visibility != View.VISIBLE) {
                AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
                val rootLayout: FlexibleRelativeLayout? = NotchBatteryController.rootLayout as FlexibleRelativeLayout?
                rootLayout?.let { FlexibleRelativeLayout.refreshStyle(it) }

                // Unlike the show functions, the widening here is unconditional.
                NotchAnimator2.animateSize(
                    SmallNotchAnimateSizeEnum.EXTRA_WIDTH,
                    true
                )
                NotchBatteryController.rootLayout?.setVisibility(View.VISIBLE)
                NotchBatteryController.visibilityState = View.VISIBLE
                resetScreenLock(NotchStateManager)
                hideSmallNotifLayout()
                // Also hides the bottom layout and its Lottie views, so the battery layout is the
                // only thing shown.
                hideRoundNotif()
                AnimationState.setAnimating(false)
            }
        }
    }

    /**
     * Shows the lock icon only when no other notch content is visible. Any visible music, map,
     * alarm, stopwatch, timer, torch, screen-record, battery or bottom layout makes it return
     * early.
     */
    suspend fun updateScreenLock() {
        // The gate passes on any non-null result; a null result returns before anything else is
        // read.
        if (!(withContext(Dispatchers.IO) { ServiceBindCheck.run() } != null)) return
        if (MyAccesibilityService.relSmallMusicLayout_visibility == View.VISIBLE || MyAccesibilityService.reSmallMapLayout_visibility == View.VISIBLE || MyAccesibilityService.relSmallAlarmLayout_visibility == View.VISIBLE || MyAccesibilityService.relSmallStopWatchLayout_visibility == View.VISIBLE || MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE || MyAccesibilityService.relSmallTorchLayout_visibility == View.VISIBLE || MyAccesibilityService.relSmallScreenRecordLayout_visibility == View.VISIBLE || NotchBatteryController.visibilityState == View.VISIBLE || NotchLayoutHolder.bottomVisibility == View.VISIBLE
        ) return
        // The icon is skipped only when the read is true and lastTimestamp is still -1L. Example:
        // read true with lastTimestamp at 5000 still shows it, because any reveal has already
        // overwritten -1L.
        if (!(withContext(Dispatchers.IO) { AutoHidePrefLambda() } as Boolean) || AnimationState.lastTimestamp != -1L) {
            // The block object is passed as the withContext block and compared with true, so a
            // null or non-Boolean result simply means no widening.
            if (withContext(Dispatchers.IO, AutoSmallNotchLambda()) == true) {
                NotchAnimator2.animateSize(
                    SmallNotchAnimateSizeEnum.EXTRA_WIDTH,
                    true
                )
            }
            MyAccesibilityService.imgScreenLock?.setVisibility(View.VISIBLE)
            MyAccesibilityService.imgScreenLock_visibility = View.VISIBLE
            // The small left notification icon is hidden whenever the lock icon is shown.
            MyAccesibilityService.imgLeftSmallIconNotif?.setVisibility(View.GONE)
        }
    }

    /**
     * Swaps the small notification layout in for NotchLayoutHolder.notifLayout. The alarm layout
     * is not in this guard, so the two can be visible at once.
     */
    suspend fun showNotifLayout() {
        if ((withContext(Dispatchers.IO) { NotifCleanupLambda()() } as Boolean)) {
            if (MyAccesibilityService.reSmallMapLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallMusicLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallStopWatchLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallTimerLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallScreenRecordLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallTorchLayout_visibility != View.VISIBLE && NotchBatteryController.visibilityState != View.VISIBLE
            ) {
                AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
                val relSmallNotifLayout: FlexibleRelativeLayout? = MyAccesibilityService.relSmallNotifLayout as FlexibleRelativeLayout?
                relSmallNotifLayout?.let { FlexibleRelativeLayout.refreshStyle(it) }
                MyAccesibilityService.relSmallNotifLayout?.setVisibility(View.VISIBLE)
                MyAccesibilityService.relSmallNotifLayout_visibility = View.VISIBLE

                // Keeps the two notification layouts in opposite states, matching
                // hideSmallNotifLayout.
                NotchLayoutHolder.notifLayout?.setVisibility(View.GONE)
                AnimationState.setAnimating(false)
            }
        }
    }

    /**
     * Shows the bottom layout when the IO check passes and no small layout or the battery layout
     * is visible; this is what makes hideRoundNotif act next time.
     */
    suspend fun updateNotifState() {
        if ((withContext(Dispatchers.IO) { accessibilityLambda() } as Boolean)) {
            if (MyAccesibilityService.reSmallMapLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallMusicLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallAlarmLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallStopWatchLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallTimerLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallTorchLayout_visibility != View.VISIBLE && MyAccesibilityService.relSmallScreenRecordLayout_visibility != View.VISIBLE && NotchBatteryController.visibilityState != View.VISIBLE
            ) {
                AnimationState.lastTimestamp = SystemClock.elapsedRealtime()
                val bottomLayout: FlexibleRelativeLayout? = NotchLayoutHolder.bottomLayout as FlexibleRelativeLayout?
                bottomLayout?.let { FlexibleRelativeLayout.refreshStyle(it) }

                NotchLayoutHolder.bottomLayout?.setVisibility(View.VISIBLE)
                NotchLayoutHolder.bottomVisibility = View.VISIBLE
                NotchLayoutHolder.refreshLayout()

                // notifLayout is set opposite to the small notification layout, so the swap made
                // by showNotifLayout is kept.
                if (MyAccesibilityService.relSmallNotifLayout_visibility == View.VISIBLE) {
                    NotchLayoutHolder.notifLayout?.setVisibility(View.GONE)
                } else {
                    NotchLayoutHolder.notifLayout?.setVisibility(View.VISIBLE)
                }
                // Runs the full torch reveal, including its own gate and widening, before the
                // animating flag is cleared again.
                showTorchLayout()
                AnimationState.setAnimating(false)
            }
        }
    }

}
