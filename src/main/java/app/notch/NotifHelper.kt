/*
 * Holds the notch island's shared jobs, handlers and pending texts, plus helpers that sort
 * status-bar notifications into timer, stopwatch and screen-recording cases and switch island
 * layouts. A notification's RemoteViews are inflated by extractNotificationTexts and walked by
 * collectTextViews. The texts it collects feed isTimerNotification, and startTimerTicker or
 * startStopwatchJob then launch a NotificationUpdateLoop on the Default dispatcher. The
 * clear*State methods cancel those jobs and null the matching FloatingNotifService fields. Ringer
 * broadcasts pass through onRingerModeChanged to showRingerMode on the Main dispatcher. Each
 * launching method cancels its previous job before storing the new one, so at most one notifJob,
 * stopwatchJob, countdownJob and timerJob runs at a time.
 */
package app.notch

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zentenix.notchscreenview.Models.ScreenRecordingNotifiDataClass
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.keywords.AppPrefs
import app.keywords.KeywordMatcher
import app.keywords.PreferenceStore

object NotifHelper {

    /** Pause before the small timer layout is marked as shown for the first time. */
    suspend fun awaitDelay() = kotlinx.coroutines.delay(500L)

    /**
     * Ends the charging status island 2 s after the last status (posted by batteryStatusStep); while
     * charging, the small island's charging animation follows (chargingStep).
     */
    fun endChargingStatus(context: Context?, updateStatus: String?) {
        // The charging group is hidden even when context is null; only the follow-up chargingStep
        // needs a context and runs on the Main dispatcher.
        hideChargingGroup()
        if (context != null) CoroutineScope(Dispatchers.Main).launch { chargingStep(context, updateStatus) }
    }

    /** Ends the ringer (silent / vibrate / ring) island 3 s after the last change. */
    fun hideRingerStatus(updateStatus: String?) = hideSilentAlertGroup()

    /** The ringer view finished fading in: stamped like the other shown layouts. */
    fun onRingerShown() {
        NotchController.lastShownAt = SystemClock.elapsedRealtime()
    }

    var mainHandler: Handler? = null
    var overlayHandler: Handler? = null
    var clockHandler: Handler? = null
    var pendingRunnable: Runnable? = null
    var tickRunnable: Runnable? = null
    var notifJob: Job? = null
    var stopwatchJob: Job? = null
    var timerJob: Job? = null
    /**
     * Set by findSnoozeButtons when it meets the snooze view id; a walk that finds no match leaves
     * the previous list in place.
     */
    var snoozeButtons: List<AccessibilityNodeInfo>? = null
    var sessionStore: Runnable? = null

    /**
     * Cleared by clearTimerState.
     */
    var pendingIslandText: String? = null
    /**
     * Cleared by clearStopwatchState.
     */
    var pendingStopwatchText: String? = null
    var cachedTexts: List<String>? = null

    var screenJob: Job? = null

    /**
     * Not anchored, so containsMatchIn also finds it inside longer text, e.g. "7:30" within "Rings
     * at 7:30 AM"; collectTextViews uses that to drop such texts.
     */
    val timeRegex = Regex("""\d{1,2}:\d{2}""")
    /**
     * Allows up to three minute digits with optional ":ss" or ".cc", e.g. "105:30.25" or
     * "1:02:03"; find returns the first such run.
     */
    val durationRegex = Regex("""\d{1,3}:\d{2}(?::\d{2}|\.\d{2})?""")
    /**
     * Used with matches() in collectTextViews, so the whole text must be "7:30" or "07:30:15" with
     * nothing around it.
     */
    val clockRegex = Regex("""\d{1,2}:\d{2}(:\d{2})?""")
    /**
     * The inline (?i) makes AM/PM case-insensitive, and the word boundaries stop "am" inside a
     * word such as "camp" from matching.
     */
    val ampmRegex = Regex("""\b(?i)(AM|PM)\b""")

