/*
 * Turns notifications from clock-type apps into the content of a notch overlay, with a separate
 * suspend handler for alarm, stopwatch and timer notifications. Each handler reads the title,
 * text, channel and actions. It returns early when the feature is off in IslandSettings or the
 * notification does not fit its kind, then writes times, labels and button visibility into
 * NotchViews and the small views on MyAccesibilityService. Matching actions and content intents
 * are stored on FloatingNotifService so overlay taps can fire them later, and
 * FloatingNotifService.validString carries the extracted time text between steps and across calls.
 * The package predicates at the top only test substrings, so one package can satisfy several of
 * them.
 */
package app.navigation

import android.app.Notification
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.view.View
import app.keywords.AlarmNotificationData
import app.keywords.KeywordMatcher
import app.notch.AnimationState
import app.notch.NotchStateManager
import app.notch.NotchViews
import app.notch.NotifHelper
import app.settings.IslandSettings
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Regex

/**
 * Holds no state of its own; everything it reads or writes lives in other singletons, so calls for
 * different notifications share that state.
 */
object NotificationHandler {

    /**
     * True when the package name contains any of four fixed substrings, ignoring case; e.g. a
     * package ending in '.deskclock' matches through 'clock'. A null package name gives false.
     */
    @JvmStatic
    fun StatusBarNotification.isAlarmApp(): Boolean {
        val packageName = this.packageName ?: return false
        return packageName.contains("alarm", ignoreCase = true) ||
                packageName.contains("clock", ignoreCase = true) ||
                packageName.contains("com.babydola.launcherios", ignoreCase = true) ||
                packageName.contains("com.urbandroid.sleep", ignoreCase = true)
    }

    /**
     * Substring test on the package name. Any package accepted here through 'clock' or 'alarm'
     * also passes isAlarmApp and isTimerApp, so such packages are only told apart by the channel
     * and title checks inside the process methods.
     */
    @JvmStatic
    fun StatusBarNotification.isStopwatchApp(): Boolean {
        val packageName = this.packageName ?: return false
        return packageName.contains("stopwatch", true) ||
                packageName.contains("clock", true) ||
                packageName.contains("alarm", true)
    }

    /**
     * Accepts everything isStopwatchApp accepts, since its list holds all three of those
     * substrings plus 'timer'; a null package name gives false.
     */
    @JvmStatic
    fun StatusBarNotification.isTimerApp(): Boolean {
        val packageName = this.packageName ?: return false
        return packageName.contains("timer", ignoreCase = true) ||
                packageName.contains("stopwatch", ignoreCase = true) ||
                packageName.contains("clock", ignoreCase = true) ||
                packageName.contains("alarm", ignoreCase = true)
    }

