package app.notch

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView
import app.keywords.KeywordMatcher
import app.options.ActivityOptionsHelper
import app.text.StringUtils
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService

// Shared notch view references and visibility flags, plus the handlers that
// run alarm, screen recording, stopwatch and timer actions, and small getters
// and helpers that clear or hide the related cards.
object NotchViewHolder {
    /**
     * Every view reference is nullable and starts null, so callers must null-check before use.
     * JvmField and JvmStatic expose these as plain static members to Java callers.
     */
    @JvmField
    var overlayLayout: RelativeLayout? = null
    @JvmField
    var bottomRow: LinearLayout? = null
    @JvmField
    var appIcon: ImageView? = null
    @JvmField
    var divider: View? = null
    @JvmField
    var appNameText: TextView? = null
    @JvmField
    var callEndInnerLayout: RelativeLayout? = null
    @JvmField
    var messageText: TextView? = null
    @JvmField
    var iconOne: ImageView? = null
    @JvmField
    var closeDirection: ImageView? = null
    @JvmField
    var fourthLogoView: ImageView? = null
    @JvmField
    var iconSix: ImageView? = null
    @JvmField
    var callWaveMotion: MotionLayout? = null
    @JvmField
    var batteryIcon: ImageView? = null
    @JvmField
    var iconBadge: ImageView? = null
    @JvmField
    var loadingAnimation: LottieAnimationView? = null
    @JvmField
    var iconPrimary: ImageView? = null
    @JvmField
    var iconSecondary: ImageView? = null
    @JvmField
    var actionRow: LinearLayout? = null
    @JvmField
    var expandedMotionLayout: MotionLayout? = null
    @JvmField
    var bigNotifRoot: RelativeLayout? = null
    @JvmField
    var otherCallLayout: RelativeLayout? = null
    @JvmField
    var hintText: TextView? = null
    @JvmField
    var calendarCard: RelativeLayout? = null
    @JvmField
    var weatherLabel: TextView? = null
    @JvmField
    var clockCard: RelativeLayout? = null
    @JvmField
    var listView: RecyclerView? = null
    @JvmField
    var callWaveVisibleLayout: RelativeLayout? = null
    @JvmField
    var arrowIcon: ImageView? = null
    /**
     * LinkedHashMap keeps entries in insertion order when iterated.
     */
    @JvmField
    val viewMap = LinkedHashMap<Any?, Any?>()
    @JvmField
    var batteryCard: RelativeLayout? = null
    @JvmField
    var appsButton: ImageView? = null

    /**
     * These visibility ints start at 8, which is View.GONE, so each card begins hidden.
     */
    @JvmField
    var timerVisibility: Int = 8
    @JvmField
    var bigWeatherVisibilityFlag: Int = 8

    @JvmField
    var firstTitleView: TextView? = null
    @JvmField
    var pauseStopWatchButton: ImageView? = null
    @JvmField
    var resumeStopWatchButton: ImageView? = null
    @JvmField
    var lapButton: ImageView? = null
    @JvmField
    var resetStopWatchButton: ImageView? = null
    @JvmField
    var animationView: LottieAnimationView? = null
    @JvmField
    var fourthTitleView: TextView? = null
    @JvmField
    var recordingVisibility: Int = 8
    @JvmField
    var pauseTimerButton: ImageView? = null
    @JvmField
    var resumeTimerButton: ImageView? = null
    @JvmField
    var addTimerButton: ImageView? = null
    @JvmField
    var resetTimerButton: ImageView? = null
    @JvmField
    var headerIconView: ImageView? = null
    @JvmField
    var musicVisibility: Int = 8
    @JvmField
    var fifthTitleView: TextView? = null
    @JvmField
    var optionsRow: LinearLayout? = null
    @JvmField
    var extraImageView: ImageView? = null
    @JvmField
    var activeAlertCount: Int = 8
    @JvmField
    var progressCard: RelativeLayout? = null
    @JvmField
    var iconView: ImageView? = null
    @JvmField
    var countdownVisibility: Int = 8
    @JvmField
    var alarmCard: RelativeLayout? = null
    @JvmField
    var weatherVisibility: Int = 8
    @JvmField
    var singleNotifLayout: RelativeLayout? = null

