/*
 * Turns taps on notch views into actions chosen by the integer code fixed at construction:
 * launching the first five shortcut apps from NotifList.appItems, opening settings screens,
 * locking the screen, taking a screenshot, stepping media volume, and driving call, stopwatch,
 * alarm and notification controls. Every branch except the default logs an AdConfig event first,
 * then mostly works on shared singletons such as MyAccesibilityService.touchView, NotchViewHolder,
 * NotchController, NotchFlags and AudioHolder rather than on the tapped view. Many branches hide
 * the touch overlay and, when notchMode is 0, collapse the secondary layout afterwards. Suspending
 * work runs in fresh CoroutineScope instances, mostly on the main dispatcher, and many branches
 * catch and ignore exceptions.
 */
package app.notch

import config.AdConfig
import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.telecom.TelecomManager
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.activity.BaseActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.QuickSettingsActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One listener serves one button: action picks its behaviour for the listener's lifetime, and
 * context is used for analytics, activity launches and permission or system-service lookups.
 */
class ViewClickListener(
    val context: Context,
    val action: Int
) : View.OnClickListener {

    /**
     * Codes not matched by any branch fall through to the debounced default branch at the end.
     */
    override fun onClick(view: View) {
        when (action) {

            // Codes 12, 13, 0, 1 and 2 launch the apps at indices 0 to 4 of NotifList.appItems;
            // for example, code 1 needs at least four items and opens items[3].
            12 -> try {
                AdConfig.logEvent(context,"Notch_quick","1st_App_Press")
                val items = NotifList.appItems
                // The first item and its packageName must both be non-null; otherwise the tap does
                // nothing, not even hiding the overlay.
                if (!items.isNullOrEmpty() && NotifList.appItems?.get(0) != null && NotifList.appItems?.get(0)?.packageName!=null){
                    // This inner try lets a failed launch still fall through to hiding the overlay
                    // and collapsing below.
                    try {
                        val packageName = NotifList.appItems?.get(0)?.packageName
                        val intent = packageName?.let {
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher activity; then nothing starts, but the overlay is still
                            // hidden.
                            context.packageManager?.getLaunchIntentForPackage(it)
                        }
                        if (intent != null) {
                            context.startActivity(intent)
                        }
                    } catch (e: Exception) {
                    }

                    // Hide the touch overlay and collapse the notch
                    MyAccesibilityService.touchView?.visibility = View.GONE
                    // The collapse happens only in notchMode 0; in other modes the layout stays as
                    // it is once the overlay is hidden.
                    if (NotchViewHolder.notchMode == 0) {
                        NotchLayoutAnimator.collapseSecondaryLayout()
                    }
                }
            } catch (e: Exception) {
            }

            13 -> try {
                AdConfig.logEvent(context,"Notch_quick","2nd_App_Press")
                val items = NotifList.appItems
                // The size check comes before indexing, so with a single item items[1] is never
                // read and the tap has no effect.
                if (!items.isNullOrEmpty() && items.size >= 2 && items[1] != null && items[1]?.packageName != null) {
                    val packageName = items[1]?.packageName
                    val intent = packageName?.let {
                        context.packageManager?.getLaunchIntentForPackage(it)
                    }
                    if (intent != null) {
                        // This branch has no inner try, so an exception from startActivity goes to
                        // the outer catch and skips the overlay and collapse steps.
                        context.startActivity(intent)
                    }
                    MyAccesibilityService.touchView?.visibility = View.GONE
                    if (NotchViewHolder.notchMode == 0) {
                        NotchLayoutAnimator.collapseSecondaryLayout()
                    }
                }
            } catch (e: Exception) {
            }

            0 -> try {
                AdConfig.logEvent(context,"Notch_quick","3rd_App_Press")
                val items = NotifList.appItems
                // Third slot: a list shorter than three leaves the tap without effect.
                if (!items.isNullOrEmpty() && items.size >= 3 && items[2] != null && items[2]?.packageName != null) {
                    try {
                        val packageName = items[2]?.packageName
                        val intent = packageName?.let {
                            context.packageManager?.getLaunchIntentForPackage(it)
                        }
                        if (intent != null) {
                            context.startActivity(intent)
                        }
                    } catch (e: Exception) {
                    }
                    MyAccesibilityService.touchView?.visibility = View.GONE
                    if (NotchViewHolder.notchMode == 0) {
                        NotchLayoutAnimator.collapseSecondaryLayout()
                    }
                }
            } catch (e: Exception) {
            }

            1 -> try {
                AdConfig.logEvent(context,"Notch_quick","4th_App_Press")
                val items = NotifList.appItems
                // Fourth slot: as in code 13, a launch exception skips hiding the overlay.
                if (!items.isNullOrEmpty() && items.size >= 4 && items[3] != null && items[3]?.packageName != null) {
                    val packageName = items[3]?.packageName
                    val intent = packageName?.let {
                        context.packageManager?.getLaunchIntentForPackage(it)
                    }
                    if (intent != null) {
                        context.startActivity(intent)
                    }
                    MyAccesibilityService.touchView?.visibility = View.GONE
                    if (NotchViewHolder.notchMode == 0) {
                        NotchLayoutAnimator.collapseSecondaryLayout()
                    }
                }
            } catch (e: Exception) {
            }

            2 -> try {
                AdConfig.logEvent(context,"Notch_quick","5th_App_Press")
                val items = NotifList.appItems
                // Fifth slot: with only four items, items[4] is never touched and nothing happens.
                if (!items.isNullOrEmpty() && items.size >= 5 && items[4] != null && items[4]?.packageName != null) {
                    val packageName = items[4]?.packageName
                    val intent = packageName?.let {
                        context.packageManager?.getLaunchIntentForPackage(it)
                    }
                    if (intent != null) {
                        context.startActivity(intent)
                    }
                    MyAccesibilityService.touchView?.visibility = View.GONE
                    if (NotchViewHolder.notchMode == 0) {
                        NotchLayoutAnimator.collapseSecondaryLayout()
                    }
                }
            } catch (e: Exception) {
            }

            // Opens the quick-controls editor; the overlay is hidden first and the collapse runs
            // regardless of notchMode, unlike the app-slot branches.
            9 -> {
                MyAccesibilityService.touchView?.visibility = View.GONE
                d_2.O(context)
                AdConfig.logEvent(context,"Notch_quick","EditQuickControls")
                try {
                    // Reset to 0 before each in-app screen launch, as in codes 10 and 5.
                    BaseActivity.lastRemoteCallTime = 0L
                    val intent = Intent(context, QuickSettingsActivity::class.java)
                    // startActivities on TaskStackBuilder adds new-task flags to the first intent,
                    // so the editor can start from a non-activity context.
                    TaskStackBuilder.create(context).apply {
                        addNextIntent(intent)
                        startActivities()
                    }
                } catch (e: Exception) {
                }
                NotchLayoutAnimator.collapseSecondaryLayout()
            }

            // Same flow as code 9 for the app-shortcut editor, except that the overlay is hidden
            // after the launch and the collapse depends on notchMode.
            10 -> {
                d_2.O(context)
                AdConfig.logEvent(context,"Notch_quick","EditAppShortcuts")
                try {
                    BaseActivity.lastRemoteCallTime = 0L
                    val intent = Intent(context, AppShortcutActivity::class.java)
                    TaskStackBuilder.create(context).apply {
                        addNextIntent(intent)
                        startActivities()
                    }
                } catch (e: Exception) {
                }
                MyAccesibilityService.touchView?.visibility = View.GONE
                if (NotchViewHolder.notchMode == 0) {
                    NotchLayoutAnimator.collapseSecondaryLayout()
                }
            }

            3 -> {
                d_2.O(context)
                AdConfig.logEvent(context, "Notch_quick", "PowerButtonPress")
                try {
                    // instance may be null; then the screen does not lock, but the overlay still
                    // hides and the notch collapses.
                    MyAccesibilityService.instance?.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)
                    MyAccesibilityService.touchView?.visibility = View.GONE
                    if (NotchViewHolder.notchMode == 0) {
                        NotchLayoutAnimator.collapseSecondaryLayout()
                    }
                } catch (e: Exception) {
                }
            }

            // The notch state and UI are cleared first: busy flag off, action time stamped, touch
            // suppression off, all NotchAnimator3 groups and the overlay hidden.
            4 -> {
                d_2.O(context)
                AdConfig.logEvent(context, "Notch_quick", "Screenshot_Press")
                try {
                    NotchController.isBusy = false
                    NotchController.lastActionTime = SystemClock.elapsedRealtime()
                    NotchFlags.suppressTouch = false


                    NotchAnimator3.hideExpandedGroup()
                    NotchAnimator3.hideAnimation()
                    NotchAnimator3.hideCollapsedGroup()

                    MyAccesibilityService.touchView?.visibility = View.GONE
                } catch (e: Exception) {
                }
                // This launch sits outside the try, so the screenshot coroutine starts even if
                // hiding the UI threw.
                CoroutineScope(Dispatchers.Main).launch {
                    TakeScreenshotLambda().invoke(this)
                }
            }

            5 -> {
                AdConfig.logEvent(context,"Notch_quick","SettingButtonPress")
                try {
                    BaseActivity.lastRemoteCallTime = 0L
                    // NEW_TASK allows a start from a service context, and CLEAR_TOP with
                    // SINGLE_TOP reuses a MainActivity already in the task instead of stacking
                    // another copy.
                    val intent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP.or(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                            )
                        )
                    }
                    context.startActivity(intent)
                    MyAccesibilityService.touchView?.visibility = View.GONE
                    if (NotchViewHolder.notchMode == 0) {
                        NotchLayoutAnimator.collapseSecondaryLayout()
                    }
                } catch (e: Exception) {
                }
            }

            // AudioManager is fetched lazily and cached in AudioHolder; if the service context is
            // null, nothing is cached and the tap is silently ignored.
            6 -> {
                AdConfig.logEvent(context,"Notch_quick","VolumeDown")
                try {
                    if (AudioHolder.audioManager == null) {
                        val audioService = MyAccesibilityService.context?.getSystemService(Context.AUDIO_SERVICE)
                        AudioHolder.audioManager = audioService as? AudioManager
                    }
                    val audioManager = AudioHolder.audioManager
                    if (audioManager != null) {
                        NotifList.lastUpdateTime = SystemClock.elapsedRealtime()
                        // Flags 0 adjusts the stream by one step without showing the system volume
                        // panel or playing a sound.
                        audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            0
                        )
                        // The bar takes the stream volume read back after the adjustment, so
                        // clamping shows: at volume 0, a down press leaves both at 0.
                        NotchViewHolder.volumeProgressBar?.progress =
                            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    }
                } catch (e: Exception) {
                }
            }

            // Mirror of code 6 with ADJUST_RAISE; at the stream maximum, the volume and the bar
            // stay unchanged.
            7 -> {
                AdConfig.logEvent(context,"Notch_quick","VolumeUp")
                try {
                    if (AudioHolder.audioManager == null) {
                        val audioService = MyAccesibilityService.context?.getSystemService(Context.AUDIO_SERVICE)
                        AudioHolder.audioManager = audioService as? AudioManager
                    }
                    val audioManager = AudioHolder.audioManager
                    if (audioManager != null) {
                        NotifList.lastUpdateTime = SystemClock.elapsedRealtime()
                        audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            0
                        )
                        NotchViewHolder.volumeProgressBar?.progress =
                            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    }

                } catch (e: Exception) {
                }
            }

            8 -> {
                AdConfig.logEvent(context,"Notch_quick","NotificationTap")
                // Notification handling runs on the main dispatcher; this branch does not touch
                // the overlay itself.
                CoroutineScope(Dispatchers.Main).launch {
                    NotchViewHolder.handleNotificationClick(context)
                }
            }

            11 -> {
                AdConfig.logEvent(context,"Notch","StopwatchBigPress")
                // The busy flag is cleared before the stopwatch view refresh is launched.
                NotchController.isBusy = false
                CoroutineScope(Dispatchers.Main).launch {
                    NotificationCleanupTask.refreshStopwatchView()
                }
            }

            14 -> {
                AdConfig.logEvent(context,"Notch","CallReceive")
                // Marks the call as received before setCallState switches the call state on.
                AudioHolder.callReceived = true
                AudioHolder.setCallState(context, true)
            }

            15 -> {
                AdConfig.logEvent(context,"Notch","CallDirectCut")
                // The call start time is stamped with elapsedRealtime just before the state is
                // switched off.
                AudioHolder.callStartTime = SystemClock.elapsedRealtime()
                AudioHolder.setCallState(context, false)
            }

            16 -> {
                NotchController.isBusy = false
                NotchController.lastActionTime = SystemClock.elapsedRealtime()

                AdConfig.logEvent(context,"Notch","IncomingCallLayoutPress")
                // With no active call, the call layout is shown and callExtraView flashes; during
                // an active call, the system in-call screen opens instead, only if
                // ANSWER_PHONE_CALLS is granted.
                if (!AudioHolder.callActive) {
                    CoroutineScope(Dispatchers.Main).launch {
                        NotchAnimator.showCall()
                    }
                    NotchController.handleCallPress()
                    NotchViewHolder.callExtraView?.visibility = View.VISIBLE
                    // The hide is posted to the main looper for 1000 ms later; each tap posts its
                    // own hide, so rapid taps queue several.
                    Handler(Looper.getMainLooper()).postDelayed({
                        NotchViewHolder.callExtraView?.visibility = View.GONE
                    }, 1000)
                } else {
                    try {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                            val telecomManager =
                                context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                            // The true argument asks the in-call screen to open with the dialpad
                            // showing.
                            telecomManager.showInCallScreen(true)
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            // Pause hides the lap button and shows reset; code 22 reverses this swap on resume.
            17 -> {
                d_2.O(context)
                AdConfig.logEvent(context,"Notch","StopwatchBigPause")
                NotchViewHolder.handleStopwatchAction("Pause")
                NotchViewHolder.lapButton?.visibility = View.GONE
                NotchViewHolder.resetStopWatchButton?.visibility = View.VISIBLE
            }

            20 -> {
                AdConfig.logEvent(context,"Notch","AlarmBigPress")
                NotchViewHolder.handleAlarmAction("View")
            }

            21 -> {
                AdConfig.logEvent(context,"Notch","StopwatchBigLap")
                d_2.O(context)
                NotchViewHolder.handleStopwatchAction("Lap")
            }

            22 -> {
                d_2.O(context)
                AdConfig.logEvent(context,"Notch","StopwatchBigResume")
                NotchViewHolder.handleStopwatchAction("Resume")
                NotchViewHolder.lapButton?.visibility = View.VISIBLE
                NotchViewHolder.resetStopWatchButton?.visibility = View.GONE
            }

            // The reset runs in a main-dispatcher coroutine, so it happens after onClick returns.
            23 -> {
                d_2.O(context)
                AdConfig.logEvent(context,"Notch","StopwatchBigReset")
                CoroutineScope(Dispatchers.Main).launch {
                    NotificationCleanupTask.resetStopwatch()
                }
            }

            // Snooze flashes alarmExtraView for 1000 ms, then, on main, snoozes before showing the
            // alarm layout.
            19 -> {
                AdConfig.logEvent(context,"Notch","AlarmSnoozeButton")
                NotchController.isBusy = false
                NotchViewHolder.alarmExtraView?.visibility = View.VISIBLE
                Handler(Looper.getMainLooper()).postDelayed({
                    NotchViewHolder.alarmExtraView?.visibility = View.GONE
                }, 1000)
                CoroutineScope(Dispatchers.Main).launch {
                    NotchViewHolder.handleAlarmAction("Snooze")
                    NotchLayoutAnimator.showAlarmLayout()
                }
            }

            // Dismiss also flashes alarmExtraView for 1000 ms, and rebuilds the notch views when
            // that view is hidden.
            18 -> {
                AdConfig.logEvent(context,"Notch","AlarmDismissButton")
                NotchController.isBusy = false
                NotchViewHolder.alarmExtraView?.visibility = View.VISIBLE
                Handler(Looper.getMainLooper()).postDelayed({
                    NotchViewHolder.alarmExtraView?.visibility = View.GONE
                    NotchViewHolder.recreateViews()
                }, 1000)
                CoroutineScope(Dispatchers.Main).launch {
                    NotchLayoutAnimator.showAlarmLayout()
                }
                // There are three routes: if the challenge flag is set, each clickable captured
                // node is clicked; for that one package, the alarm is opened with View; otherwise
                // Dismiss is sent.
                if (NotchController.alarmChallengeActive) {
                    // Click the captured alarm app buttons directly
                    if (!NotifHelper.snoozeButtons.isNullOrEmpty()) {
                        NotifHelper.snoozeButtons?.forEach {
                            if (it.isClickable) {
                                it.performAction(AccessibilityNodeInfo.ACTION_CLICK)
                            }
                        }
                    }
                } else if (NotchController.currentPackageName == "com.garageapp.alarmchallenges") {
                    NotchViewHolder.handleAlarmAction("View")
                } else {
                    NotchViewHolder.handleAlarmAction("Dismiss")
                }
                // Cleared after every dismiss, so a later dismiss clicks nothing until new nodes
                // are captured.
                NotifHelper.snoozeButtons = null
            }

            24 -> {
                AdConfig.logEvent(context,"Notch","ClearAllSingleView")
                // This time is wall-clock milliseconds, unlike the elapsedRealtime stamps used
                // elsewhere.
                PendingClickHolder.lastClickTime = System.currentTimeMillis()
                d_2.O(MyAccesibilityService.context)
                NotchController.isBusy = false
                // Clearing all notifications runs on the IO dispatcher rather than main.
                CoroutineScope(Dispatchers.IO).launch {
                    NotificationDismissAll()
                }
            }

            25 -> {
                // The close time is stamped before the single-notification timer is launched on
                // main.
                NotchFlags.lastNotifCloseTime = System.currentTimeMillis()
                AdConfig.logEvent(context,"Notch","NotifCloseButtonSingle")
                d_2.O(context)
                NotchController.isBusy = false
                CoroutineScope(Dispatchers.Main).launch {
                    NotchLayoutAnimator.runSingleNotifTimer()
                }
            }

            else ->  {

                val currentTime = SystemClock.elapsedRealtime()

                // Ignore repeated taps within 600 ms
                if (currentTime - NotchFlags.lastDefaultTapTime < 600) return
                NotchFlags.lastDefaultTapTime = SystemClock.elapsedRealtime()

                // Any pending result is dropped before the notification icons are refreshed.
                NotchFlags.pendingResult = null

                d_2.O(context)


                CoroutineScope(Dispatchers.Main).launch {
                    notificationIconUpdate(context)
                }
                return
            }
        }
    }


}
