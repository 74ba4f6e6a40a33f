/*
 * Applies a payload to shared notch views, choosing the action by an integer task id. Id 23 writes
 * one duration string into four call views, 24 runs a HideRunnable, 25 refreshes the notification
 * pager, and 26 shows or hides the expand arrow. Each id casts the payload to its own type, so
 * posting a mismatched pair throws ClassCastException.
 */
package app.dispatch2

import android.view.View

import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.service.MyAccesibilityService

import app.notch.HideRunnable
import app.notch.NotchViewHolder

class DispatchRunnable(@JvmField val payload: Any?, @JvmField val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {

            23 -> {
                val textView = NotchViewHolder.otherCallBigDurationText
                val s = payload as String
                // Views that are null are skipped, so the same text reaches whichever call views
                // exist.
                textView?.text = s

                NotchViewHolder.callDuration?.text = s
                NotchViewHolder.bigCallDuration?.text = s
                NotchViewHolder.otherCallDurationText?.text = s
            }

            24 -> {
                (payload as HideRunnable).run()
            }

            25 -> {
                val notificationList = payload as List<*>
                // Marks positions 0 through size minus 1 as changed; an empty list gives a range
                // of zero items.
                MyAccesibilityService.notifPagerAdapter?.notifyItemRangeChanged(0, notificationList.size)
            }

            26 -> {
                val notificationData = payload as NotificationData
                try {
                    val notificationTextView = NotchViewHolder.notifText

                    // A TextView has no layout until it has been measured, so the arrow stays
                    // hidden until then.
                    val textLayout = notificationTextView?.layout

                    if (textLayout != null) {
                        val lineCount = textLayout.lineCount
                        var hasEllipsis = false

                        if (lineCount > 0) {
                            val lastLineIndex = lineCount - 1
                            // A nonzero ellipsis count on the last line means the text was cut
                            // short.
                            if (textLayout.getEllipsisCount(lastLineIndex) > 0) {
                                hasEllipsis = true
                            }
                        }

                        // For example, two lines with no picture and no ellipsis hide the arrow,
                        // while three lines show it.
                        if (notificationData.bigPicture != null || lineCount > 2 || hasEllipsis) {
                            NotchViewHolder.arrowLayout?.visibility = View.VISIBLE
                        } else {
                            NotchViewHolder.arrowLayout?.visibility = View.GONE
                        }
                    } else {
                        NotchViewHolder.arrowLayout?.visibility = View.GONE
                    }
                } catch (_: Exception) {
                }
            }

            // Kinds 0-22 (yandex ads impl, emoji font loading, side-sheet settling, compose
            // semantics diffing) are library internals no app code starts; left out. Kinds 27, 28
            // and the old fallback (RemovalTask, WeatherFetchJob, DelayedFlagCoroutine) name
            // classes that exist nowhere and that no app code posts; left out too.
        }
    }
}
