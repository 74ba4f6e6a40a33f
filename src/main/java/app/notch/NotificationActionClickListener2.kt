/*
 * Handles a click on a notification action button shown in the notch. One click takes one of three
 * paths. Some actions are handled directly: the button copies an OTP, or the action's
 * PendingIntent is sent and the notification is hidden. Actions from the two mail packages
 * compared by name send their intent and close the view. All other actions switch the holder to
 * its expanded input view, with a fresh text watcher and a send listener. The paths that close or
 * hide the notification reset AdHelper.lastNotifTime to 0. The companion map keeps one watcher per
 * input view across listener instances.
 */
package app.notch

import compat.ActivityOptionsHelper

import config.AdConfig
import android.app.ActivityOptions
import android.app.Notification
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.keywords.KeywordMatcher
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R.dimen
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class NotificationActionClickListener2(
    private val action: Notification.Action,
    private val textView: TextView,
    private val notification: NotificationData,
    private val actionIndex: Int,
    private val holder: NotchTextHost,
    private val otpRef: Ref.ObjectRef<String?>
) : View.OnClickListener {

    /**
     * Keys are held weakly, so an entry disappears once its TextView is collected. The watcher is
     * reachable here only while the view's own listener list holds it.
     */
    private companion object {
        // Last text watcher added to each input view, so it can be swapped for a new one.
        private val inputWatchers = WeakHashMap<TextView, WeakReference<TextWatcher>>()
    }

    override fun onClick(v: View) {
        val action = action
        val otpRef = otpRef

        val myAppIsland = MyAppIsland.instance

        AdConfig.logEvent(MyAccesibilityService.context, "Notch", "ActionButtonPress")

        val hasRemoteInputs: Boolean
        val isReply: Boolean
        // If reading the remote inputs or the title throws, the click is ignored.
        try {
            hasRemoteInputs = action.remoteInputs?.isNotEmpty() == true
            isReply = action.title.toString().startsWith("Reply", true)
        } catch (_: Exception) {
            return
        }

        val textView = textView
        val notification = notification
        val holder = holder

        // Direct actions: copy the OTP or fire the action intent and hide the notification
        run handleAction@{
            // A reply button whose label is not the copy string leaves this block and falls
            // through to the mail or input paths. For example, a "Reply" action showing "Reply"
            // opens the input view.
            try {
                if (isReply) {
                    if (textView.text.toString() != MyAccesibilityService.context?.getString(R.string.copy)) {
                        return@handleAction
                    }
                }
                val isGmail = notification.statusBarNotification?.packageName == "com.google.android.gm"
                val index = actionIndex
                // Direct handling is skipped for action index 1 of either mail package and for any
                // title starting with "Message". For example, the second action of a mail
                // notification goes to the mail path, while its first action is handled here.
                if ((!isGmail || index != 1) &&
                    (notification.statusBarNotification?.packageName != "com.microsoft.office.outlook" || index != 1) &&
                    !action.title.toString().startsWith("Message", true)) {
                    // Actions that accept remote input are handled here only when the button shows
                    // the copy label; otherwise they reach the input view.
                    if (hasRemoteInputs) {
                        if (textView.text.toString() != MyAccesibilityService.context?.getString(R.string.copy)) {
                            return@handleAction
                        }
                    }
                    // For the copy label, the OTP is copied only when otpRef holds one, but the
                    // view is closed either way. The return exits onClick, not just this block.
                    if (textView.text.toString() == MyAccesibilityService.context?.getString(R.string.copy)) {
                        val otp = otpRef.element
                        if (otp != null) {
                            // Casting a null result to ClipboardManager throws, and the outer
                            // catch then ends the click silently.
                            val clipboard = MyAccesibilityService.context
                                ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("OTP", otp))
                            Toast.makeText(MyAccesibilityService.context, "OTP copied: $otp", Toast.LENGTH_SHORT).show()
                        }
                        holder.closeView?.performClick()
                        AdHelper.lastNotifTime = 0L
                        return
                    }

                    try {
                        // For packages whose name contains this dialer string, the intent is sent
                        // with the service context, request code 0 and no fill-in intent. Any
                        // failure is swallowed.
                        val packageName = notification.statusBarNotification?.packageName ?: ""
                        if (packageName.contains("samsung.android.dialer", true)) {
                            action.actionIntent?.send(MyAccesibilityService.context, 0, null)
                        }
                    } catch (_: Exception) {}

                    // Both branches send the same intent. They differ only when the PendingIntent
                    // is cancelled: this branch ignores the cancellation, while the keyword or
                    // call branch launches the creator app instead.
                    if (!KeywordMatcher.matches(action.title.toString()) &&
                        !action.title.toString().startsWith("call back", true) &&
                        !action.title.toString().startsWith("call", true)) {
                        try {
                            // On API 34 and above, the intent is sent with ActivityOptions passed
                            // through ActivityOptionsHelper. Older versions use a plain send.
                            if (Build.VERSION.SDK_INT >= 34) {
                                val actionIntent = action.actionIntent
                                if (actionIntent != null) {
                                    val activityOptions = ActivityOptions.makeBasic()
                                    ActivityOptionsHelper.allowBackgroundActivityStart(activityOptions)
                                    try {
                                        actionIntent.send(activityOptions.toBundle())
                                    } catch (_: PendingIntent.CanceledException) {}
                                }
                            } else {
                                action.actionIntent?.send()
                            }
                        } catch (_: Exception) {}
                    } else {
                        try {
                            if (Build.VERSION.SDK_INT >= 34) {
                                val actionIntent = action.actionIntent
                                if (actionIntent != null) {
                                    val activityOptions = ActivityOptions.makeBasic()
                                    ActivityOptionsHelper.allowBackgroundActivityStart(activityOptions)
                                    try {
                                        actionIntent.send(activityOptions.toBundle())
                                    } catch (_: PendingIntent.CanceledException) {
                                        // Intent no longer valid - open the app that created it
                                        val context = MyAccesibilityService.context
                                        if (context != null) {
                                            // creatorPackage names the app that created the
                                            // PendingIntent. When it has no launch intent, nothing
                                            // is opened.
                                            val targetPackage = actionIntent.creatorPackage
                                            if (targetPackage != null) {
                                                val launchIntent = context.packageManager.getLaunchIntentForPackage(targetPackage)
                                                launchIntent?.let { context.startActivity(it) }
                                            }
                                        }
                                    }
                                }
                            } else {
                                action.actionIntent?.send()
                            }
                        } catch (_: Exception) {}
                    }
                    // Once the intent has been sent, the notification is hidden and cleared,
                    // whether or not sending succeeded.
                    AdHelper.hideNotif(notification, notification.statusBarNotification)
                    AdHelper.clearNotification(notification)
                    AdHelper.lastNotifTime = 0L
                    return
                }
            } catch (_: Exception) {
                return
            }
        }

        // Gmail/Outlook: fire the action intent and close
        try {
            // This is reached only when the block above fell through: for a reply or remote-input
            // action without the copy label, for mail index 1, or for a "Message" title.
            if (notification.statusBarNotification?.packageName == "com.google.android.gm" ||
                notification.statusBarNotification?.packageName == "com.microsoft.office.outlook") {
                try {
                    if (Build.VERSION.SDK_INT >= 34) {
                        val actionIntent = action.actionIntent
                        if (actionIntent != null) {
                            val activityOptions = ActivityOptions.makeBasic()
                            ActivityOptionsHelper.allowBackgroundActivityStart(activityOptions)
                            try {
                                actionIntent.send(activityOptions.toBundle())
                            } catch (_: PendingIntent.CanceledException) {
                                // Intent no longer valid - open the app that created it
                                val context = MyAccesibilityService.context
                                if (context != null) {
                                    val targetPackage = actionIntent.creatorPackage
                                    if (targetPackage != null) {
                                        val launchIntent = context.packageManager.getLaunchIntentForPackage(targetPackage)
                                        launchIntent?.let { context.startActivity(it) }
                                    }
                                }
                            }
                        }
                    } else {
                        // Below API 34, the intent is sent with the service context, request code
                        // 0 and no fill-in intent.
                        action.actionIntent?.send(MyAccesibilityService.context, 0, null)
                    }
                } catch (_: Exception) {}
                holder.closeView?.performClick()
                AdHelper.lastNotifTime = 0L
                return
            }
        } catch (_: Exception) {}

        // Remaining actions: show the expanded input view
        try {
            // The pending callback is removed from AdHelper.handler before the view switches to
            // input mode.
            val pendingRunnable = AdHelper.pendingRunnable
            if (pendingRunnable != null) {
                AdHelper.handler?.removeCallbacks(pendingRunnable)
            }

            val statusText = holder.textView
            val volumeUp = holder.clearLayout
            val airDepView = holder.edtNotifExpanded
            val volumeProgressBar = holder.expandedLayout
            val title = holder.titleText

            statusText?.visibility = View.GONE
            volumeProgressBar?.visibility = View.VISIBLE

            // When the expanded layout exists, this check always passes because the layout was
            // just made visible.
            if (volumeProgressBar?.visibility == View.VISIBLE) {
                // If title is null, casting the null layout params throws, and the catch at the
                // end skips the rest of the setup.
                val params = title?.layoutParams as ViewGroup.MarginLayoutParams
                val context = title.context
                if (context != null) {
                    val resources = context.resources
                    if (resources != null) {
                        // The bottom margin starts at 12sdp and is passed through
                        // DimenUtils.scaled. The other margins are kept.
                        val marginPx = resources.getDimensionPixelSize(dimen._12sdp)
                        params.setMargins(
                            params.leftMargin,
                            params.topMargin,
                            params.rightMargin,
                            DimenUtils.scaled(marginPx)
                        )
                    }
                }
                title.layoutParams = params
            }
            // The input is cleared and AnimationState is reset, so each opening starts from an
            // empty field.
            airDepView?.setText("")
            AnimationState.reset()

            MyAccesibilityService.context?.let { context ->
                volumeUp?.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.text_lite
                    )
                )
            }

            // The watcher from the previous click is removed first. Without this, repeated clicks
            // would stack HolderTextWatchers on the same view.
            airDepView?.let { view ->
                inputWatchers.remove(view)?.get()?.let { view.removeTextChangedListener(it) }
                val watcher: TextWatcher = HolderTextWatcher(holder)
                view.addTextChangedListener(watcher)
                inputWatchers[view] = WeakReference(watcher)
            }

            // Focus handling is posted 100 ms later on the main looper, after the layout changes
            // above have been applied.
            Handler(Looper.getMainLooper()).postDelayed(
                FocusOrMarginRunnable(holder, 0),
                100
            )
            // Tapping the clear layout then runs NotifClickListener with this action and
            // notification.
            volumeUp?.setOnClickListener(
                NotifClickListener(
                    holder,
                    action,
                    notification,
                    0
                )
            )
        } catch (_: Exception) {}
    }
}