    @SuppressLint("MissingPermission")
    suspend fun updateBluetoothIcon(device: BluetoothDevice?, context: Context) {
        try {
            // From Android 12 reading a device's name and class needs BLUETOOTH_CONNECT; without
            // it the method returns and the current icon stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
                if (!hasPermission) return
            }

            // A null device or class gives 0, whose major bits match no branch below, so the
            // mobile icon is used.
            val deviceClass = device?.bluetoothClass?.deviceClass ?: 0
            val deviceName = device?.name?.lowercase()?.trim() ?: ""

            // The icon is resolved off the main thread
            val icon: Drawable? = withContext(Dispatchers.IO) {
                // Masking keeps only the major class, e.g. headphones 0x0418 and 0x1F00 gives
                // 0x0400, AUDIO_VIDEO; the headphone icon is then used unless the name contains
                // "airpods".
                val iconResId = when (deviceClass and 0x1F00) { // BluetoothClass.Device.Major.BITMASK (hidden API)
                    BluetoothClass.Device.Major.AUDIO_VIDEO ->
                        if (deviceName.contains("airpods")) R.drawable.airpods else R.drawable.headphone

                    BluetoothClass.Device.Major.WEARABLE -> R.drawable.wearable
                    BluetoothClass.Device.Major.COMPUTER -> R.drawable.laptop
                    BluetoothClass.Device.Major.PHONE -> R.drawable.mobile
                    BluetoothClass.Device.Major.PERIPHERAL -> R.drawable.mouse
                    else -> R.drawable.mobile
                }
                context.getDrawable(iconResId)
            }
            // Runs back on the caller's dispatcher after withContext returns;
            // reconnectBluetoothDevice launches this on Main, so the view is touched there. Any
            // failure above is swallowed and the icon stays as it was.
            NotchViewHolder.bluetoothImage?.setImageDrawable(icon)

        } catch (e: Exception) { }
    }

    /**
     * Acts only while the battery layout is visible. It sets both ring stroke widths to the 1sdp
     * size in pixels, or 0 when the service context is null, collapses the main layout, and then
     * removes the queued hide runnable so it cannot run after the collapse.
     */
    fun resetProgressViews() {

        if (NotchViewHolder.batteryVisibility == View.VISIBLE){
            NotchViewHolder.bluetoothBatteryProgress?.progressBarWidth =
                MyAccesibilityService.context?.resources?.getDimensionPixelSize(com.intuit.sdp.R.dimen._1sdp)
                    ?.toFloat() ?: 0f
            NotchViewHolder.bluetoothBatteryProgress?.backgroundProgressBarWidth =
                MyAccesibilityService.context?.resources?.getDimensionPixelSize(com.intuit.sdp.R.dimen._1sdp)
                    ?.toFloat() ?: 0f
            NotchLayoutAnimator.collapseMainLayout()

            try {
                AnimationState.hideRunnable?.let { AnimationState.handler?.removeCallbacks(it) }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Prefers the expanded bigContentView and falls back to contentView, returning an empty list
     * when neither exists. Any exception returns whatever was collected up to that point, so the
     * list can be partial.
     */
    fun extractNotificationTexts(
        notification: Notification,
        context: Context
    ): ArrayList<String> {
        val textList: ArrayList<String> = ArrayList()
        try {
            val remoteViews =
                (notification.bigContentView ?: notification.contentView) ?: return textList

            val inflater = context
                .createConfigurationContext(context.resources.configuration)

            // The RemoteViews are inflated into real views under this throwaway parent so their
            // TextViews can be read.
            val rootView = FrameLayout(inflater)

            val contentView = remoteViews.apply(inflater, rootView)

            collectTextViews(contentView, textList, KeywordMatcher.lapLabels)

        } catch (e: Exception) { }

        return textList
    }


    /**
     * Walks the tree depth-first in child order, so the list follows the layout order. The
     * visibility loop includes the view itself and climbs until a parent is not a View; any hidden
     * ancestor skips the text. Checks run in order: a text that is wholly a clock value is kept; a
     * keyword match is kept; any other text containing a time pattern is dropped; everything else
     * is kept. For example, "05:12" is kept by the first rule, while "Rings at 7:30 AM" is dropped
     * unless a keyword matches.
     */
    fun collectTextViews(
        view: View?,
        texts: ArrayList<String>,
        keywords: List<String>
    ) {
        if (view == null) return

        if (view is TextView) {

            // Only texts whose whole parent chain is visible are collected
            var parent: View? = view
            while (parent != null) {
                if (parent.visibility != View.VISIBLE) return
                parent = parent.parent as? View
            }

            val text = view.text.toString()

            if (text.isNotEmpty() && clockRegex.matches(text)) {
                texts.add(text)
                return
            }

            val matchesKeyword = keywords.any {
                text.contains(it, true)
            }

            if (matchesKeyword) {
                texts.add(text)
                return
            }

            if (timeRegex.containsMatchIn(text)) {
                return
            }

            texts.add(text)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectTextViews(view.getChildAt(i), texts, keywords)
            }
        }
    }

    /**
     * Examples: "1:05:09" gives "1h:05m"; "0:05:09" gives "05:09"; "5:9" gives "05:09"; "42" gives
     * "00:42". An empty string splits into one empty part and gives "00:00". Four or more parts
     * are returned unchanged, and a non-numeric hour counts as 0.
     */
    fun formatDuration(duration: String): String {


        val parts = duration.split(":")

        return when (parts.size) {

            3 -> {

                val hours = parts[0].toIntOrNull() ?: 0
                val minutes = parts[1].padStart(2, '0')
                val seconds = parts[2].padStart(2, '0')

                if (hours > 0) "${hours}h:${minutes}m" else "$minutes:$seconds"
            }

            2 -> {

                val minutes = parts[0].padStart(2, '0')
                val seconds = parts[1].padStart(2, '0')
                "$minutes:$seconds"
            }

            1 -> {

                val seconds = parts[0].padStart(2, '0')
                "00:$seconds"
            }

            else -> duration
        }
    }

    /**
     * Depth-first search of the accessibility tree for a fixed snooze-button view id. On a match
     * it stores every node with that id found from the matched node, and the walk goes on, so a
     * later match overwrites the list. A child that throws becomes null and is skipped by the null
     * check.
     */
    fun findSnoozeButtons(node: AccessibilityNodeInfo?) {
        if (node == null) return

        try {
            val viewIdResourceName = node.viewIdResourceName

            if (viewIdResourceName?.isNotEmpty() == true &&
                viewIdResourceName == "com.sec.android.app.clockpackage:id/alarm_btn_snooze"
            ) { try {
                snoozeButtons = node.findAccessibilityNodeInfosByViewId(viewIdResourceName)
            } catch (_: Exception) {
            }
            }

            val childCount = node.childCount

            for (i in 0 until childCount) findSnoozeButtons(
                try {
                    node.getChild(i)
                } catch (e: Exception) {
                    null
                }
            )

        } catch (e: Exception) {
            return
        }
    }

    /**
     * Looks for "am" first and matches it anywhere in the text, so the AM branch wins whenever
     * both letter pairs appear; a text with neither gives "".
     */
    fun parseAmPm(text: String): String {
        val hourText = text.lowercase()

        return when {
            hourText.contains("am") -> "AM"
            hourText.contains("pm") -> "PM"
            else -> ""
        }
    }

    /**
     * Returns the first h:mm-like run, e.g. "6:45" from "Alarm 6:45 AM", or "" when there is none.
     */
    fun findClockTime(text: String): String{

        val findText = timeRegex.find(text)

        return findText?.value ?: ""
    }

    /**
     * Returns "" for null or no match, e.g. "01:02.45" from "Lap 3 01:02.45".
     */
    fun findDurationText(text: String?): String{

        if (text == null) return ""

        val findDuration = durationRegex.find(text)

        return findDuration?.value ?: ""
    }

    /**
     * Calls isConnected through reflection. A null device gives null, which is not true, and any
     * reflection or security failure also gives false.
     */
    fun isDeviceConnected(device: BluetoothDevice?): Boolean {
        return try {
            device?.javaClass?.getMethod("isConnected")?.invoke(device) == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Decides in order. A package in knownRecorders, compared case-insensitively, returns true at
     * once. Otherwise some keyword must appear in the package or channel id while the channel
     * lacks "alertwindownotification". Any exclude word then vetoes the match. Empty keyword lists
     * therefore give false for unknown packages, and any exception also gives false.
     */
    fun isScreenRecordingNotif(
        sbn: StatusBarNotification,
        screenRecordKeywords: List<String>,
        screenRecordNotKeywords: List<String>,
        knownRecorders: List<ScreenRecordingNotifiDataClass>
    ): Boolean {
        return try {
            val packageName = sbn.packageName
            val channelId = sbn.notification.channelId ?: ""

            val isPackageInlist = knownRecorders.any { entry ->
                entry.packageName.equals(
                    packageName,
                    ignoreCase = true
                )
            }

            if (isPackageInlist) return true

            val matchesKeywords = screenRecordKeywords.any { keyword ->
                (packageName.contains(keyword, true) ||
                        channelId.contains(keyword, true)) &&
                        !channelId.contains("alertwindownotification", true)
            }

            if (!matchesKeywords) return false

            val matchesExcludeWords = screenRecordNotKeywords.any { excludeWord ->
                packageName.contains(excludeWord, true) ||
                        channelId.contains(excludeWord, true)
            }

            if (matchesExcludeWords) return false

            true
        } catch (e: Exception) {
            false
        }
    }

    fun isTimerNotification(
        sbn: StatusBarNotification,
        notification: StatusBarNotification?,
        text: String?,
        altText: String?,
        text_rv: List<String>
    ): Boolean {
        val packageName = sbn.packageName
        val groupKey = sbn.notification.channelId

        // Channel id without the "<package>." prefix
        val channelName =
            if (groupKey.startsWith(packageName)) {
                sbn.notification.channelId.removePrefix("$packageName.")
            } else {
                sbn.notification.channelId
            }

        // Taken from the separate notification argument, not from sbn; a null argument or a
        // missing title counts as false.
        val isTimerTitle = notification?.notification?.extras?.getCharSequence("android.title")?.toString()
            ?.contains("timer", true) == true

        // Stopwatch, alarm or lap signals in either text or in the RemoteViews texts make the
        // method return false, whatever the timer signals say.
        val isAlarmNotification = KeywordMatcher.isStopwatchText(text.toString()) ||
                (text != null && text.contains("Alarm", true)) ||
                KeywordMatcher.isStopwatchText(altText.toString()) ||
                (altText != null && altText.contains("Alarm", true)) ||
                KeywordMatcher.lapLabels.any { altText != null && altText.contains(it, true) } ||
                text_rv.any { rv ->
                    KeywordMatcher.stopwatchKeywords.any { rv.contains(it, true) } ||
                            KeywordMatcher.lapLabels.any { rv.contains(it, true) }
                }


        if (!isAlarmNotification) {
            val isTimerKeywords = KeywordMatcher.isTimerText(text.toString()) ||
                    KeywordMatcher.isTimerText(altText.toString()) ||
                    text_rv.any { rv -> KeywordMatcher.timerKeywords.any { rv.contains(it, true) } } ||
                    ((channelName.contains("timer", true) ||
                            channelName.contains("firing", true)) &&
                            !channelName.contains("stopwatch", true))

            // Needs two-digit fields matching the whole text, so "05:30" or "05:30:12" pass but
            // "5:30" does not.
            val timePattern = Regex("\\d{2}:\\d{2}(:\\d{2})?")
            val isFormatTime =
                text != null && timePattern.matches(text)

            // The current clock in the default locale, e.g. "3:07 PM"; used to tell a clock
            // reading apart from a countdown.
            val simpleDateFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
            val currentDateTime = simpleDateFormat.format(Date())

            // A timer text that only shows the current clock time is not a timer
            val isNotifTimer =
                isTimerKeywords && (altText == null || !altText.contains(
                    currentDateTime,
                    true
                ))

            // True for a keyword timer that is not just showing the clock, a text that is only a
            // time such as "05:30", or a title containing "timer".
            val shouldProcess = isNotifTimer ||
                    (isFormatTime && !isAlarmNotification) ||
                    isTimerTitle

            return shouldProcess
        }

        return false
    }

    /** The ticker reading a timer notification's custom view (NotificationUpdateLoop kind 1). */
    var countdownJob: Job? = null

    /** The duration inside a text, e.g. "12:05" from "Timer 12:05 left"; the text itself if none. */
    fun extractTime(text: String): String = durationRegex.find(text)?.value ?: text

    /** The clock part of a time text, e.g. "7:30" from "7:30 AM". */
    fun timePart(text: String): String = clockRegex.find(text)?.value ?: text

    /** The AM/PM part of a time text, "" when it has none. */
    fun periodPart(text: String): String = ampmRegex.find(text)?.value ?: ""

    /** Closes the small timer and stopwatch views and shows the alarm in their place. */
    suspend fun clearSmallViews(context: Context) {
        NotchStateManager.checkTimerLayout()
        NotchStateManager.checkStopWatchLayout()
        NotchStateManager.showAlarmLayout()
    }

    /** A finished timer: the big timer layout is shown. */
    suspend fun expandTimer(context: Context) {
        NotchViewHolder.bindTimerViews(context)
        NotchAnimator.showTimer()
    }

    /** Follows a stopwatch drawn in a custom view by reading its texts each second. */
    fun startStopwatchJob(sbn: StatusBarNotification, context: Context) {
        // Cancelling first keeps a single stopwatch loop; run gets this coroutine's scope, so
        // cancelling stopwatchJob cancels that scope.
        stopwatchJob?.cancel()
        stopwatchJob = CoroutineScope(Dispatchers.Default).launch {
            NotificationUpdateLoop(0, sbn, context).run(this)
        }
    }

    /** Follows a timer drawn in a custom view by reading its texts each second. */
    fun startTimerTicker(context: Context, sbn: StatusBarNotification) {
        // Cancelling first keeps a single timer loop per countdownJob.
        countdownJob?.cancel()
        countdownJob = CoroutineScope(Dispatchers.Default).launch {
            NotificationUpdateLoop(1, sbn, context).run(this)
        }
    }

    /**
     * The job is cancelled before the stopwatch notification and its pause, lap, start and reset
     * actions are cleared. The "shown" flag is reset so the stopwatch layout is treated as not yet
     * shown when a new stopwatch appears.
     */
    fun clearStopwatchState() {
        stopwatchJob?.cancel()
        stopwatchJob = null
        pendingStopwatchText = null
        FloatingNotifService.swSBN = null
        FloatingNotifService.pauseSWAction = null
        FloatingNotifService.lapSWAction = null
        FloatingNotifService.startSWAction = null
        FloatingNotifService.resetSWAction = null
        FloatingNotifService.hasShownSwLayout = false
    }

    /**
     * Restores the running-timer text and hides the times-up text before stopping both timer jobs.
     * It then clears the timer notification, its actions and the shown flag, the timer counterpart
     * of clearStopwatchState.
     */
    fun clearTimerState() {
        NotchViewHolder.timerText?.visibility = View.VISIBLE
        NotchViewHolder.bgTimerText?.visibility = View.VISIBLE
        NotchViewHolder.timesUpText?.visibility = View.GONE
        // countdownJob is the ticker that startTimerTicker sets, so clearing the timer also stops
        // reading the timer's custom view.
        countdownJob?.cancel()
        countdownJob = null
        pendingIslandText = null
        timerJob?.cancel()
        timerJob = null
        FloatingNotifService.tiSBN = null
        FloatingNotifService.pauseTIAction = null
        FloatingNotifService.addTIAction = null
        FloatingNotifService.startTIAction = null
        FloatingNotifService.resetTIAction = null
        FloatingNotifService.hasShownTiLayout = false
    }

    fun startBackgroundCheck(context: Context) {
        // Main is used so the view changes in refreshOverlays run on the main thread; its IO step
        // returns to Main afterwards.
        CoroutineScope(Dispatchers.Main).launch {
            refreshOverlays(context)
        }
    }

    fun updateIslandState(context: Context, text: String) {
        CoroutineScope(Dispatchers.Main).launch {
            NotchViewHolder.showIslandStatus(context, text)
        }
    }

    /**
     * Works only when none of the 21 listed visibility values equals VISIBLE. It takes the first
     * entry of AnimationState.connectedDevices and marks the connection state false, then
     * refreshes the Bluetooth icon on Main. updateBluetoothIcon catches its own errors, so this
     * try only covers launching.
     */
    fun reconnectBluetoothDevice(context: Context) {

        val visibilityValues = listOf(
            NotchViewHolder.smallNotifVisibility,
            NotchViewHolder.alarmVisibility,
            NotchViewHolder.telyCallVisibility,
            NotchViewHolder.layoutFlags,
            NotchViewHolder.timerVisibility,
            NotchViewHolder.chargingVisibility,
            NotchViewHolder.musicVisibility,
            NotchViewHolder.weatherVisibility,
            NotchViewHolder.alarmCardVisibility,
            NotchViewHolder.findDirectionVisibility,
            NotchViewHolder.flashVisibility,
            NotchViewHolder.notifLayoutFlag,
            NotchViewHolder.batteryVisibility,
            NotchViewHolder.mainVisibility,
            NotchViewHolder.otherCallVisibility,
            NotchViewHolder.expiryVisibility,
            NotchViewHolder.screenRecordVisibility,
            NotchViewHolder.silentAlertVisibility,
            NotchViewHolder.notifVisibility,
            NotchViewHolder.mapVisibility,
            NotchViewHolder.torchVisibility,
        )

        // Nothing is done while any island layout is showing
        val allHidden = visibilityValues.all { it != View.VISIBLE }

        if (!allHidden) return

        // Below Android 12 no runtime permission is needed, so the check is skipped there.
        if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            androidx.core.content.ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val device = AnimationState.connectedDevices.firstOrNull() as BluetoothDevice?
            if (device != null) {
                AnimationState.updateConnectionState(false)

                try {
                    CoroutineScope(Dispatchers.Main).launch {
                        updateBluetoothIcon(device, context)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Ringer broadcast handler. Its list is the Bluetooth list without silentAlertVisibility, so a
     * ringer island already on screen does not block a new mode from replacing it.
     */
    fun onRingerModeChanged(context: Context, intent: Intent) {

        val visibilityValues = listOf(
            NotchViewHolder.smallNotifVisibility,
            NotchViewHolder.alarmVisibility,
            NotchViewHolder.telyCallVisibility,
            NotchViewHolder.layoutFlags,
            NotchViewHolder.timerVisibility,
            NotchViewHolder.chargingVisibility,
            NotchViewHolder.musicVisibility,
            NotchViewHolder.weatherVisibility,
            NotchViewHolder.alarmCardVisibility,
            NotchViewHolder.findDirectionVisibility,
            NotchViewHolder.flashVisibility,
            NotchViewHolder.notifLayoutFlag,
            NotchViewHolder.batteryVisibility,
            NotchViewHolder.mainVisibility,
            NotchViewHolder.otherCallVisibility,
            NotchViewHolder.expiryVisibility,
            NotchViewHolder.screenRecordVisibility,
            NotchViewHolder.notifVisibility,
            NotchViewHolder.mapVisibility,
            NotchViewHolder.torchVisibility,
        )

        val anyVisible = visibilityValues.any { it == View.VISIBLE }

        // When the island is switched off or another layout is showing, the clock tick and ringer
        // views are stopped. The current mode is also recorded, so the same mode is not shown
        // later as a change; -2 stands for an unavailable AudioManager and matches no mode.
        if (!PreferenceStore.getBoolean(
                context,
                "isIslandEnabled",
                false
            ) || anyVisible
        ) {
            tickRunnable?.let { clockHandler?.removeCallbacks(it) }

            if (NotchViewHolder.silentAlertVisibility == View.VISIBLE) {

                NotchViewHolder.silentAlertLayout?.visibility = View.GONE
                NotchViewHolder.silentAlertVisibility = View.GONE

                NotchViewHolder.visibleSilentLayout?.visibility = View.GONE
                NotchViewHolder.visibleVibrateLayout?.visibility = View.GONE
                NotchViewHolder.visibleRingLayout?.visibility = View.GONE
            }

            try {
                RingerState.lastRingerMode = RingerState.audioManager?.ringerMode ?: -2
            } catch (e: Exception) {}
            return
        }

        // A missing extra gives -1. A mode equal to the last recorded one is ignored, so two
        // VIBRATE broadcasts in a row show once.
        val currentMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1)

        if (currentMode == RingerState.lastRingerMode) return

        // Recorded before the per-mode setting checks, so a change whose alert is turned off still
        // counts as seen.
        RingerState.lastRingerMode = currentMode

        when (currentMode) {
            AudioManager.RINGER_MODE_SILENT -> {
                if (AppPrefs.isSilentAlertEnabled(MyAccesibilityService.context)) {
                    // Clearing the running shake lets showRingerMode start its animation from the
                    // beginning.
                    NotchViewHolder.silentAlertLayout?.clearAnimation()
                    showRingerMode(context, "Silent")
                }
            }

            AudioManager.RINGER_MODE_VIBRATE -> {
                if (AppPrefs.isVibrateAlertEnabled(MyAccesibilityService.context)) {
                    NotchViewHolder.silentAlertLayout?.clearAnimation()
                    showRingerMode(context, "Vibrate")
                }
            }

            AudioManager.RINGER_MODE_NORMAL -> {
                if (AppPrefs.isRingAlertEnabled(MyAccesibilityService.context)) {
                    NotchViewHolder.silentAlertLayout?.clearAnimation()
                    showRingerMode(context, "Ring")
                }
            }
        }
    }

    fun showRingerMode(context: Context, mode: String) {
        CoroutineScope(Dispatchers.Main).launch {
            NotchViewHolder.showRingerAlert(context, mode)
        }
    }

    /**
     * Cancelling first means rapid notifications leave only the newest showNotification call
     * running.
     */
    fun launchNotificationJob(context: Context, notification: StatusBarNotification) {
        notifJob?.cancel()
        notifJob =
            CoroutineScope(Dispatchers.Default).launch {
                NotchViewHolder.showNotification(
                    context,
                    notification
                )
            }
    }

    /**
     * The target is an absolute elapsedRealtime instant, which keeps counting in deep sleep and
     * ignores wall-clock changes. For example, a 60000 ms delay at 1,000,000 gives a target of
     * 1,060,000. countdown is called inside with() because it is a member extension of
     * ElapsedTimerCoroutine.
     */
    fun scheduleTimerUpdate(delayMillis: Long) {
        timerJob?.cancel()
        val triggerTimeMs = SystemClock.elapsedRealtime() + delayMillis
        timerJob = CoroutineScope(Dispatchers.Default).launch {
            with(ElapsedTimerCoroutine) { countdown(triggerTimeMs) }
        }
    }

    /**
     * Hides all ringer layouts, starts the animation for [ringMode]
     * and returns the layout that belongs to it.
     */
    fun selectRingerView(ringMode: Any): RelativeLayout?  {
        val candidates = listOf<RelativeLayout?>(
            NotchViewHolder.visibleSilentLayout,
            NotchViewHolder.visibleRingLayout,
            NotchViewHolder.visibleVibrateLayout
        )

        candidates.forEach { it?.visibility = View.GONE }

        // when on Any matches by equals, so either the label or the AudioManager int works:
        // "Silent" or 0, "Ring" or 2, "Vibrate" or 1. Silent plays no shake animation, and any
        // other value returns null with all three layouts hidden.
        return when (ringMode) {
            "Silent", AudioManager.RINGER_MODE_SILENT -> {
                NotchViewHolder.silentLottie?.playAnimation()
                NotchViewHolder.visibleSilentLayout
            }

            "Ring", AudioManager.RINGER_MODE_NORMAL -> {
                NotchViewHolder.ringLottie?.playAnimation()
                NotchViewHolder.silentAlertLayout?.startAnimation(
                    AnimationUtils.loadAnimation(
                        MyAccesibilityService.context,
                        R.anim.shake_animation_ring
                    )
                )
                NotchViewHolder.visibleRingLayout
            }

            "Vibrate", AudioManager.RINGER_MODE_VIBRATE -> {
                NotchViewHolder.vibrationLottie?.playAnimation()
                NotchViewHolder.silentAlertLayout?.startAnimation(
                    AnimationUtils.loadAnimation(
                        MyAccesibilityService.context,
                        R.anim.shake_animation_vb
                    )
                )
                NotchViewHolder.visibleVibrateLayout
            }

            else -> null
        }
    }

    suspend fun refreshOverlays(context: Context) {
        // Runs only while none of the main, screen-record, music, weather, alarm-card and
        // direction layouts is visible. Otherwise nothing is changed.
        if (NotchViewHolder.mainVisibility != View.VISIBLE && NotchViewHolder.screenRecordVisibility != View.VISIBLE
            && NotchViewHolder.musicVisibility != View.VISIBLE && NotchViewHolder.weatherVisibility != View.VISIBLE
            && NotchViewHolder.alarmCardVisibility != View.VISIBLE && NotchViewHolder.findDirectionVisibility != View.VISIBLE
            ) {
            NotchViewHolder.bindTimerViews(context)
            // The timer decision runs on IO, and the views are touched back on the caller's
            // dispatcher: the timer panel comes back while a clock app's timer is followed
            // (FloatingNotifService.tiSBN) and the timer island is switched on.
            if (withContext(Dispatchers.IO) {
                    FloatingNotifService.tiSBN != null && app.settings.IslandSettings.isTimerEnabled(context)
                }
            ) {
                MyAccesibilityService.touchView?.visibility = View.GONE
                NotchAnimator.showTimer()
            }

            // After the timer decision every listed group is hidden, and the map, torch and
            // screen-record checks run last.
            hideSmallOtherCallGroup(false)
            hideChargingGroup()
            hideMusicAnimation()
            hideBigWeatherGroup()
            hideAlarmCardGroup(false)
            hideDirectionGroup()
            hideFlashGroup()
            hideBluetoothGroup()
            hideStopWatchGroup(3)
            hideExpiryGroup()
            hideScreenRecordingGroup()
            hideSilentAlertGroup()
            hideNotifGroup()
            hideContainerGroup()
            hideFeatureHighlightsAnimation()

            NotchStateManager.checkMapLayout()
            NotchStateManager.checkTorchLayout()
            NotchStateManager.checkScreenRecordLayout()
        }
    }

    /**
     * Runs the alarm, timer and screen-record checks first. It stops if the small stopwatch or
     * small map is already visible, so neither is shown twice or covered. Otherwise it shows the
     * stopwatch, hides the small notification and repeats the map, torch and screen-record checks.
     */
    suspend fun updateStopwatchOverlay() {
        NotchStateManager.checkAlarmLayout()
        NotchStateManager.checkTimerLayout()
        NotchStateManager.checkScreenRecordLayout()

        if (MyAccesibilityService.relSmallStopWatchLayout_visibility == View.VISIBLE ||
            MyAccesibilityService.reSmallMapLayout_visibility == View.VISIBLE
        ) return

        NotchStateManager.showStopWatchLayout()
        NotchStateManager.hideSmallNotifLayout()
        NotchStateManager.checkMapLayout()
        NotchStateManager.checkTorchLayout()
        NotchStateManager.checkScreenRecordLayout()
    }

    /**
     * Timer counterpart of updateStopwatchOverlay: the stopwatch check takes the timer check's
     * place, and the small timer layout is the one tested and shown.
     */
    suspend fun updateTimerOverlay() {
        NotchStateManager.checkAlarmLayout()
        NotchStateManager.checkStopWatchLayout()
        NotchStateManager.checkScreenRecordLayout()

        if (MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE ||
            MyAccesibilityService.reSmallMapLayout_visibility == View.VISIBLE
        ) return

        NotchStateManager.showTimerLayout()
        NotchStateManager.hideSmallNotifLayout()
        NotchStateManager.checkMapLayout()
        NotchStateManager.checkTorchLayout()
        NotchStateManager.checkScreenRecordLayout()
    }
}