    /**
     * The steps run in this order: filter the notification, record the time string and content
     * intent, choose the button layout from the actions, then write the time and label texts. View
     * writes run on the caller's dispatcher, except in the delayed branch that posts to the main
     * looper.
     */
    suspend fun processAlarmNotification(context: Context, sbn: StatusBarNotification) {
        try {
            val channelId = sbn.notification?.channelId
            val title = sbn.notification.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
            // An absent text becomes the empty string, which holds no digit and so never sets
            // validString below.
            val text: String? = sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""

            // Returns before any view is prepared or any shared state is touched when alarms are
            // disabled in settings.
            if (!IslandSettings.isAlarmEnabled(context)) return

            // alarmLayout may still be null after this call; the delayed branch further down
            // handles that case.
            NotchViews.prepareAlarmView(context)

            // Recorded before the filters, so it is updated even for notifications that the next
            // checks skip.
            NotchStateManager.alarmPackage = sbn.packageName
            // Any single digit counts, so this test is looser than timeRegex; e.g. a title 'Alarm
            // 2' passes.
            val regex = Regex("\\d")
            val timeRegex = NotifHelper.timeRegex

            // Apps listed in AlarmNotificationData get filtering by their own channel ids; all
            // other apps fall through to the keyword and channel substring checks.
            val matchedItem = AlarmNotificationData.channels.firstOrNull { it.packageName == sbn.packageName }

            // Only ringing alarms are shown; other channels of the same app are skipped
            if (matchedItem != null) {
                // Skips when the channel is missing, contains the app's timer channel id or equals
                // its stopwatch channel id. The text-null part applies only together with a
                // missing or digit-free title.
                if (channelId == null ||
                    channelId.contains(matchedItem.timerChannelId, ignoreCase = true) ||
                    channelId.equals(matchedItem.watchChannelId, ignoreCase = true) ||
                    text == null && (title == null || !regex.containsMatchIn(title))
                ) {
                    return
                }
            } else if (title == null || KeywordMatcher.matchesStopwatchTitle(title) ||
                channelId == null ||
                channelId.contains("count_down", ignoreCase = true) ||
                channelId.contains("stopwatch", ignoreCase = true) ||
                channelId.contains("timer", ignoreCase = true) && !channelId.contains("firing", ignoreCase = true)
            ) {
                // Unmatched apps are skipped for a missing title or channel, a stopwatch-like
                // title, or a channel naming a countdown, a stopwatch or a timer that is not
                // firing. E.g. 'timer_firing' passes and 'timer_running' is skipped.
                return
            }

            // Text is tested after the title, so when both hold a digit the text wins. When
            // neither does, validString keeps whatever an earlier call stored.
            if (title != null && regex.containsMatchIn(title) || title != null && timeRegex.containsMatchIn(title)) {
                FloatingNotifService.validString = title
            }
            if (text != null && regex.containsMatchIn(text) || text != null && timeRegex.containsMatchIn(text)) {
                FloatingNotifService.validString = text
            }
            // Assigned even when null, replacing the intent left by any earlier alarm.
            FloatingNotifService.alarmContentOpenIntent = sbn.notification?.contentIntent

            val actions = sbn.notification?.actions
            // With no actions, an end keyword in the title or text hides the alarm. Otherwise
            // alarmWithoutActions is set and one of three branches sets the buttons.
            if (actions == null) {
                if (KeywordMatcher.alarmEndKeywords.any { title != null && title.contains(it, ignoreCase = true) } ||
                    KeywordMatcher.alarmEndKeywords.any { text != null && text.contains(it, ignoreCase = true) }
                ) {
                    NotchStateManager.alarmWithoutActions = false
                    AnimationState.hideAlarm()
                } else {
                    NotchStateManager.alarmWithoutActions = true
                    // Only when isSamsungDevice is true and the notification comes from that one
                    // fixed clock package: samsungClockAlarm is set and only the snooze button
                    // stays visible.
                    if (NotchStateManager.isSamsungDevice(context) &&
                        sbn.packageName == "com.sec.android.app.clockpackage"
                    ) {
                        NotchStateManager.samsungClockAlarm = true
                        // Every no-action branch clears the stopwatch state, the timer state and
                        // the small views before it sets the buttons.
                        NotifHelper.clearStopwatchState()
                        NotifHelper.clearTimerState()
                        NotifHelper.clearSmallViews(context)
                        NotchViews.alarmDismissButton?.visibility = View.GONE
                        NotchViews.alarmSnoozeButton?.visibility = View.VISIBLE
                    } else if (NotchViews.alarmLayout != null) {
                        NotifHelper.clearStopwatchState()
                        NotifHelper.clearTimerState()
                        NotifHelper.clearSmallViews(context)
                        NotchViews.alarmDismissButton?.visibility = View.VISIBLE
                        NotchViews.alarmSnoozeButton?.visibility = View.VISIBLE
                    } else {
                        // Posted to the main looper, so it runs on the main thread half a second
                        // later whatever dispatcher this coroutine is on.
                        // The alarm views are not built yet: the buttons are set once they are.
                        Handler(Looper.getMainLooper()).postDelayed({
                            // The launch uses a new CoroutineScope on Dispatchers.Main, so it is
                            // not cancelled together with the caller's coroutine.
                            CoroutineScope(Dispatchers.Main).launch {
                                NotifHelper.clearStopwatchState()
                                NotifHelper.clearTimerState()
                                NotifHelper.clearSmallViews(context)
                                NotchViews.alarmDismissButton?.visibility = View.VISIBLE
                                NotchViews.alarmSnoozeButton?.visibility = View.VISIBLE
                            }
                        }, 500L)
                    }
                }
            } else {
                // When actions exist the alarm never stays in the no-actions mode, even if an
                // earlier call set it.
                NotchStateManager.alarmWithoutActions = false
                val keywordMatched =
                    KeywordMatcher.alarmEndKeywords.any { title != null && title.contains(it, ignoreCase = true) } ||
                        KeywordMatcher.alarmEndKeywords.any { text != null && text.contains(it, ignoreCase = true) }
                // One action or an end keyword gives a dismiss-only layout, and two actions give
                // dismiss and snooze chosen by label. Any other count without a keyword leaves the
                // buttons as they were. E.g. ['Dismiss'] takes this branch and ['Snooze',
                // 'Dismiss'] the next one.
                if (keywordMatched || actions.size == 1) {
                    NotchViews.alarmDismissButton?.visibility = View.VISIBLE
                    // The island only animates when no small layout is currently shown
                    if (!(MyAccesibilityService.relSmallAlarmLayout_visibility == View.VISIBLE ||
                            MyAccesibilityService.relSmallStopWatchLayout_visibility == View.VISIBLE ||
                            MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE ||
                            MyAccesibilityService.reSmallMapLayout_visibility == View.VISIBLE ||
                            MyAccesibilityService.relSmallScreenRecordLayout_visibility == View.VISIBLE)
                    ) {
                        AnimationState.prepareAlarmAnimation()
                        AnimationState.expandAlarm()
                        AnimationState.showAlarmContent()
                        AnimationState.resetAlarmAnimation()
                        AnimationState.animateAlarm()
                    }
                    NotchViews.alarmSnoozeButton?.visibility = View.GONE
                    // Every action whose lowercased label passes isDismissAction is stored, so
                    // with several matches the last one is kept.
                    for (action in actions) {
                        val label = action.title.toString().lowercase(Locale.ROOT)
                        if (KeywordMatcher.isDismissAction(label)) {
                            FloatingNotifService.dismissAction = action
                        }
                    }
                    // These tests read the same visibility flags as the animation check above, so
                    // a visible timer or stopwatch both blocks the animation and is closed here.
                    if (MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE) {
                        AnimationState.closeTimer()
                        NotifHelper.clearTimerState()
                    }
                    if (MyAccesibilityService.relSmallStopWatchLayout_visibility == View.VISIBLE) {
                        AnimationState.closeStopwatch()
                        NotifHelper.clearStopwatchState()
                    }
                } else if (actions.size == 2) {
                    // A button whose keyword matches no label keeps its earlier visibility, and
                    // matching actions replace any stored by an earlier alarm.
                    NotifHelper.clearStopwatchState()
                    NotifHelper.clearTimerState()
                    NotifHelper.clearSmallViews(context)
                    for (action in actions) {
                        val label = action.title.toString().lowercase(Locale.ROOT)
                        if (KeywordMatcher.isDismissAction(label)) {
                            NotchViews.alarmDismissButton?.visibility = View.VISIBLE
                            FloatingNotifService.dismissAction = action
                        }
                        if (KeywordMatcher.isSnoozeAction(label)) {
                            NotchViews.alarmSnoozeButton?.visibility = View.VISIBLE
                            FloatingNotifService.snoozeAction = action
                        }
                    }
                }
            }

            if (FloatingNotifService.validString != null) {
                // Copied into a local because a mutable property on another object cannot be
                // smart-cast to non-null.
                val validString = FloatingNotifService.validString
                if (validString != null) {
                    // The large view gets time and period each with a leading space, while the
                    // small view gets them joined without one.
                    NotchViews.alarmTimeText?.text = " " + NotifHelper.timePart(validString)
                    NotchViews.alarmPeriodText?.text = " " + NotifHelper.periodPart(validString)
                    MyAccesibilityService.alarm_time?.text =
                        NotifHelper.timePart(validString) + NotifHelper.periodPart(validString)
                }
            } else {
                // No time in the notification, fall back to the current time
                val now = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date())
                // 'hh:mm a' gives a 12-hour time with a period marker in the default locale, e.g.
                // '07:05 PM' in an English locale, which is then passed to timePart and
                // periodPart.
                NotchViews.alarmTimeText?.text = " " + NotifHelper.timePart(now)
                NotchViews.alarmPeriodText?.text = " " + NotifHelper.periodPart(now)
                MyAccesibilityService.alarm_time?.text = NotifHelper.timePart(now) + NotifHelper.periodPart(now)
            }

            // The label shows the title only when it is not just 'alarm' and does not contain the
            // stored time text. E.g. title 'Gym' with validString '6:00 AM' shows 'Gym', while
            // title '6:00 AM' clears the label. A null validString makes the let give null, which
            // is not false, so the label is cleared.
            if (title != null && !title.equals("alarm", ignoreCase = true)) {
                val validString = FloatingNotifService.validString
                if (validString?.let { title.contains(it, ignoreCase = true) } == false) {
                    NotchViews.alarmLabelText?.text = title
                    return
                }
            }
            // Reached for a null or 'alarm' title, a title that holds the time text, or no stored
            // time text.
            NotchViews.alarmLabelText?.text = ""
        } catch (e: Exception) {
            // Notifications that cannot be read are skipped
        }
    }

    /**
     * An earlier stopwatch-like title is remembered in swSBN, and the notification must pass a
     * channel, title, text or shown-text test. The time then comes from a start-action snapshot,
     * from the title or text, or from a job for custom-view notifications. Last, the buttons and
     * stored actions are chosen from action labels.
     */
    suspend fun processStopwatchNotification(context: Context, sbn: StatusBarNotification) {
        try {
            val title = sbn.notification.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
            val text: String? = sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
            // A var because a leading package prefix is stripped from it below.
            var channelId = sbn.notification?.channelId

            if (!IslandSettings.isStopwatchEnabled(context)) return

            NotchViews.prepareStopwatchView(context)

            // swSBN keeps a notification whose title looked like a stopwatch, so a later
            // notification can pass the filter on that earlier title. It is cleared once a
            // notification passes.
            if (title != null && KeywordMatcher.matchesStopwatchTitle(title)) {
                FloatingNotifService.swSBN = sbn
            }
            // Reading the shown texts runs on Dispatchers.IO; the coroutine resumes on the
            // caller's dispatcher before the view writes below.
            val texts = withContext(Dispatchers.IO) { NotificationTextReader.readStopwatchTexts(sbn, context) }

            // Any of the three custom RemoteViews counts, and the choice of time source below
            // depends on this.
            val hasCustomView = sbn.notification?.contentView != null ||
                    sbn.notification?.bigContentView != null ||
                    sbn.notification?.headsUpContentView != null
            // Finds a time anywhere in a string, e.g. '3:07' inside 'Running 3:07'.
            val timeRegex = Regex("\\d{1,2}:\\d{2}")

            // Strips the package name plus a dot, e.g. package 'a.b' with channel 'a.b.stopwatch'
            // leaves 'stopwatch'. A channel that starts with the package but has no dot after it
            // stays unchanged.
            if (channelId != null && channelId.startsWith(sbn.packageName)) {
                channelId = channelId.removePrefix(sbn.packageName + ".")
            }

            // Accepts channels naming a stopwatch or containing 'count' but rejects any that name
            // a timer; e.g. 'count_up' passes and 'countdown_timer' fails.
            val isStopwatchChannel = channelId != null &&
                    (channelId.contains("stopwatch", ignoreCase = true) || channelId.contains("count", ignoreCase = true)) &&
                    !channelId.contains("timer", ignoreCase = true)
            if (!isStopwatchChannel) {
                val swTitle = FloatingNotifService.swSBN?.notification?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
                if (!(KeywordMatcher.matchesStopwatchTitle(swTitle.toString()) ||
                        KeywordMatcher.matchesStopwatchTitle(title.toString()) ||
                        KeywordMatcher.matchesStopwatchTitle(text.toString()) ||
                        KeywordMatcher.matchesStopwatchText(text.toString()))
                ) {
                    // Without a stopwatch hint, one of the shown texts has to name a stopwatch or a lap
                    if (texts.none { line ->
                            KeywordMatcher.stopwatchKeywords.any { line.contains(it, ignoreCase = true) } ||
                                    KeywordMatcher.stopwatchLapKeywords.any { line.contains(it, ignoreCase = true) }
                        }
                    ) {
                        return
                    }
                }
            }

            // Cleared only after the filter passes, so a rejected notification leaves the earlier
            // hint in place.
            FloatingNotifService.swSBN = null
            // As in the alarm handler, text overrides title, and a notification with no time
            // leaves validString as another call set it.
            if (title != null && timeRegex.containsMatchIn(title)) {
                FloatingNotifService.validString = title
            }
            if (text != null && timeRegex.containsMatchIn(text)) {
                FloatingNotifService.validString = text
            }

            // The whole string must match, so only a shown text that is exactly a time counts:
            // '1:05' and '01:02:03' match, 'Lap 1:05' does not.
            val time = texts.firstOrNull { Regex("\\d{1,2}:\\d{2}(:\\d{2})?").matches(it) }
            // The action title is searched for a keyword, so a longer label that contains a start
            // keyword matches and an empty title matches none.
            val startAction = sbn.notification?.actions?.firstOrNull { action ->
                action != null &&
                        KeywordMatcher.stopwatchStartKeywords.any { action.title.toString().contains(it, ignoreCase = true) }
            }

            // A start action together with an exact time text means a stopped stopwatch, so the
            // time is written once and any stopwatchJob is cancelled.
            if (startAction != null && time != null) {
                NotchViews.stopwatchTimeText?.text = time
                MyAccesibilityService.small_sw_text?.text = time
                NotifHelper.updateStopwatchOverlay()
                NotifHelper.stopwatchJob?.cancel()
            } else if (!hasCustomView &&
                (text != null && timeRegex.containsMatchIn(text) || title != null && timeRegex.containsMatchIn(title))
            ) {
                // Reached only without custom views, and only after the checks above have just set
                // validString from the title or text.
                val validString = FloatingNotifService.validString
                if (validString != null) {
                    NotchViews.stopwatchTimeText?.text = NotifHelper.extractTime(validString)
                    MyAccesibilityService.small_sw_text?.text = NotifHelper.extractTime(validString)
                }
                NotifHelper.updateStopwatchOverlay()
            } else if (hasCustomView) {
                // The job gets the notification and context, and only this branch clears the timer
                // state.
                NotifHelper.startStopwatchJob(sbn, context)
                NotifHelper.clearTimerState()
            }

            val actions = sbn.notification?.actions
            // Assigned even when null, replacing the intent of an earlier stopwatch.
            FloatingNotifService.swContentOpenIntent = sbn.notification?.contentIntent
            if (actions != null) {
                // Each matching action sets all four buttons, so in a mixed list the last matching
                // label decides. E.g. ['Pause', 'Lap'] shows pause and lap, and ['Reset', 'Start']
                // shows start and reset.
                for (action in actions) {
                    val label = action.title.toString().lowercase(Locale.ROOT)
                    val isPause = KeywordMatcher.stopwatchPauseKeywords.any { label.contains(it, ignoreCase = true) }
                    val isLap = KeywordMatcher.stopwatchLapKeywords.any { label.contains(it, ignoreCase = true) }

                    // A running stopwatch offers pause and lap, a stopped one start and reset
                    if (isPause || isLap) {
                        NotchViews.stopwatchPauseButton?.visibility = View.VISIBLE
                        NotchViews.stopwatchLapButton?.visibility = View.VISIBLE
                        NotchViews.stopwatchStartButton?.visibility = View.GONE
                        NotchViews.stopwatchResetButton?.visibility = View.GONE
                    } else if (KeywordMatcher.stopwatchResetKeywords.any { label.contains(it, ignoreCase = true) } ||
                        KeywordMatcher.stopwatchStartKeywords.any { label.contains(it, ignoreCase = true) }
                    ) {
                        NotchViews.stopwatchStartButton?.visibility = View.VISIBLE
                        NotchViews.stopwatchResetButton?.visibility = View.VISIBLE
                        NotchViews.stopwatchPauseButton?.visibility = View.GONE
                        NotchViews.stopwatchLapButton?.visibility = View.GONE
                    }

                    // For one label, pause wins over lap and start wins over reset when choosing
                    // which action to store.
                    if (isPause) {
                        FloatingNotifService.pauseSWAction = action
                    } else if (isLap) {
                        FloatingNotifService.lapSWAction = action
                    }

                    if (KeywordMatcher.stopwatchStartKeywords.any { label.contains(it, ignoreCase = true) }) {
                        FloatingNotifService.startSWAction = action
                    } else if (KeywordMatcher.stopwatchResetKeywords.any { label.contains(it, ignoreCase = true) }) {
                        FloatingNotifService.resetSWAction = action
                    }
                }
            } else {
                // Without actions all four stopwatch buttons are hidden, but actions stored by
                // earlier calls are not cleared.
                NotchViews.stopwatchPauseButton?.visibility = View.GONE
                NotchViews.stopwatchLapButton?.visibility = View.GONE
                NotchViews.stopwatchResetButton?.visibility = View.GONE
                NotchViews.stopwatchStartButton?.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Notifications that cannot be read are skipped
        }
    }

    /**
     * Works like the stopwatch handler, with tiSBN as the remembered hint. It also detects a
     * finished or firing timer, which switches the display to the finished view. The time source
     * is chosen from a start-action snapshot, a chronometer countdown, the title or text, or a
     * ticker for custom views.
     */
    suspend fun processTimerNotification(context: Context, sbn: StatusBarNotification) {
        try {
            val title = sbn.notification.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
            val text: String? = sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""

            if (!IslandSettings.isTimerEnabled(context)) return

            NotchViews.prepareTimerView(context)

            if (title != null && KeywordMatcher.matchesTimerTitle(title)) {
                FloatingNotifService.tiSBN = sbn
            }
            val texts = withContext(Dispatchers.IO) { NotificationTextReader.readTimerTexts(sbn, context) }

            val hasCustomView = sbn.notification?.contentView != null ||
                    sbn.notification?.bigContentView != null ||
                    sbn.notification?.headsUpContentView != null
            val timeRegex = Regex("\\d{1,2}:\\d{2}")
            // Matches AM or PM as a whole word in any case, so a title such as 'Alarm 7:30 AM' is
            // not taken as a timer duration below.
            val periodRegex = Regex("\\b(?i)(AM|PM)\\b")

            // isTimerNotification decides from the notification, the remembered hint, the title,
            // text and shown texts. On failure the four timer buttons are hidden and tiSBN stays
            // set for a later call.
            if (!NotifHelper.isTimerNotification(sbn, FloatingNotifService.tiSBN, title, text, texts)) {
                NotchViews.timerPauseButton?.visibility = View.GONE
                NotchViews.timerAddButton?.visibility = View.GONE
                NotchViews.timerStartButton?.visibility = View.GONE
                NotchViews.timerResetButton?.visibility = View.GONE
                return
            }
            FloatingNotifService.tiSBN = null

            // Milliseconds until the notification's when time; e.g. a when set 90 s ahead gives
            // about 90000. Only the countdown branch below uses it.
            val remaining = sbn.notification?.`when`?.let { it - System.currentTimeMillis() }

            // Stores extractTime of the matching string, whereas the stopwatch handler stores the
            // whole string.
            if (title != null && timeRegex.containsMatchIn(title) && !periodRegex.containsMatchIn(title)) {
                FloatingNotifService.validString = NotifHelper.extractTime(title)
            }
            if (text != null && timeRegex.containsMatchIn(text) && !periodRegex.containsMatchIn(text)) {
                FloatingNotifService.validString = NotifHelper.extractTime(text)
            }

            val time = texts.firstOrNull { Regex("\\d{1,2}:\\d{2}(:\\d{2})?").matches(it) }
            // Phrases are matched as substrings ignoring case, so the mixed capitals in this list
            // do not matter.
            val finishedPhrases = listOf(
                "timer done",
                "timer finished", "time's up",
                "timer expired", "time expired",
                "timer alert", "time up", "completed timer",
                "Timer completed", "Timed out", "Times Up"
            )
            val channelId = sbn.notification?.channelId
            // A channel containing 'firing', or any phrase found in the title, text or a shown
            // text, marks the timer as finished.
            val finished = channelId != null && channelId.contains("firing", ignoreCase = true) ||
                    finishedPhrases.any { phrase ->
                        text != null && text.contains(phrase, ignoreCase = true) ||
                                title != null && title.contains(phrase, ignoreCase = true) ||
                                texts.any { it.contains(phrase, ignoreCase = true) }
                    }

            // A title of exactly '00:00:00' also counts as finished. While the large layout is
            // visible only the expanded layout is collapsed. Otherwise timerFiring is set and
            // expandTimer runs after a 550 ms wait.
            if (finished || title.equals("00:00:00", ignoreCase = true)) {
                AnimationState.closeStopwatch()
                if (NotchViews.largeLayoutVisibility == View.VISIBLE) {
                    if (NotchViews.expandedLayoutVisibility == View.VISIBLE) {
                        NotchViews.expandedLayout?.visibility = View.GONE
                        NotchViews.expandedLayoutVisibility = View.GONE
                        NotchViews.expandedOverlay?.visibility = View.GONE
                    }
                } else {
                    NotchStateManager.timerFiring = true
                    // delay suspends this coroutine without blocking its thread.
                    delay(550L)
                    NotifHelper.expandTimer(context)
                }
                // The finished view takes the place of the time container and text, which are
                // hidden next.
                NotchViews.timerFinishedView?.visibility = View.VISIBLE
                AnimationState.closeTimer()
                NotchViews.timerTimeContainer?.visibility = View.GONE
                NotchViews.timerTimeText?.visibility = View.GONE
                NotifHelper.timerJob?.cancel()
                NotifHelper.countdownJob?.cancel()
            } else {
                // A timer that is not finished clears timerFiring, which the plain-text branch and
                // the reset icon below both read.
                NotchStateManager.timerFiring = false
            }

            val startAction = sbn.notification?.actions?.firstOrNull { action ->
                action != null &&
                        KeywordMatcher.timerStartKeywords.any { action.title.toString().contains(it, ignoreCase = true) }
            }

            // Stopped timer: a start action plus an exact time text shows that time formatted once
            // and cancels timerJob.
            if (startAction != null && time != null) {
                NotchViews.timerTimeContainer?.visibility = View.VISIBLE
                NotchViews.timerTimeText?.visibility = View.VISIBLE
                NotchViews.timerTimeText?.text = " " + NotifHelper.formatDuration(time)
                MyAccesibilityService.small_timer_text?.text = NotifHelper.formatDuration(time)
                NotifHelper.updateTimerOverlay()
                NotifHelper.timerJob?.cancel()
            } else if (!hasCustomView &&
                sbn.notification?.extras?.get("android.chronometerCountDown") == true &&
                sbn.notification?.`when` != null
            ) {
                // Chronometer counting down to the notification's time
                remaining?.let { NotifHelper.scheduleTimerUpdate(it) }
                // This branch needs the chronometerCountDown extra to be the Boolean true; a
                // missing extra compares unequal, so the notification falls through to the next
                // checks.
                NotifHelper.updateTimerOverlay()
                NotifHelper.clearStopwatchState()
            } else if (!hasCustomView && !finished && !NotchStateManager.timerFiring &&
                (text != null && timeRegex.containsMatchIn(text) || title != null && timeRegex.containsMatchIn(title))
            ) {
                // Runs only when the timer is neither finished nor firing, so no time is written
                // back over the finished view.
                val validString = FloatingNotifService.validString
                if (validString != null) {
                    NotchViews.timerFinishedView?.visibility = View.GONE
                    NotchViews.timerTimeContainer?.visibility = View.VISIBLE
                    NotchViews.timerTimeText?.visibility = View.VISIBLE
                    NotchViews.timerTimeText?.text = " " + NotifHelper.formatDuration(validString)
                    MyAccesibilityService.small_timer_text?.text = NotifHelper.formatDuration(validString)
                }
                NotifHelper.updateTimerOverlay()
            } else if (hasCustomView) {
                // Custom views get startTimerTicker, and this branch clears the stopwatch state.
                NotifHelper.startTimerTicker(context, sbn)
                NotifHelper.clearStopwatchState()
            } else {
                // No time source applies, so countdownJob is cancelled while timerJob is left as
                // it is.
                NotifHelper.countdownJob?.cancel()
            }

            val actions = sbn.notification?.actions
            FloatingNotifService.timerContentOpenIntent = sbn.notification?.contentIntent
            // All four buttons are hidden first, so only labels in this notification can show one.
            NotchViews.timerPauseButton?.visibility = View.GONE
            NotchViews.timerAddButton?.visibility = View.GONE
            NotchViews.timerStartButton?.visibility = View.GONE
            NotchViews.timerResetButton?.visibility = View.GONE
            if (actions != null) {
                // Within one label the checks run in order, so start hides pause after pause
                // showed it, and reset hides add. Across actions a later label wins; e.g. a pause
                // label followed by an add label shows both.
                for (action in actions) {
                    val label = action.title.toString().lowercase(Locale.ROOT)
                    if (KeywordMatcher.timerPauseKeywords.any { label.contains(it, ignoreCase = true) }) {
                        NotchViews.timerPauseButton?.visibility = View.VISIBLE
                        NotchViews.timerStartButton?.visibility = View.GONE
                    }
                    if (KeywordMatcher.timerAddKeywords.any { label.contains(it, ignoreCase = true) }) {
                        NotchViews.timerAddButton?.visibility = View.VISIBLE
                    }
                    if (KeywordMatcher.timerStartKeywords.any { label.contains(it, ignoreCase = true) }) {
                        NotchViews.timerStartButton?.visibility = View.VISIBLE
                        NotchViews.timerPauseButton?.visibility = View.GONE
                    }
                    if (KeywordMatcher.timerResetKeywords.any { label.contains(it, ignoreCase = true) }) {
                        NotchViews.timerResetButton?.visibility = View.VISIBLE
                        NotchViews.timerAddButton?.visibility = View.GONE
                    }
                }
            }

            // A ringing timer is dismissed, a running one is stopped
            if (NotchStateManager.timerFiring) {
                NotchViews.timerResetButton?.setImageResource(R.drawable.dismiss_icon)
            } else {
                NotchViews.timerResetButton?.setImageResource(R.drawable.stop_btn)
            }

            // Second pass: each label stores at most one action, checked in the order pause, add,
            // start, reset, while the visibility pass above can match one label to several
            // buttons.
            if (actions != null) {
                for (action in actions) {
                    val label = action.title.toString().lowercase(Locale.ROOT)
                    if (KeywordMatcher.timerPauseKeywords.any { label.contains(it, ignoreCase = true) }) {
                        FloatingNotifService.pauseTIAction = action
                    } else if (KeywordMatcher.timerAddKeywords.any { label.contains(it, ignoreCase = true) }) {
                        FloatingNotifService.addTIAction = action
                    } else if (KeywordMatcher.timerStartKeywords.any { label.contains(it, ignoreCase = true) }) {
                        FloatingNotifService.startTIAction = action
                    } else if (KeywordMatcher.timerResetKeywords.any { label.contains(it, ignoreCase = true) }) {
                        FloatingNotifService.resetTIAction = action
                    }
                }
            }
        } catch (e: Exception) {
            // Notifications that cannot be read are skipped
        }
    }
}
