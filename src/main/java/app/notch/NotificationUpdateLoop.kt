/*
 * Runs one of three jobs chosen by kind. Kinds 0 and 1 poll a StatusBarNotification every second
 * for clock-like text and push changes to the stopwatch or island timer text. Any other kind fills
 * a CallViewHolder row from a CallRecord. The polling loops keep the last shown text in
 * NotifHelper across calls. They end by cancelling the caller's scope, so run must be given a
 * scope it may cancel.
 */
package app.notch

import android.content.Context
import android.graphics.Bitmap
import android.service.notification.StatusBarNotification
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.callhistory.CallActionLambda
import app.callhistory.CallRecord
import app.callhistory.CallViewHolder
import app.keywords.KeywordMatcher
import app.navigation.NotificationListLambda
import app.notch.coroutines2.NotchCoroutine
import com.zentenix.notchscreenview.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class NotificationUpdateLoop(
    private val kind: Int,
    private val source: Any?,
    private val context: Context,
    private val count: Int = 0,
    private val info: CallRecord? = null,
    private val position: Int = 0
) {
    /**
     * source must be a StatusBarNotification for kinds 0 and 1 and a CallViewHolder otherwise; a
     * wrong type throws ClassCastException.
     */
    suspend fun run(scope: CoroutineScope) {
        when (kind) {
            0 -> stopwatchLoop(scope, source as StatusBarNotification)
            1 -> islandLoop(scope, source as StatusBarNotification)
            else -> bindCall()
        }
    }


    private suspend fun stopwatchLoop(
        scope: CoroutineScope,
        notification: StatusBarNotification
    ) {
        if (!scope.isActive) return
        delay(1000)
        var texts = withContext(
            Dispatchers.IO,
            NotificationListLambda(notification, context, 3)
        ) as List<String>
        // Counts consecutive polls that found the same text as the one last shown.
        var stableCount = 0
        while (true) {
            // True when some action title appears inside a KeywordMatcher.startLabels entry; the
            // label contains the title, not the other way round.
            val isRunning = notification.notification?.actions?.any { action ->
                action != null && KeywordMatcher.startLabels.any { label ->
                    label.contains(action.title, ignoreCase = true)
                }
            } ?: false
            val currentText = texts.firstOrNull { NotifHelper.clockRegex.matches(it) }
            // No clock text, or a reading of 00:00, leaves the count untouched, and this loop
            // keeps polling.
            if (currentText != null && currentText != "00:00") {
                if (currentText == NotifHelper.pendingStopwatchText) {
                    stableCount++
                } else {
                    stableCount = 0
                    NotifHelper.pendingStopwatchText = currentText
                    withContext(Dispatchers.Main, SwLayoutTextLambda(currentText))
                }
                // Cancelling lets the current pass finish; the isActive check below ends it. E.g.
                // polls reading 00:05 four times give counts 0, 1, 2, 3, so the fourth poll stops.
                if (isRunning) scope.cancel()
                if (stableCount >= 3) scope.cancel()
            }
            if (!scope.isActive) return
            delay(1000)
            texts = withContext(
                Dispatchers.IO,
                NotificationListLambda(notification, context, 3)
            ) as List<String>
        }
    }

    /**
     * Mirrors stopwatchLoop, but uses startLabels2, list kind 4 and the island text slot. It also
     * stops as soon as a poll finds no clock text.
     */
    private suspend fun islandLoop(
        scope: CoroutineScope,
        notification: StatusBarNotification
    ) {
        if (!scope.isActive) return
        delay(1000)
        var texts = withContext(
            Dispatchers.IO,
            NotificationListLambda(notification, context, 4)
        ) as List<String>
        var stableCount = 0
        while (true) {
            val isRunning = notification.notification?.actions?.any { action ->
                action != null && KeywordMatcher.startLabels2.any { label ->
                    label.contains(action.title, ignoreCase = true)
                }
            } ?: false
            val currentText = texts.firstOrNull { NotifHelper.clockRegex.matches(it) }
            if (currentText != null && currentText != "00:00") {
                if (currentText == NotifHelper.pendingIslandText) {
                    stableCount++
                } else {
                    stableCount = 0
                    NotifHelper.pendingIslandText = currentText
                    withContext(Dispatchers.Main) { SmallTimerTextLambda(currentText) }
                }
                if (isRunning) scope.cancel()
                if (stableCount >= 3) scope.cancel()
            } else if (currentText == null) {
                scope.cancel()
            }
            if (!scope.isActive) return
            delay(1000)
            texts = withContext(
                Dispatchers.IO,
                NotificationListLambda(notification, context, 4)
            ) as List<String>
        }
    }

    /**
     * info must be non-null here, or the !! throws.
     */
    private suspend fun bindCall() {
        val viewHolder = source as CallViewHolder
        val result = info!!
        var displayText: String = withContext(
            Dispatchers.IO,
            NotchCoroutine(position, result) as suspend CoroutineScope.() -> Any?
        ) as String

        // E.g. status "Missed", count 2 and text "5m" give "Missed (2) • 5m"; a count of 0 drops
        // the bracket.
        if (count > 0) {
            displayText = "" + result.status + " (" + count + ") • " + displayText
        } else {
            displayText = "" + result.status + " • " + displayText
        }

        val durationText: TextView = viewHolder.timeView
        durationText.text = displayText

        // A null bitmap from the IO lookup falls back to the bundled default drawable.
        val initialBitmap: Bitmap? = withContext(
            Dispatchers.IO,
            CallActionLambda(context, result, 0)
        ) as Bitmap?

        if (initialBitmap != null) {
            val avatarImage: ImageView = viewHolder.avatar
            avatarImage.setImageBitmap(initialBitmap)
        } else {
            val placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.resource_default)
            val placeholderImage: ImageView = viewHolder.avatar
            placeholderImage.setImageDrawable(placeholderDrawable)
        }
    }
}
