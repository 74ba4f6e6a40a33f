package app.keywords

/**
 * Word lists used to recognise notification actions and texts (calls, alarms, timers, stopwatches,
 * screen recorders) and the colour palettes of the animation screen. Matching ignores case.
 */
object KeywordMatcher {

    // ---- alarms ----

    /** Titles or texts naming an alarm's end: it was snoozed, missed or dismissed. */
    val alarmEndKeywords: List<String> = listOf("snoozed", "missed", "dismissed", "stopped", "ended")

    /** Action titles that stop a running item. */
    val stopKeywords: List<String> = listOf("stop", "end", "finish", "turn off")

    // ---- stopwatch ----

    val stopwatchKeywords: List<String> = listOf("stopwatch", "stop watch", "chronometer", "lap")
    val stopwatchStartKeywords: List<String> = listOf("start", "resume", "continue")
    val stopwatchPauseKeywords: List<String> = listOf("pause", "stop")
    val stopwatchResetKeywords: List<String> = listOf("reset", "clear")
    val stopwatchLapKeywords: List<String> = listOf("lap", "split")

    /** Texts shown beside a stopwatch lap list. */
    val lapLabels: List<String> = listOf("lap", "laps", "split")

    /** Action titles present while a stopwatch runs. */
    val startLabels: List<String> = listOf("Pause", "Stop", "Lap")

    /** Action titles present while a timer runs. */
    val startLabels2: List<String> = listOf("Pause", "Stop", "+1:00", "Add 1 min")

    // ---- timer ----

    val timerKeywords: List<String> = listOf("timer", "countdown", "count down")
    val timerStartKeywords: List<String> = listOf("start", "resume", "continue")
    val timerPauseKeywords: List<String> = listOf("pause", "stop")
    val timerResetKeywords: List<String> = listOf("reset", "delete", "cancel")
    val timerAddKeywords: List<String> = listOf("+1", "add 1 min", "+ 1:00", "1 min")

    // ---- screen recording ----

    /** Channel ids of screen recorders. */
    val screenRecorderKeywords: List<String> = listOf("screen_record", "screenrecord", "screen record", "recorder", "recording", "capture")

    /** Packages that record sound only, never the screen. */
    val soundRecorderKeywords: List<String> = listOf("sound", "voice", "audio", "callrecord", "call_record", "dictaphone")

    // ---- palettes ----

    /** Swatch drawables of the wave tail colours. */
    val tailColorIds: List<Int> = listOf(
        com.zentenix.notchscreenview.R.drawable.prefs_swatch_red,
        com.zentenix.notchscreenview.R.drawable.prefs_swatch_orange,
        com.zentenix.notchscreenview.R.drawable.prefs_swatch_yellow,
        com.zentenix.notchscreenview.R.drawable.prefs_swatch_green,
        com.zentenix.notchscreenview.R.drawable.prefs_swatch_cyan,
        com.zentenix.notchscreenview.R.drawable.prefs_swatch_blue,
        com.zentenix.notchscreenview.R.drawable.prefs_swatch_purple,
        com.zentenix.notchscreenview.R.drawable.prefs_swatch_pink,
    )

    /** Swatch drawables of the text colours: white first, then the tail colours. */
    val extraColorIds: List<Int> = listOf(com.zentenix.notchscreenview.R.drawable.prefs_swatch_white) + tailColorIds

    /** Colour entries matching tailColorIds: one hex colour each, or several for a gradient. */
    val accentColors: List<List<String>> = listOf(
        listOf("#FF3B30"), listOf("#FF9500"), listOf("#FFCC00"), listOf("#34C759"),
        listOf("#32ADE6"), listOf("#007AFF"), listOf("#AF52DE"), listOf("#FF2D55"),
    )

    /** Colour entries matching extraColorIds. */
    val accentColorsWithWhite: List<List<String>> = listOf(listOf("#FFFFFF")) + accentColors

    // ---- matching ----

    private fun has(text: CharSequence?, words: List<String>): Boolean =
        text != null && words.any { text.contains(it, ignoreCase = true) }

