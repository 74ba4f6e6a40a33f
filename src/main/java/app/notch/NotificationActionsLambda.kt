/*
 * Fills the notification action text views from a notification's actions and attaches the matching
 * click listener to each. For each slot it chooses between the action title, a copy button, a
 * sensitive-content button or hiding the view. Count and sensitivity arrive as shared Ref holders,
 * so their values are read when invoke runs, not at construction.
 */
package app.notch

import android.app.Notification
import android.content.Context
import android.view.View
import android.widget.TextView
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope

class NotificationActionsLambda(
    private val count: Ref.IntRef,
    private val views: List<TextView?>,
    private val actions: Array<Notification.Action?>?,
    private val showCopy: Boolean,
    private val context: Context,
    private val sensitive: Ref.BooleanRef,
    private val pattern: Regex,
    private val text: String,
    private val notificationData: NotificationData?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the first min(count, views.size) views are touched. For example, count 3 with two
        // views handles slots 0 and 1, and any views past that keep their earlier state.
        val min = min(count.element, views.size)
        // i steps together with i1, so i == 0 only on the first slot.
        var i = 0
        for (i1 in 0 until min) {
            val action = actions?.getOrNull(i1)

            val view = views[i1]
            val p = context
            if (action != null) {
                if (!action.title.isNullOrEmpty()) {
                    if (showCopy) {
                        // Group 1 of the first match in text is stored for copying, or null when
                        // nothing matches; it is rewritten on every titled slot.
                        val copyKey = pattern.find(text)?.groups?.get(1)?.value
                        NotchFlags.copyKey = copyKey
                        // With showCopy, the first slot is relabelled as copy but still gets the
                        // action's own click listener.
                        view?.text = if (i == 0) {
                            p.getString(R.string.copy)
                        } else {
                            action.title
                        }
                    } else {
                        view?.text = action.title
                    }

                    view?.visibility = View.VISIBLE
                    // Without notificationData the view is shown but gets no new click listener.
                    notificationData?.let { view?.setOnClickListener(NotificationActionClickListener(context, action, view, it, i)) }
                } else if (showCopy) {
                    view?.visibility = View.VISIBLE
                    view?.text = p.getString(R.string.copy)
                    view?.setOnClickListener(OtpCopyClickListener(
                        p, pattern, text, notificationData, 0
                    ))
                } else if (sensitive.element) {
                    view?.visibility = View.VISIBLE
                    view?.text = p.getString(R.string.show_sensitive_content)
                    view?.setOnClickListener(
                        SensitiveClickListener(p, notificationData, 3)
                    )
                } else {
                    view?.visibility = View.GONE
                }
            } else if (count.element == 1 && showCopy) {
                view?.visibility = View.VISIBLE
                view?.text = p.getString(R.string.copy)
                view?.setOnClickListener(OtpCopyClickListener(
                    p, pattern, text, notificationData, 1
                ))
            } else if (sensitive.element) {
                view?.visibility = View.VISIBLE
                view?.text = p.getString(R.string.show_sensitive_content)
                view?.setOnClickListener(
                    SensitiveClickListener(p, notificationData, 4)
                )
            } else {
                view?.visibility = View.GONE
            }
            i++
        }
    }
}
