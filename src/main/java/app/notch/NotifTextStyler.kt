package app.notch

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import app.callhistory.WeatherUpdateCoroutine
import app.dispatch2.TaskRunner
import app.keywords.KeywordMatcher
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds state shared by every call: isBigViewShown, plus the single handler and the pending task
 * that later calls replace.
 */
object NotifTextStyler {

    var notifHandler: Handler? = null
    var pendingRunnable: TaskRunner? = null
    var isBigViewShown = false

    /** Hides the navigation notification card; the next map notification may show it again. */
    fun hideNotification() {
        NotchViewHolder.motionContainer?.visibility = View.GONE
        isBigViewShown = false
    }

    /**
     * Walks the accessibility tree depth-first. Returns true if this node or any node below it has
     * a content description that KeywordMatcher accepts.
     */
    suspend fun scanChildNodes(
        info: AccessibilityNodeInfo?,
        context: Context,
    ): Boolean {
        if (info == null) {
            return false
        }

        var isDataFound = false
        val childCount = info.childCount

        for (i in 0 until childCount) {
            // A failure on one child only skips that child
            try {
                // getChild can return null, so that child is skipped.
                val child = info.getChild(i) ?: continue

                // Check if this node needs processing (is a MapView or has content)
                if (child.className == "com.google.android.gms.maps.MapView" || child.contentDescription != null) {

                    child.getBoundsInScreen(Rect())

                    // A null description becomes "", and the text is lowercased before keyword
                    // matching.
                    val clean = child.contentDescription?.toString()?.lowercase() ?: ""

                    // If the route/distance keywords are found, process the weather update
                    if (KeywordMatcher.isSequenceWord(clean)) {
                        isDataFound = true
                        // For example, "  12 min to home" gives "12". Splitting an empty string
                        // yields [""], so first() never throws here.
                        val firstWord = clean.trim().split(Regex("\\s+"))
                            .first()
                        // WeatherUpdateCoroutine is built on the main dispatcher.
                        withContext(Dispatchers.Main) {
                            WeatherUpdateCoroutine(
                                firstWord,
                                clean,
                                context
                            )
                        }
                    }
                }

                // Recursive call: only while data hasn't been found yet
                // (to avoid unnecessary work/deep traversal).
                if (child.childCount > 0 && !isDataFound) {
                    // Once a match is found, later siblings are still checked but are no longer
                    // descended into.
                    val result = scanChildNodes(child, context)
                    if (result) {
                        isDataFound = true
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
        }

        return isDataFound
    }

    /**
     * Build the notification text CharSequence including style spans and dynamic size.
     */
    suspend fun buildNotifText(
        service: FloatingNotifService,
        title: CharSequence,
        body: String,
        sbn: StatusBarNotification,
        mEncryptDesc: String
    ): CharSequence {
        // 1. Create the SpannableStringBuilder
        val builder = SpannableStringBuilder(title)

        // 2. Set the foreground color for the entire title
        builder.setSpan(
            ForegroundColorSpan(android.graphics.Color.parseColor(mEncryptDesc)),
            0,
            title.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Check if 'title' is already a Spanned object (i.e., it has existing styles/spans)
        if (title is Spanned) {
            // A styled title resets the flag and returns at the end of this block, so it never
            // reaches the map branch below.
            isBigViewShown = false
            val spanned: Spanned = title

            // Find all existing StyleSpan instances in the original 'title'
            val existingSpans = spanned.getSpans(
                0,
                title.length,
                StyleSpan::class.java
            )

            // Iterate through each found StyleSpan
            for (styleSpan in existingSpans) {

                // Get the original start and end index of this span
                val start = spanned.getSpanStart(styleSpan)
                // The builder starts with the same characters as title, so each span's range
                // carries over unchanged.
                val end = spanned.getSpanEnd(styleSpan)

                // Get the original style flags (e.g., BOLD, ITALIC)
                val spanFlags = styleSpan.style

                // Bold runs get _6ssp and every other StyleSpan run gets _10ssp. Text outside
                // StyleSpans gets no size span.
                val newStyleSpan = if (spanFlags == Typeface.BOLD) {
                    AbsoluteSizeSpan(
                        service.resources.getDimensionPixelSize(R.dimen._6ssp),
                        false
                    )
                } else
                    AbsoluteSizeSpan(
                        service.resources.getDimensionPixelSize(R.dimen._10ssp),
                        false
                    )
                // 3. Apply the size span over the same range in the 'builder'
                builder.setSpan(
                    newStyleSpan,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return builder
        } else {
            // If 'title' is just a plain String, apply the default size.
            builder.setSpan(
                AbsoluteSizeSpan(
                    service.resources.getDimensionPixelSize(R.dimen._5ssp),
                    false
                ),
                0,
                title.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Without the running service and its big view, the result is the color and size spans
        // alone.
        if (!MyAccesibilityService.isServiceRunning() || MyAccesibilityService.mFloatingBigView == null) {
            return builder
        }

        // body must be non-empty, because substring(0, 1) throws on "".
        val sequencePart = body.substring(0, 1)
        // The map view opens only for a body starting with "0", with the map active and no big
        // view shown yet.
        if ((sequencePart == "0" && NotchController.isMapActive() && !isBigViewShown)) {

            val whiteColorSpan = ForegroundColorSpan(Color.parseColor("#FFFFFFFF"))

            // Apply the white span across the entire length of the title (0 to title.length)
            builder.setSpan(
                whiteColorSpan,
                0,
                title.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The flag is also set immediately below; this delayed post sets it again after 500
            // ms.
            Handler(Looper.getMainLooper()).postDelayed({
                isBigViewShown = true
            }, 500)

            NotchViewHolder.finalTitle?.text = builder
            NotchViewHolder.destinationAnimation?.playAnimation()
            NotchViewHolder.destinationMapAnimation?.playAnimation()
            // body is expected as "distance · road · time"; for example, "0.3 km · Main St · 2
            // min" fills distance "0.3 km", road "Main St" and time "2 min". Index 2 is read
            // first, so a body with fewer than three parts changes none of the fields.
            try {
                (body.split(" · ")).apply {
                    NotchViewHolder.finalTime?.text = (this[2].trim())
                    NotchViewHolder.finalRoad?.text = (this[1].trim())
                    NotchViewHolder.finalDistance?.text = (this[0].trim())
                }
            } catch (_: Exception) {

            }
            // Cancels the earlier 10-second task so only one stays queued.
            pendingRunnable?.let {
                notifHandler?.removeCallbacks(it)
            }
            if (notifHandler == null) {
                notifHandler = Handler(Looper.getMainLooper())
            }

            // The reference is kept so the next call can cancel this task before it runs.
            TaskRunner(12,service,sbn).apply {
                pendingRunnable = this
                notifHandler?.postDelayed(this, 10000)
            }
            isBigViewShown = true
            return builder
        } else {
                // Either way the flag ends up true. Only the first pass inflates the map layout
                // and makes it visible.
                if (isBigViewShown) {
                    isBigViewShown = true
                } else {
                    NotchViewHolder.inflateMapLayout(service)
                    NotchViewHolder.mapMotionLayout?.visibility = View.VISIBLE
                    isBigViewShown = true

                }
            return builder

        }
    }


}
