/*
 * Bundles call, notch and notification steps as cases of one sealed type, each with a suspend
 * run() that must be called from a coroutine. Apart from the two colour cases, which carry one
 * Int, the cases hold no state of their own. Instead they read and write the shared mutable fields
 * of holder objects and of the accessibility service. Visibility is tracked both on the views and
 * in integer mirror fields, where 0 means visible and 8 means gone, and several checks here read
 * only the mirror. Call timers count seconds in AudioHolder fields and push formatted text toward
 * the views.
 */
package tasks

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import app.call.notification.CallNotificationMonitor
import color.ColorEvaluator
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallStatusEnum
import com.zentenix.notchscreenview.service.MyAccesibilityService
import ads.IslandCoroutine
import app.dispatch2.DispatchRunnable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import notch.AudioHolder
import app.notch.MediaHolder
import app.notch.NotchAnimator
import app.notch.NotchBatteryController
import app.notch.NotchController
import app.notch.NotchFlags
import app.notch.NotchLayoutAnimator
import app.notch.NotchLayoutHolder
import app.notch.NotchStateManager
import app.notch.NotchViewHolder
import app.notch.NotifHelper
import notch.OutgoingCallState
import app.notch.progressUpdateCoroutine
import notch.StorageUtils

/**
 * Sealed root, so a `when` over a CallEntryItem must handle every case listed here; each case's
 * run() is a suspend function even where its body does not suspend.
 */
sealed class CallEntryItem {

    data object IsPositiveCount : CallEntryItem() {
        /**
         * Strictly greater than zero, so 0 and any negative count give false and 1 gives true.
         */
        suspend fun run(count: Int): Boolean = count > 0
    }

    data object IncomingCallSyncFlow : CallEntryItem() {
        suspend fun run() {
            // The sync runs only while the recorded status is not ACTIVE; a null monitor job or
            // notifier turns the matching call into a no-op.
            if (CallNotificationMonitor.recordedCallStatus != VoIPCallStatusEnum.ACTIVE) {
                CallNotificationMonitor.monitorJob?.cancel()
                CallNotificationMonitor.incomingCallNotifier?.syncAccount()
            }
        }
    }

    data object EndCallLevel0 : CallEntryItem() {
        suspend fun run() {
            // The animating flag is raised before any view changes, and the same happens in the
            // next two levels.
            AudioHolder.isAnimating = true
            NotchViewHolder.collapsedView?.visibility = View.GONE
            NotchViewHolder.expandedView?.visibility = View.VISIBLE
            // Keeps the integer mirror in step with the view just made visible, because other
            // checks read the mirror and not the view.
            NotchViewHolder.expandedViewVisibility = 0
            NotchAnimator.animateExpand()
        }
    }

    data object EndCallLevel1 : CallEntryItem() {
        suspend fun run() {
            AudioHolder.isAnimating = true
            NotchViewHolder.collapsedView?.visibility = View.VISIBLE
            // Only the mirror field is set to gone here; the expanded view's own visibility is not
            // touched in this step.
            NotchViewHolder.expandedViewVisibility = View.GONE
            NotchAnimator.animateCollapse()
            NotchLayoutAnimator.collapseMainLayout()
        }
    }

    data object EndCallLevel2 : CallEntryItem() {
        suspend fun run() {
            AudioHolder.isAnimating = true
            NotchViewHolder.collapsedAltView?.visibility = View.GONE
            NotchViewHolder.expandedAltView?.visibility = View.VISIBLE
            NotchViewHolder.expandedAltViewVisibility = 0
            NotchAnimator.animateExpandAlt()
        }
    }

    data object EndCallLevel3 : CallEntryItem() {
        suspend fun run() {
            NotchAnimator.animateRestore()
            NotchLayoutAnimator.showMusicLayout(null)
        }
    }

    data object EndCallLevel4 : CallEntryItem() {
        suspend fun run() {
            NotchLayoutAnimator.showNotifLayout()
        }
    }

