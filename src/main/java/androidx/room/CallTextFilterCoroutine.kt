/*
 * Four suspend helpers. One keeps an observer registered with the database's invalidation tracker
 * only while it loops over an emitter. One folds entries into an accumulator and records each
 * entry it applies. One picks a caller number or name out of notification texts. One wraps its
 * arguments in an operation and passes it on.
 */
package androidx.room

import android.content.Context
import com.zentenix.notchscreenview.db.CallDatabase_Impl
import app.notch.NotificationTextHelper
import java.util.concurrent.Callable

// Re-runs the query for every signal from the emitter and hands each result to the collector.
suspend fun collectInvalidations(
    database: CallDatabase_Impl,
    observer: d_2,
    emitter: be.d_2,
    query: Callable<Any?>,
    collector: be.d_2
) {
    database.invalidationTracker.a(observer)
    try {
        val channelCollector = be.a_2(emitter)
        while (channelCollector.a()) {
            channelCollector.c()
            collector.k(query.call())
        }
    } finally {
        // Running this in finally removes the observer whether the loop ends normally or throws.
        database.invalidationTracker.d(observer)
    }
}

suspend fun applyPreferenceEntries(
    entries: List<i3.c_2>,
    items: ArrayList<g3.e_2>,
    initial: Any?
): Any? {
    var acc = initial
    for (entry in entries) {
        // Only entries whose check passes on the current accumulator are recorded and applied, and
        // each one sees the result of those before it.
        if (entry.a(acc)) {
            items.add(g3.e_2(entry, null, 0))
            acc = entry.b(i3.e_2(entry.e.value, entry.f), acc)
        }
    }
    return acc
}

// Returns the first text the helper accepts as a number or name; otherwise the last
// long enough number seen, or an empty string.
suspend fun findCallText(context: Context, texts: List<String>): String {
    val blocklist = listOf(
        "Phone", "Voice call", "Incoming call", "REC", "Video paused",
        "On hold", "on hold", "/", "00:00", "1 on hold", "Calling…",
        "CallApp", "Outgoing call"
    )
    val digitsOnly = Regex("^[+]?[0-9\\s\\-()]+$")
    val hasLetters = Regex(".*[a-zA-Z].*")
    val hasTimePattern = Regex(".*\\d{2}:\\d{2}.*")
    val nonDigit = Regex("[^0-9]")

    var fallback: String? = null

    for (text in texts) {
        val trimmed = text.trim()
        // Matching is exact and case-sensitive, which is why both "On hold" and "on hold" are
        // listed.
        if (trimmed in blocklist) continue

        if (digitsOnly.matches(trimmed)) {
            val digits = nonDigit.replace(trimmed, "")
            // Digits are counted after spaces, dashes, brackets and plus are stripped, so "+1
            // (555) 010-0000" has 11 and qualifies, while a 7-digit number does not.
            if (digits.length >= 10) {
                if (NotificationTextHelper.updateAppInfo(context, trimmed)) return trimmed
                // A later qualifying number overwrites an earlier one, so the fallback is the last
                // long number the helper rejected.
                fallback = trimmed
            }
        } else if (hasLetters.matches(trimmed)) {
            val len = trimmed.length
            // Texts with letters are skipped if they are one character long, longer than 50, or
            // contain an hh:mm-like pair such as "Call 01:23".
            if (len in 2..50 && !hasTimePattern.matches(trimmed)) {
                if (NotificationTextHelper.updateAppInfo(context, trimmed)) return trimmed
            }
        }
    }
    return fallback ?: ""
}

suspend fun runScopedOperation(
    scope: zd.x_2,
    host: c1.v_2,
    settings: v.f_2,
    onStart: nd.k_2,
    onStop: nd.k_2,
    state: c1.t
) {
    val handle = w.e_2(host)
    val operation = w.q_2(scope, settings, onStart, onStop, state, handle, null)
    com.bumptech.glide.c_2.h(host, operation)
}