    @JvmStatic
    fun handleAlarmAction(action: String) {
        // Dismiss or snooze runs only when the matching action exists, its title passes the
        // KeywordMatcher check and the requested action matches case-insensitively. With neither
        // action present, or when no branch matches, the alarm's content intent is opened instead.
        if (FloatingNotifService.dismissAction == null && FloatingNotifService.snoozeAction == null) {
            try {
                // On API 34 and up, the content intent is sent with ActivityOptions from
                // ActivityOptionsHelper. If the PendingIntent was cancelled, the creator package's
                // launch activity is started through the accessibility service context as a
                // fallback.
                if (Build.VERSION.SDK_INT >= 34) {
                    val intent = FloatingNotifService.alarmContentOpenIntent
                    if (intent != null) {
                        val opts = ActivityOptions.makeBasic()
                        ActivityOptionsHelper.applyOptions(opts)
                        try {
                            intent.send(opts.toBundle())
                        } catch (e: PendingIntent.CanceledException) {
                            val accContext = MyAccesibilityService.context
                            if (accContext != null) {
                                val pkg = intent.creatorPackage
                                if (pkg != null) {
                                    val launchIntent = accContext.packageManager.getLaunchIntentForPackage(pkg)
                                    if (launchIntent != null) accContext.startActivity(launchIntent)
                                }
                            }
                        }
                    }
                } else if (FloatingNotifService.alarmContentOpenIntent != null) {
                    try {
                        // Below API 34 there is no launch fallback; a cancelled intent is only
                        // logged.
                        FloatingNotifService.alarmContentOpenIntent?.send()
                    } catch (e: PendingIntent.CanceledException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.dismissAction != null && KeywordMatcher.isIgnoredTitle(FloatingNotifService.dismissAction?.title.toString()) && action.equals(
                "Dismiss",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.dismissAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.snoozeAction != null && KeywordMatcher.isSnoozeTitle(FloatingNotifService.snoozeAction?.title.toString()) && action.equals(
                "Snooze",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.snoozeAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
            } catch (e: Exception) {
            }
        } else {
            // Same content-intent fallback as the first branch. It covers a Dismiss or Snooze
            // request whose action or title check failed, and any other action string.
            try {
                if (Build.VERSION.SDK_INT >= 34) {
                    val intent = FloatingNotifService.alarmContentOpenIntent
                    if (intent != null) {
                        val opts = ActivityOptions.makeBasic()
                        ActivityOptionsHelper.applyOptions(opts)
                        try {
                            intent.send(opts.toBundle())
                        } catch (e: PendingIntent.CanceledException) {
                            val accContext = MyAccesibilityService.context
                            if (accContext != null) {
                                val pkg = intent.creatorPackage
                                if (pkg != null) {
                                    val launchIntent = accContext.packageManager.getLaunchIntentForPackage(pkg)
                                    if (launchIntent != null) accContext.startActivity(launchIntent)
                                }
                            }
                        }
                    }
                } else if (FloatingNotifService.alarmContentOpenIntent != null) {
                    try {
                        FloatingNotifService.alarmContentOpenIntent?.send()
                    } catch (e: PendingIntent.CanceledException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Only drops the reference; the view itself is not hidden or detached here.
     */
    @JvmStatic
    fun clearAlarmCard() {
        alarmCard = null
    }

    @JvmStatic
    fun handleScreenRecordingAction(action: String) {
        // The action is tested with StringUtils.contains, not equality, so any action holding
        // "stop" qualifies. The stop action is fired before screenJob is cancelled.
        if (FloatingNotifService.srStop != null && StringUtils.contains(action, "stop", true)) {
            FloatingNotifService.srStop?.let {
                FloatingNotifService.floatingNotifInstance?.performAction(it)
            }
            if (NotifHelper.screenJob != null) NotifHelper.screenJob?.cancel(null)
        } else {
            // Anything other than a stop opens the recording's content intent. Below API 34 a
            // cancelled intent is ignored silently.
            if (Build.VERSION.SDK_INT >= 34) {
                try {
                    val intent = FloatingNotifService.screenRecordingIntent
                    if (intent != null) {
                        val opts = ActivityOptions.makeBasic()
                        ActivityOptionsHelper.applyOptions(opts)
                        try {
                            intent.send(opts.toBundle())
                        } catch (e: PendingIntent.CanceledException) {
                            val accContext = MyAccesibilityService.context
                            if (accContext != null) {
                                val pkg = intent.creatorPackage
                                if (pkg != null) {
                                    val launchIntent = accContext.packageManager.getLaunchIntentForPackage(pkg)
                                    if (launchIntent != null) accContext.startActivity(launchIntent)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            } else if (FloatingNotifService.screenRecordingIntent != null) {
                try {
                    FloatingNotifService.screenRecordingIntent?.send()
                } catch (e: PendingIntent.CanceledException) {
                }
            }
        }
    }

    @JvmStatic
    fun hideAlarmView() {
        // Sets the field to 8 (View.GONE), the same value it starts with.
        activeAlertCount = 8
    }

    /**
     * Clears bigNotifRoot, not a timer-named field.
     */
    @JvmStatic
    fun clearTimerCard() {
        bigNotifRoot = null
    }

    @JvmStatic
    fun handleStopwatchAction(action: String) {
        // Each matched branch returns on success. If performAction throws, control falls through
        // to the button reset at the end. An action whose notification action is null also falls
        // through to the content intent.
        if (FloatingNotifService.pauseSWAction != null && action.equals(
                "Pause",
                ignoreCase = true
            )
        ) {
            try {
                // The stopwatch job is cancelled before the pause is performed, so the on-screen
                // ticking stops even if performAction then throws.
                NotifHelper.stopwatchJob?.cancel(null)
                FloatingNotifService.pauseSWAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(
                        it
                    )
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.lapSWAction != null && action.equals(
                "Lap",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.lapSWAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(
                        it
                    )
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.startSWAction != null && action.equals(
                "Resume",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.startSWAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(
                        it
                    )
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.resetSWAction != null && action.equals(
                "Reset",
                ignoreCase = true
            )
        ) {
            try {
                // Reset cancels the job the same way as pause; lap and resume leave it running.
                NotifHelper.stopwatchJob?.cancel(null)
                FloatingNotifService.resetSWAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(
                        it
                    )
                }
                return
            } catch (e: Exception) {
            }
        } else if (Build.VERSION.SDK_INT >= 34) {
            try {
                if (FloatingNotifService.swContentOpenIntent != null) {
                    // A null intent here, a null accessibility context or a null creator package
                    // returns without touching the buttons. Only a missing launch intent or an
                    // exception reaches the reset.
                    val intent = FloatingNotifService.swContentOpenIntent ?: return
                    val opts = ActivityOptions.makeBasic()
                    ActivityOptionsHelper.applyOptions(opts)
                    try {
                        intent.send(opts.toBundle())
                        return
                    } catch (e: PendingIntent.CanceledException) {
                        val accContext = MyAccesibilityService.context ?: return
                        val pkg = intent.creatorPackage ?: return
                        accContext.packageManager.getLaunchIntentForPackage(pkg)?.let {
                            accContext.startActivity(
                                it
                            )
                            return
                        }
                    }
                }
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.swContentOpenIntent != null) {
            try {
                FloatingNotifService.swContentOpenIntent?.send()
                return
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
            } catch (e: Exception) {
            }
        }
        // Reached when nothing was run or the action failed
        pauseStopWatchButton?.setVisibility(8)
        // Resets the controls to the paused layout: resume and reset shown, pause and lap hidden
        // (8 is View.GONE).
        resumeStopWatchButton?.setVisibility(View.VISIBLE)
        lapButton?.setVisibility(8)
        resetStopWatchButton?.setVisibility(View.VISIBLE)
    }

    @JvmStatic
    fun hideRecordingView() {
        recordingVisibility = 8
    }

    @JvmStatic
    fun handleTimerAction(action: String) {
        // Pause cancels both notifJob and timerJob. Reset cancels only notifJob, and add or resume
        // cancel nothing.
        if (FloatingNotifService.pauseTIAction != null && action.equals("Pause", ignoreCase = true)) {
            try {
                NotifHelper.notifJob?.cancel(null)
                if (NotifHelper.timerJob != null) NotifHelper.timerJob?.cancel(null)
                FloatingNotifService.pauseTIAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.addTIAction != null && action.equals(
                "Add",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.addTIAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.startTIAction != null && action.equals(
                "Resume",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.startTIAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.resetTIAction != null && action.equals(
                "Reset",
                ignoreCase = true
            )
        ) {
            try {
                NotifHelper.notifJob?.cancel(null)
                FloatingNotifService.resetTIAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
                return
            } catch (e: Exception) {
            }
        } else if (Build.VERSION.SDK_INT >= 34) {
            try {
                if (FloatingNotifService.timerContentOpenIntent != null) {
                    // As in the stopwatch path, returns without resetting the buttons when the
                    // intent, context or creator package is null.
                    val intent = FloatingNotifService.timerContentOpenIntent ?: return
                    val opts = ActivityOptions.makeBasic()
                    ActivityOptionsHelper.applyOptions(opts)
                    try {
                        intent.send(opts.toBundle())
                        return
                    } catch (e: PendingIntent.CanceledException) {
                        val accContext = MyAccesibilityService.context ?: return
                        val pkg = intent.creatorPackage ?: return
                        val launchIntent = accContext.packageManager.getLaunchIntentForPackage(pkg)
                        if (launchIntent != null) {
                            accContext.startActivity(launchIntent)
                            return
                        }
                    }
                }
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.timerContentOpenIntent != null) {
            try {
                FloatingNotifService.timerContentOpenIntent?.send()
                return
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
            } catch (e: Exception) {
            }
        }
        // Reached when nothing was run or the action failed
        pauseTimerButton?.setVisibility(8)
        // Same paused layout as the stopwatch: resume and reset visible, pause and add hidden.
        resumeTimerButton?.setVisibility(View.VISIBLE)
        addTimerButton?.setVisibility(8)
        resetTimerButton?.setVisibility(View.VISIBLE)
    }

    /**
     * Starts the package's launcher activity, or, when none is installed, a Play Store details
     * page for that package id.
     */
    @JvmStatic
    fun openAppOrStore(context: Context, packageName: String) {
        try {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            val intentToLaunch = launchIntent ?: Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )

            // NEW_TASK lets this start from a context that is not an Activity, such as a service.
            // Any failure, such as no activity handling the store link, is swallowed.
            intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intentToLaunch)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    val iconPrimary_uiViews: ImageView?
        get() = iconPrimary
    @JvmStatic
    val iconSecondary_uiViews: ImageView?
        get() = iconSecondary
    @JvmStatic
    val actionRow_uiViews: LinearLayout?
        get() = actionRow

    @JvmStatic
    fun hideCountdownView() {
        countdownVisibility = 8
    }

    /**
     * Writes bigWeatherVisibilityFlag despite the reminder name.
     */
    @JvmStatic
    fun hideReminderView() {
        bigWeatherVisibilityFlag = 8
    }
    /**
     * Clears otherCallLayout, not a stopwatch-named field.
     */
    @JvmStatic
    fun clearStopwatchCard() {
        otherCallLayout = null
    }
    @JvmStatic
    fun hideWeatherView() {
        weatherVisibility = 8
    }

    /**
     * Returns firstTitleView.
     */
    @JvmStatic
    val stopwatchTitle_uiViews: TextView?
        get() = firstTitleView

    @JvmStatic
    fun hideMusicView() {
        musicVisibility = 8
    }

    /**
     * Returns fifthTitleView.
     */
    @JvmStatic
    val stopwatchTime_uiViews: TextView?
        get() = fifthTitleView
    /**
     * Returns fourthTitleView.
     */
    @JvmStatic
    val timerTitle_uiViews: TextView?
        get() = fourthTitleView
    /**
     * Returns headerIconView.
     */
    @JvmStatic
    val iconTertiary_uiViews: ImageView?
        get() = headerIconView
    /**
     * Returns extraImageView.
     */
    @JvmStatic
    val iconQuaternary_uiViews: ImageView?
        get() = extraImageView
    /**
     * Returns closeDirection.
     */
    @JvmStatic
    val iconFive_uiViews: ImageView?
        get() = closeDirection
    /**
     * Returns iconView, not the iconSix field.
     */
    @JvmStatic
    val iconSix_uiViews: ImageView?
        get() = iconView
}