    data object EndCallLevel5 : CallEntryItem() {
        suspend fun run() {
            try {
                // The alarm layout is re-shown only when its mirror reads 0; if that throws, the
                // method returns, so the popup cleanup and setShowing(false) below are skipped.
                if (NotchViewHolder.alarmLayoutVisibility == 0) {
                    NotchLayoutAnimator.showAlarmLayout()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            try {
                // The popup, its mirror and its background are hidden together when the mirror
                // reads 0; setShowing(false) runs whether or not the popup was visible.
                if (NotchViewHolder.popupLayoutVisibility == 0) {
                    NotchViewHolder.popupLayout?.visibility = View.GONE
                    NotchViewHolder.popupLayoutVisibility = View.GONE
                    NotchViewHolder.popupBackground?.visibility = View.GONE
                }
                NotchController.setShowing(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    data object EndCallLevel6 : CallEntryItem() {
        suspend fun run() {
            // The loop has no exit of its own and ends only when the coroutine is cancelled, which
            // delay() honours between ticks.
            while (true) {
                AudioHolder.callSeconds++
                val c = AudioHolder.callSeconds
                // Splits the running total into parts, for example 3725 s gives hrs 1, min 2, sec
                // 5 and the text " 01:02:05", while 125 s gives " 02:05"; both start with a space.
                val hrs = c / 3600
                val min = c % 3600 / 60
                val sec = c % 60

                val time = if (hrs > 0) {
                    String.format(" %02d:%02d:%02d", hrs, min, sec)
                } else {
                    String.format(" %02d:%02d", min, sec)
                }
                // The text is handed to the main looper so the runnable runs on the UI thread; a
                // new Handler is built on every tick.
                val internalHandler = Handler(Looper.getMainLooper())
                internalHandler.post(DispatchRunnable(time, 23))
                delay(1000L)
            }
        }
    }

    data object OutgoingCallRunner : CallEntryItem() {
        suspend fun run() {
            OutgoingCallState.isStarting = false
            // Three timer steps, each one preceded by its own background task
            for (step in 7..9) {
                // Returns as soon as the running flag is cleared, which also skips
                // scheduleNextTick at the end.
                if (!OutgoingCallState.isRunning) return

                // Suspends until the background block for this step finishes on the IO dispatcher,
                // so the second is counted only after it.
                withContext(Dispatchers.IO, IslandCoroutine(2, null, step))
                AudioHolder.outgoingCallSeconds++
                val t = com.bumptech.glide.c_2.n(AudioHolder.outgoingCallSeconds * 1000)
                NotchViewHolder.durationText?.text = t
                NotchViewHolder.smallDurationText?.text = t
                NotchViewHolder.expandedDurationText?.text = t
                // Stores the latest outgoing total as the last call length after each pass.
                AudioHolder.lastCallSeconds = AudioHolder.outgoingCallSeconds
            }
            // Reached only when all three passes finish without the running flag being cleared.
            AudioHolder.scheduleNextTick()
        }
    }

    data object StartNotificationPump : CallEntryItem() {
        suspend fun run() {
            NotchStateManager.startUpdates()
        }
    }

    data object StartBatteryPump : CallEntryItem() {
        suspend fun run() {
            NotchBatteryController.update()
        }
    }

    data object RefreshNotificationState : CallEntryItem() {
        suspend fun run() {
            // The order matters here: state is refreshed and everything is hidden before the hide
            // flag is cleared and showing is allowed again.
            NotchStateManager.refresh()
            NotchController.hideAll()
            NotchController.pendingHide = false
            NotchController.canShow = true
            // Falls back to the idle look only when neither the large nor the medium mirror reads
            // 0.
            if (NotchViewHolder.largeLayoutVisibility != 0 && NotchViewHolder.mediumLayoutVisibility != 0) {
                NotchFlags.showIdle()
            }
            NotchController.reset()
            // When the banner mirror reads 0, a follow-up runnable is posted 500 ms later on the
            // main looper; failures to post are swallowed.
            if (NotchViewHolder.bannerVisibility == 0) {
                try {
                    val internalHandler = Handler(Looper.getMainLooper())
                    internalHandler.postDelayed(
                        com.google.firebase.crashlytics.internal.concurrency.c_2(28),
                        500L
                    )
                } catch (e: Exception) {
                }
            }
        }
    }

    data object HandleNotificationDismiss : CallEntryItem() {
        suspend fun run() {
            NotchStateManager.dismissNotification()
        }
    }

    data object ResetSmallNotifState : CallEntryItem() {
        suspend fun run() {
            // The list is cleared and marked closed only if its mirror shows it open, and the
            // detail view is closed only if its own mirror reads 0.
            if (NotchViewHolder.notificationListVisibility == 0) {
                NotchLayoutAnimator.applyNotifAction("clear")
                NotchFlags.isNotifOpen = false
            }
            if (NotchViewHolder.detailLayoutVisibility == 0) {
                NotchLayoutAnimator.closeNotification()
            }
            val relSmallNotifLayout_visibility = MyAccesibilityService.relSmallNotifLayout_visibility
            val relSmallNotifLayout = MyAccesibilityService.relSmallNotifLayout
            val relNotifLayout = NotchLayoutHolder.relNotifLayout
            // Swaps the small notification layout for the full one: the small view is hidden, its
            // mirror is set to 8, and relNotifLayout is shown.
            if (relSmallNotifLayout_visibility == 0) {
                relSmallNotifLayout?.visibility = View.GONE
                MyAccesibilityService.relSmallNotifLayout_visibility = 8
                relNotifLayout?.visibility = View.VISIBLE
            }
        }
    }

    data object HideExtraViews : CallEntryItem() {
        suspend fun run() {
            if (NotchViewHolder.notificationListVisibility == 0) {
                NotchLayoutAnimator.applyNotifAction("clear")
                NotchFlags.isNotifOpen = false
            }
            if (NotchViewHolder.detailLayoutVisibility == 0) {
                NotchLayoutAnimator.closeNotification()
            }
            val relSmallNotifLayout_visibility = MyAccesibilityService.relSmallNotifLayout_visibility
            val relSmallNotifLayout = MyAccesibilityService.relSmallNotifLayout
            val relNotifLayout = NotchLayoutHolder.relNotifLayout
            if (relSmallNotifLayout_visibility == 0) {
                relSmallNotifLayout?.visibility = View.GONE
                MyAccesibilityService.relSmallNotifLayout_visibility = 8
                relNotifLayout?.visibility = View.VISIBLE
            }
        }
    }

    data class ColorIsGray(val color: Int) : CallEntryItem() {
        suspend fun run(): Int {
            // The fraction passed to the evaluator is 1 - 0.55 = 0.45, with the given colour and
            // Color.GRAY as the two ends.
            val alpha = 1 - 0.55f
            return ColorEvaluator.evaluate(alpha, color, Color.GRAY)
        }
    }

    data class ColorIsLayout(val color: Int) : CallEntryItem() {
        suspend fun run(): Int {
            val alpha = 1 - 0.55f
            return ColorEvaluator.evaluate(alpha, color, Color.GRAY)
        }
    }

    data object IsMusicPlayingFlow : CallEntryItem() {
        suspend fun run(): Boolean {
            return try {
                // Any missing manager, missing audio manager, inactive music or exception gives
                // false.
                val manager = MediaHolder.mediaManager ?: return false
                val audioManager = manager.audioManager ?: return false
                if (!audioManager.isMusicActive) return false

                // Re-reads the holder, so a manager cleared since the check above also gives
                // false.
                MediaHolder.mediaManager?.checkMedia() ?: false
            } catch (e: Exception) {
                false
            }
        }
    }

    data object UpdateMediaTimers : CallEntryItem() {
        suspend fun run() {
            try {
                // Takes a snapshot with defaults of 0 for the times and empty text for the title
                // and artist; a null package becomes the text "null" through toString().
                val internalTotalDuration = MediaHolder.mediaManager?.progressFull ?: 0L
                val internalDuration = MediaHolder.mediaManager?.currentPosition ?: 0L
                val internalTitle = MediaHolder.mediaManager?.title ?: ""
                val internalArtist = MediaHolder.mediaManager?.description ?: ""
                val internalPackage = MediaHolder.mediaManager?.mediaPkg

                // The update runs on the main dispatcher, and any exception from the reads or the
                // update is swallowed.
                withContext(Dispatchers.Main) {
                    progressUpdateCoroutine(
                        internalTotalDuration,
                        internalDuration,
                        internalTitle,
                        internalPackage.toString(),
                        internalArtist
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    data object BootstrapPumps : CallEntryItem() {
        suspend fun run() {
            NotchLayoutAnimator.closeAll()
            NotchStateManager.resumeUpdates()
        }
    }

    data object FallbackNotifActions : CallEntryItem() {
        suspend fun run() {
            NotchLayoutAnimator.closeAll()
            try {
                // With node actions on, every clickable node in the stored snooze list gets an
                // accessibility click. Otherwise a notification action is clicked by its label:
                // "View" for one specific package and "Snooze" for all others.
                if (NotchController.useNodeActions) {
                    if (NotifHelper.snoozeButtons != null && NotifHelper.snoozeButtons?.isEmpty() == false) {
                        val internalList = NotifHelper.snoozeButtons
                        if (internalList != null) {
                            for (internalData in internalList) {
                                if (internalData.isClickable) {
                                    internalData.performAction(AccessibilityNodeInfo.ACTION_CLICK)
                                }
                            }
                        }
                    }
                } else {
                    if (NotchController.currentPackage == "com.garageapp.alarmchallenges") {
                        NotchViewHolder.clickNotificationAction("View")
                    } else {
                        NotchViewHolder.clickNotificationAction("Snooze")
                    }
                }
            } catch (e: Exception) {
            }
            // Runs after either branch, even when an exception was swallowed, so a list of nodes
            // is never clicked twice.
            NotifHelper.snoozeButtons = null
        }
    }

    data object CleanUpAfterBack : CallEntryItem() {
        suspend fun run() {
            NotchLayoutAnimator.closeExpanded()
            NotchFlags.isNotifOpen = false
            NotchLayoutAnimator.closeNotification()
            // The action layout is hidden only when it exists and is actually visible.
            if (NotchViewHolder.actionLayout != null && NotchViewHolder.actionLayout?.visibility == View.VISIBLE) {
                NotchLayoutAnimator.hideActionLayout()
            }
            val relSmallNotifLayout_visibility = MyAccesibilityService.relSmallNotifLayout_visibility
            val relSmallNotifLayout = MyAccesibilityService.relSmallNotifLayout
            val relNotifLayout = NotchLayoutHolder.relNotifLayout
            if (relSmallNotifLayout_visibility == 0) {
                relSmallNotifLayout?.visibility = View.GONE
                MyAccesibilityService.relSmallNotifLayout_visibility = 8
                relNotifLayout?.visibility = View.VISIBLE
            }
        }
    }

    data object CategoryPrimaryAction : CallEntryItem() {
        suspend fun run() {
            NotchLayoutAnimator.hideCurrentLayout()
            NotchController.setShowing(false)
        }
    }

    data object TryBringAppToFront : CallEntryItem() {
        suspend fun run() {
            NotchStateManager.refresh()
            NotchController.hideAll()
        }
    }

    data object CloseNotificationIfOpen : CallEntryItem() {
        suspend fun run() {
            // Checks the real views rather than the mirrors; a null layout counts as not visible.
            if (NotchViewHolder.largeLayout?.visibility != View.VISIBLE &&
                NotchViewHolder.mediumLayout?.visibility != View.VISIBLE
            ) {
                NotchFlags.showIdle()
            }
            // Removes a pending delayed runnable from the storage handler before the layout is
            // hidden, so it does not fire afterwards.
            if (StorageUtils.pendingRunnable != null) {
                StorageUtils.handler?.removeCallbacks(StorageUtils.pendingRunnable!!)
            }
            NotchLayoutAnimator.hideCurrentLayout()
            NotchController.reset()
        }
    }

    data object RunAutomationFlow : CallEntryItem() {
        suspend fun run() {
            NotchStateManager.runPending()
        }
    }

    data object HandleDialUp : CallEntryItem() {
        suspend fun run() {
            NotchLayoutAnimator.updateLayout(null)
        }
    }

    data object HandleActiveCallUp : CallEntryItem() {
        suspend fun run() {
            NotchLayoutAnimator.hideTimerLayout()
        }
    }

    data object HandleEndCallUp : CallEntryItem() {
        suspend fun run() {
            // Hides the timer only when it is visible, then presses the "stop" action and reports
            // the stop.
            if (NotchViewHolder.timerLayout?.visibility == View.VISIBLE) {
                NotchLayoutAnimator.hideTimerLayout()
            }
            NotchViewHolder.clickActionButton("stop")
            NotchStateManager.onStopped()
        }
    }
}