    private val answerWords = listOf("answer", "accept", "pick up", "pickup")
    private val rejectWords = listOf("decline", "reject", "deny")
    private val hangUpWords = listOf("hang up", "hangup", "end call", "end")
    private val dismissWords = listOf("dismiss")
    private val snoozeWords = listOf("snooze")
    private val videoWords = listOf("video")

    fun isAnswerLabel(text: CharSequence?): Boolean = has(text, answerWords)

    fun isAnswerCallLabel(text: CharSequence?): Boolean = has(text, listOf("answer call", "accept call", "join call"))

    fun isAnswerText(text: CharSequence?): Boolean = has(text, answerWords)

    fun isVideoCallLabel(text: CharSequence?): Boolean = has(text, listOf("video call", "answer video", "accept video"))

    fun isVideoWord(text: CharSequence?): Boolean = has(text, videoWords)

    /** Other labels that take a call: joining a group call. */
    fun isLoginLabel(text: CharSequence?): Boolean = has(text, listOf("join"))

    fun isRejectCall(text: CharSequence?): Boolean = has(text, rejectWords)

    fun isRejectLabel(text: CharSequence?): Boolean = has(text, rejectWords)

    /** Other labels that turn a call away. */
    fun isWickedLabel(text: CharSequence?): Boolean = has(text, listOf("ignore", "busy", "not now"))

    fun isSkipLabel(text: CharSequence?): Boolean = has(text, listOf("skip"))

    fun isCancelLabel(text: CharSequence?): Boolean = has(text, listOf("cancel"))

    fun isHangUpText(text: CharSequence?): Boolean = has(text, hangUpWords)

    fun isDismissText(text: CharSequence?): Boolean = has(text, dismissWords)

    fun isDismissAction(text: CharSequence?): Boolean = has(text, dismissWords + listOf("stop"))

    fun isIgnoredTitle(text: CharSequence?): Boolean = has(text, dismissWords + listOf("stop"))

    fun isSnoozeAction(text: CharSequence?): Boolean = has(text, snoozeWords)

    fun isSnoozeTitle(text: CharSequence?): Boolean = has(text, snoozeWords)

    fun isOpenText(text: CharSequence?): Boolean = has(text, listOf("open", "view"))

    /** Action titles that answer or return a call. */
    fun isCallActionText(text: CharSequence?): Boolean = has(text, answerWords + listOf("call back", "callback"))

    /** Action titles that belong to a call notification. */
    fun matches(text: CharSequence?): Boolean = has(text, answerWords + rejectWords + hangUpWords)

    fun isOngoingCallText(text: CharSequence?): Boolean = has(text, listOf("ongoing call", "on call", "call in progress", "dialing"))

    /** Texts of a group call ("group"). */
    fun isGroupName(text: CharSequence?): Boolean = has(text, listOf("group"))

    /** Texts naming the caller ("call from"). */
    fun isCallFrom(text: CharSequence?): Boolean = has(text, listOf("call from", "calling", "incoming"))

    /** Sender texts of call notifications. */
    fun isCallPackage(text: CharSequence?): Boolean = has(text, listOf("call", "dialer", "phone", "incallui"))

    /** Alarm titles. */
    fun containsKeyword(text: CharSequence?): Boolean = has(text, listOf("alarm", "wake up"))

    fun isStopwatchText(text: CharSequence?): Boolean = has(text, stopwatchKeywords)

    fun matchesStopwatchText(text: CharSequence?): Boolean = has(text, stopwatchKeywords)

    fun matchesStopwatchTitle(text: CharSequence?): Boolean = has(text, stopwatchKeywords)

    fun matchesFieldW(text: CharSequence?): Boolean = has(text, listOf("stopwatch", "stop watch"))

    fun matchesSharedLabel(text: CharSequence?): Boolean = has(text, lapLabels)

    fun isTimerText(text: CharSequence?): Boolean = has(text, timerKeywords)

    fun matchesTimerTitle(text: CharSequence?): Boolean = has(text, timerKeywords)

    /** Route or distance words of a navigation notification. */
    fun isSequenceWord(text: CharSequence?): Boolean = has(text, listOf("min", "km", "mi", "hr", "ft", " m "))
}
