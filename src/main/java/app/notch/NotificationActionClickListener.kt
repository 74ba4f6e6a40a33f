/*
 * Handles a tap on a notification action button in the notch. handlePress takes one of three
 * routes: copy an OTP code when the button label equals the copy string, fire the action's
 * PendingIntent and dismiss the notification, or fall back. The fallback either sends a mail app's
 * action or switches the notch into its reply layout. If handlePress returns false or throws,
 * onClick opens the call view for call-like titles. On API 34 and up, intents are sent with basic
 * ActivityOptions adjusted by ActivityOptionsHelper. View and notification state is shared through
 * NotchViews, AdHelper and MyAccesibilityService.
 */
package app.notch

import ads.AdManager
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
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import compat.ActivityOptionsHelper
import app.keywords.KeywordMatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationActionClickListener(
    val context: Context,
    val action: Notification.Action,
    val textView: TextView,
    val notificationData: NotificationData,
    val variant: Int,
) : View.OnClickListener {
    private companion object {
        /**
         * Shared by every instance: it holds the watcher added by the latest resetReplyViews,
         * which is removed before a new one is added.
         */
        private var replyWatcher: TextWatcher? = null
    }

    override fun onClick(view: View) {
        AdManager.logEvent(context, "Notch", "ActionButtonPressSingle")
        // If handlePress throws, handled stays false, so the call check below still runs.
        var handled = false

        try {
            handled = handlePress(context, action)
        } catch (e: Exception) {
            // fall through
        }

        if (!handled) {
            try {
                val actionTitle = action.title?.toString()
                if (actionTitle != null) {
                    // This is the same call-like test that handlePress uses: a KeywordMatcher hit
                    // or a literal "call back"/"call", ignoring case.
                    val isAnswer = KeywordMatcher.isCallActionText(actionTitle)
                            || actionTitle.equals("call back", ignoreCase = true)
                            || actionTitle.equals("call", ignoreCase = true)
                    if (isAnswer) {
                        // The launch is fire-and-forget, so onClick returns without waiting for
                        // the call view.
                        CoroutineScope(Dispatchers.Main).launch { NotchAnimator.showCall() }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    // Returns true only when the press is fully handled and the call follow-up in onClick must be skipped.
    private fun handlePress(ctx: Context, notifAction: Notification.Action): Boolean {
        // Null remoteInputs counts as having no remote input.
        val hasRemoteInput = notifAction.remoteInputs?.isNotEmpty() == true
        val actionTitle = notifAction.title.toString()

        val isReplyAction = actionTitle.equals("Reply", ignoreCase = true)
        val label = textView
        val data = notificationData
        val mode = variant
        val copyText = ctx.getString(R.string.copy)

        // Reply actions go straight to handleFallback unless the button label equals the copy
        // string.
        val skipToFallback = isReplyAction && label.text.toString() != copyText
        if (!skipToFallback) {
            val pkg = data.statusBarNotification?.packageName
            // Gmail and Outlook actions fall back only when variant is 1; other variants take the
            // send path below.
            val isGmailOrOutlook = (pkg == "com.google.android.gm" || pkg == "com.microsoft.office.outlook") && mode == 1
            val isWhatsApp = (pkg == "com.whatsapp" || pkg == "com.whatsapp.w4b") && actionTitle.equals("Message", ignoreCase = true)
            // Actions that take remote input go to the reply UI unless the label is the copy
            // string.
            val awaitsReplyInput = hasRemoteInput && label.text != copyText

            // Any one of these three conditions sends the press to handleFallback at the end.
            if (!isGmailOrOutlook && !isWhatsApp && !awaitsReplyInput) {
                // This is the OTP route. It returns false, so onClick still shows the call view
                // again if the action title is call-like.
                if (label.text.toString() == copyText) {
                    val code = AdHelper.otpCode
                    if (code != null) {
                        // A null service context makes this cast throw; onClick catches the
                        // exception and goes on to its call-title check.
                        val clipboard = MyAccesibilityService.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("OTP", code))
                        // The 0 passed here is Toast.LENGTH_SHORT.
                        Toast.makeText(MyAccesibilityService.context, "OTP copied: $code", 0).show()
                    }
                    removeLatestNotification(data)
                    NotchViews.clearLayout?.performClick()
                    CoroutineScope(Dispatchers.Main).launch { NotchAnimator.showCall() }
                    return false
                }

                try {
                    val pkgName = data.statusBarNotification?.packageName
                    // For Samsung dialer notifications, the intent is sent here through ctx and
                    // then sent again by sendOrLaunch or sendPlain below.
                    if (pkgName?.contains("samsung.android.dialer", ignoreCase = true) == true) {
                        val ai = notifAction.actionIntent
                        if (ai != null) ai.send(ctx, 0, null)
                    }
                } catch (e: Exception) {
                }

                val title = notifAction.title.toString()
                val isAnswerAction = KeywordMatcher.isCallActionText(title) || title.equals("call back", true) || title.equals("call", true)

                // Call-like actions use sendOrLaunch, which opens the creator app if the intent is
                // cancelled; all other actions use sendPlain.
                if (isAnswerAction) {
                    sendOrLaunch(ctx, notifAction)
                } else {
                    sendPlain(notifAction)
                }

                // Both send paths dismiss the source notification and clear the notch, then return
                // false.
                AdHelper.dismissNotification(data, data.statusBarNotification)
                NotchViews.clearLayout?.performClick()
                return false
            }
        }
        return handleFallback(ctx, notifAction, data)
    }

    /**
     * Sends the action's intent and swallows every exception, so a cancelled or null intent does
     * nothing.
     */
    private fun sendPlain(notifAction: Notification.Action) {
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                val ai = notifAction.actionIntent
                if (ai != null) {
                    val options = ActivityOptions.makeBasic()
                    ActivityOptionsHelper.applyOptions(options)
                    try {
                        ai.send(options.toBundle())
                    } catch (e: PendingIntent.CanceledException) {
                    }
                }
            } else {
                val ai = notifAction.actionIntent
                if (ai != null) ai.send()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Sends like sendPlain, but on API 34 and up a CanceledException opens the creator app's
     * launch activity instead; below 34, cancellation is swallowed.
     */
    private fun sendOrLaunch(ctx: Context, notifAction: Notification.Action) {
        try {
            if (Build.VERSION.SDK_INT < 34) {
                val ai = notifAction.actionIntent
                if (ai != null) ai.send()
            } else {
                val ai = notifAction.actionIntent
                if (ai != null) {
                    val opts = ActivityOptions.makeBasic()
                    ActivityOptionsHelper.applyOptions(opts)
                    try {
                        ai.send(opts.toBundle())
                    } catch (e: PendingIntent.CanceledException) {
                        launchCreator(ctx, ai)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing when the creator package is unknown or has no launch intent.
     */
    private fun launchCreator(ctx: Context, ai: PendingIntent) {
        val creator = ai.creatorPackage ?: return
        val launchIntent = ctx.packageManager.getLaunchIntentForPackage(creator)
        if (launchIntent != null) ctx.startActivity(launchIntent)
    }

    /**
     * Mail apps of any variant get their action sent, are removed from the latest list and clear
     * the notch; the method then returns true so onClick skips its call check. Every other action
     * switches to the reply UI and returns false.
     */
    private fun handleFallback(ctx: Context, notifAction: Notification.Action, data: NotificationData): Boolean {
        val isMailApp = try {
            val pkg = data.statusBarNotification?.packageName
            pkg == "com.google.android.gm" || pkg == "com.microsoft.office.outlook"
        } catch (e: Exception) {
            false
        }
        if (isMailApp) {
            try {
                if (Build.VERSION.SDK_INT < 34) {
                    val ai = notifAction.actionIntent
                    if (ai != null) ai.send(ctx, 0, null)
                } else {
                    val ai = notifAction.actionIntent
                    if (ai != null) {
                        val opts = ActivityOptions.makeBasic()
                        ActivityOptionsHelper.applyOptions(opts)
                        try {
                            ai.send(opts.toBundle())
                        } catch (e: PendingIntent.CanceledException) {
                            launchCreator(ctx, ai)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            removeLatestNotification(data)
            try {
                NotchViews.clearLayout?.performClick()
                return true
            } catch (e: Exception) {
                // If clearing the notch throws, the reply UI is shown instead.
                resetReplyViews(ctx, notifAction, data)
                return false
            }
        }
        resetReplyViews(ctx, notifAction, data)
        return false
    }

    /**
     * Removes the entry from a copy of the list and writes the copy back only when an entry was
     * actually removed. It then drops the floating-bar entry by notification key. A null list or a
     * missing entry leaves both unchanged.
     */
    private fun removeLatestNotification(notificationData: NotificationData) {
        try {
            val list = MyAccesibilityService.latestNotificationList
            val mutable = list?.toMutableList()
            if (mutable != null && mutable.remove(notificationData)) {
                MyAccesibilityService.latestNotificationList = mutable
                try {
                    notificationData.statusBarNotification?.key?.let {
                        FloatingNotifService.removeNotificationFromBar(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Cancels the pending AdHelper.resetTask, hides the action buttons and shows the reply layout
     * with an empty field. Sending from that layout then goes through NotifClickListener.
     */
    private fun resetReplyViews(ctx: Context, notifAction: Notification.Action, data: NotificationData) {
        val resetTask = AdHelper.resetTask
        resetTask?.let { AdHelper.resetHandler?.removeCallbacks(it) }
        NotchViews.actionButtonsLayout?.visibility = View.GONE
        NotchViews.replyLayout?.visibility = View.VISIBLE

        val replyView = NotchViews.replyEditText
        // While the reply field is visible, the expand line gets a bottom margin of 10sdp scaled
        // by DimenUtils.
        if (replyView != null && replyView.visibility == View.VISIBLE) {
            val et = NotchViews.expandLineLayout
            val lp = et?.layoutParams as ViewGroup.MarginLayoutParams
            val dim = et?.context?.resources?.getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp)
            if (dim != null) {
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, DimenUtils.scaleDimen(dim))
            }
            et?.layoutParams = lp
        }

        NotchViews.replyEditText?.setText("")
        NotchController.isKeyboardActive = false
        NotchViews.sendReplyButton?.setColorFilter(ContextCompat.getColor(ctx, R.color.text_lite))
        // Swapping the watcher, rather than adding another, means each keystroke reaches only one
        // ReplyTextWatcher from this class.
        replyWatcher?.let { NotchViews.replyEditText?.removeTextChangedListener(it) }
        val watcher = ReplyTextWatcher(ctx)
        replyWatcher = watcher
        NotchViews.replyEditText?.addTextChangedListener(watcher)

        // The keyboard runnable is posted 200 ms later on the main looper, after the view changes
        // above.
        Handler(Looper.getMainLooper()).postDelayed(ReplyKeyboardRunnable(ctx), 200L)

        // The send button is rebound to this action and notification with mode 1.
        NotchViews.sendReplyButton?.setOnClickListener(NotifClickListener(ctx, notifAction, data, 1))
    }
}
