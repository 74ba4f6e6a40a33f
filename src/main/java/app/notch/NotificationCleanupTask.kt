/*
 * Drives the notch island's layouts through suspend entry points that combine NotchLayoutAnimator,
 * NotchStateManager and NotchViewHolder calls with shared flags kept in NotchViewHolder, AdHelper,
 * AnimationState and MyAccesibilityService. Several cleanup methods check a NotchViewHolder flag
 * against View.VISIBLE, run the notification timer, clear AdHelper.timerPending and then run the
 * single-notification timer. The stopwatch and timer refresh and reset methods re-show their
 * layout only when it is already visible, then pass a string action to the view holder's handler.
 * Some paths end by swapping the small relative notification back to the main notification layout.
 */
package app.notch

import android.os.SystemClock
import app.flow.ServiceHelper
import app.notch.NotchStateManager.checkAlarmLayout
import app.notch.NotchStateManager.checkMapLayout
import app.notch.NotchStateManager.checkScreenRecordLayout
import app.notch.NotchStateManager.checkStopWatchLayout
import app.notch.NotchStateManager.checkTimerLayout
import app.notch.NotchStateManager.checkTorchHide
import app.notch.NotchStateManager.checkTorchLayout
import app.notch.NotchStateManager.hideRoundNotif
import app.notch.NotchStateManager.hideSmallNotifLayout
import app.notch.NotchStateManager.updateScreenLock
import app.notch.NotchLayoutAnimator.collapseSecondaryLayout
import app.notch.NotchLayoutAnimator.showAlarmLayout
import app.notch.NotchLayoutAnimator.showCallLayout
import app.notch.NotchLayoutAnimator.showExpiryLayout
import app.notch.NotchLayoutAnimator.showFindDirectionLayout
import app.notch.NotchLayoutAnimator.showMusicLayout
import app.notch.NotchLayoutAnimator.showNotifLayout
import app.notch.NotchLayoutAnimator.showStopWatchLayout
import app.notch.NotchLayoutAnimator.showTimerLayout
import app.notch.NotchLayoutAnimator.timeN
import app.notch.NotchLayoutAnimator.runNotifTimer
import app.notch.NotchLayoutAnimator.runSingleNotifTimer
import app.notch.NotchLayoutAnimator.showScreenRecordingLayout
import app.notch.NotchLayoutAnimator.showTelyBigCallLayout
import app.notch.NotchLayoutAnimator.showBigCallLayout
import app.notch.NotchViewHolder.handleStopwatchAction
import app.notch.NotchViewHolder.handleTimerAction
import android.view.View
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Suspend actions that show, reset or hide the notch island layouts.
 */
internal object NotificationCleanupTask {
    /**
     * A null stopWatchLayout reads as not VISIBLE, so the re-show is skipped but the "View" action
     * still runs.
     */
    suspend fun refreshStopwatchView() {
        if (NotchViewHolder.stopWatchLayout?.visibility == View.VISIBLE) showStopWatchLayout()
        handleStopwatchAction("View")
    }

    suspend fun resetStopwatch() {
        if (NotchViewHolder.stopWatchLayout?.visibility == View.VISIBLE) showStopWatchLayout()
        // Reset runs the layout check between the re-show and the "Reset" action, unlike the plain
        // refresh.
        checkStopWatchLayout()
        handleStopwatchAction("Reset")
    }

    suspend fun showCallOnly() = showCallLayout()

    suspend fun resetTimer() {
        if (NotchViewHolder.timerLayout?.visibility == View.VISIBLE) showTimerLayout()
        checkTimerLayout()
        handleTimerAction("Reset")
    }

    suspend fun refreshTimerView() {
        if (NotchViewHolder.timerLayout?.visibility == View.VISIBLE) showTimerLayout()
        handleTimerAction("View")
    }

    /**
     * Order matters here: the notification timer runs and timerPending is cleared before the
     * single-notification timer, and only then is a visible timer panel collapsed.
     */
    suspend fun finishNotifCleanup() {
        runNotifTimer()
        AdHelper.timerPending = false
        runSingleNotifTimer()
        if (NotchViewHolder.timerVisibility == View.VISIBLE) {
            // timeN takes the elapsed-realtime moment of this collapse.
            timeN = SystemClock.elapsedRealtime()
            // Jumping to the end state first gives the collapse animation a fixed starting point;
            // a null motionLayout skips both the jump and the state read.
            if (NotchViewHolder.motionLayout?.currentState != R.id.end) NotchViewHolder.motionLayout?.jumpToState(
                R.id.end
            )
            // Marking the timer GONE before animating makes a second call skip this whole block.
            NotchViewHolder.timerVisibility = View.GONE
            NotchAnimHelper.startMotionAnimation(
                NotchViewHolder.motionLayout,
                NotchViewHolder.clockLayout,
                NotchViewHolder.progressLayout,
                false,
                MotionAnimEnum.COMPLETED
            )
        }
        restoreRelSmallNotif()
    }

    suspend fun showFindDirectionOnly() = showFindDirectionLayout()

    /**
     * The busy flag is released before any timer runs, and the secondary layout collapses last.
     */
    suspend fun finishSecondaryCleanup() {
        AnimationState.setBusy(false)
        if (NotchViewHolder.pendingClearFlag == View.VISIBLE) {
            runNotifTimer()
            AdHelper.timerPending = false
        }
        runSingleNotifTimer()
        collapseSecondaryLayout()
    }

    suspend fun runSingleNotifAfterReset() {
        AnimationState.resetState()
        if (NotchViewHolder.pendingClearFlag == View.VISIBLE) {
            runNotifTimer()
            AdHelper.timerPending = false
        }
        // The notification-timer step above still runs even when this early return skips the
        // single-notification timer.
        if (NotchViewHolder.notifLayoutFlag != View.VISIBLE) return
        runSingleNotifTimer()
    }

    suspend fun clearNotifAndRestore() {
        if (NotchViewHolder.pendingClearFlag == View.VISIBLE) {
            // This path clears through showNotifLayout("clear") rather than runNotifTimer.
            showNotifLayout("clear")
            AdHelper.timerPending = false
        }
        if (NotchViewHolder.notifLayoutFlag == View.VISIBLE) {
            runSingleNotifTimer()
        }
        restoreRelSmallNotif()
    }

    suspend fun resetAnimationState() = AnimationState.resetState()

    /** Close of the welcome card: it collapses the same way its customize button folds it. */
    suspend fun closeWelcome() {
        // Because welcomeVisibility becomes GONE below, repeated close calls return here and do
        // nothing.
        if (NotchViewHolder.welcomeVisibility != View.VISIBLE) return
        NotchLayoutAnimator.lastWelcomeClickTime = SystemClock.elapsedRealtime()
        if (NotchViewHolder.welcomeMotionLayout?.currentState != R.id.end) {
            NotchViewHolder.welcomeMotionLayout?.jumpToState(R.id.end)
        }
        NotchViewHolder.welcomeVisibility = View.GONE
        MotionAnimHelper.animate(
            NotchViewHolder.welcomeMotionLayout,
            NotchViewHolder.welcomeContent,
            NotchViewHolder.welcomeRoot,
            false,
            MotionAnimEnum.COMPLETED,
            null
        )
    }

    suspend fun waitAndClearCallState() {
        // View.VISIBLE is 0, so this returns unless the notification flag is VISIBLE and
        // AnimationState is inactive; otherwise it runs the single timer and clears state one
        // second later.
        if (NotchViewHolder.notifLayoutFlag != 0 || AnimationState.isActive) return
        runSingleNotifTimer()
        delay(1000L)
        AnimationState.clearState()
    }

    suspend fun showScreenRecordingOnly() = showScreenRecordingLayout()

    suspend fun showTelyCallWaveCleanup() {
        // A visible callWave means the wave is already shown, so the call layout is not rebuilt.
        if (NotchViewHolder.callWave?.visibility == View.VISIBLE) return
        AudioManagerHolder.callWaveEnabled = true
        NotchViewHolder.callWave?.visibility = View.VISIBLE
        NotchViewHolder.telybackgroundVisibility = View.GONE
        NotchAnimator.showTelyCutCall()
        showTelyBigCallLayout()
    }

    suspend fun cleanupOtherCallWave() {
        // Same guard as the tely variant, keyed on countdownImg and hiding the big clock instead
        // of the tely background.
        if (NotchViewHolder.countdownImg?.visibility == View.VISIBLE) return
        AudioManagerHolder.callWaveEnabled = true
        NotchViewHolder.countdownImg?.visibility = View.VISIBLE
        NotchViewHolder.bigclockVisibility = View.GONE
        NotchAnimator.showCutCall()
        showBigCallLayout()
    }

    suspend fun clearNotifTimerAudio() {
        runNotifTimer()
        AdHelper.timerPending = false
    }

    suspend fun runSingleNotifOnly() = runSingleNotifTimer()

    /**
     * The music layout is shown first; the icon load runs in a fresh IO scope not tied to the
     * caller, so cancelling the caller does not cancel it.
     */
    suspend fun launchMediaIcon() {
        showMusicLayout(null)
        // Loads the media icon on the IO dispatcher without waiting for it.
        CoroutineScope(Dispatchers.IO).launch { loadMediaIconSuspend(true) }
    }

    suspend fun showExpiryOnly() = showExpiryLayout()

    suspend fun showAlarmOnly() = showAlarmLayout()

    suspend fun showStopWatchOnly() = showStopWatchLayout()

    suspend fun showTimerOnly() = showTimerLayout()

    /**
     * Steps run in the listed order; an exception from any step skips every later step and is
     * swallowed, so no error reaches the caller.
     */
    suspend fun resetAllNotchState() {
        try {
            NotchStateManager.hideBack2SmallRoundNotif()
            NotchStateManager.hideBack3SmallRoundMusic()
            checkMapLayout()
            hideSmallNotifLayout()
            checkAlarmLayout()
            checkStopWatchLayout()
            checkTimerLayout()
            checkTorchLayout()
            checkScreenRecordLayout()
            hideRoundNotif()
            checkTorchHide()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Keeps only the low six bits, giving 0..63: 100 is 64 + 36, so it returns 36, and -1 returns
     * 63.
     */
    fun maskLabel(label: Int): Int =
        label and 63


    suspend fun updateScreenLockOnly() = updateScreenLock()

    suspend fun checkTorchLayoutOnly() = checkTorchLayout()



    /**
     * The stored visibility field and the view are updated together so later checks of the field
     * match what is on screen.
     */
    private fun restoreRelSmallNotif() {
        if (MyAccesibilityService.relSmallNotifLayout_visibility == View.VISIBLE) {
            MyAccesibilityService.relSmallNotifLayout?.visibility = View.GONE
            MyAccesibilityService.relSmallNotifLayout_visibility = View.GONE
            NotchLayoutHolder.notifLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * The operator lets callers write NotificationCleanupTask() to start the notification service
     * with MyAccesibilityService.
     */
    suspend operator fun invoke() =
        ServiceHelper.startNotifService(MyAccesibilityService)
}
