package app.notch

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.call.notification.CallActionHelper
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import config.AdConfig

/*
 * Click, input and focus helpers of the expanded notification card's action row and reply box.
 */

/**
 * "Copy" action of a notification holding a one-time code: copies the first match of [pattern]
 * (group 1) and closes the card through its clear layout, like the page's copy button
 * (OtpCopyClickListener2). Kind 0 is the button in the action row, kind 1 the single copy button.
 */
class OtpCopyClickListener(
    private val context: Context,
    private val pattern: Regex,
    private val text: String,
    private val data: NotificationData?,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AdConfig.logEvent(context, "Notch", "CopyOTPButton")
        val code = pattern.find(text)?.groups?.get(1)?.value
        if (code != null) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clipboard?.setPrimaryClip(ClipData.newPlainText("OTP", code))
            Toast.makeText(context, "OTP copied: $code", Toast.LENGTH_SHORT).show()
        }
        NotchViewHolder.clearLayout?.performClick()
    }
}

/**
 * "Show sensitive content" action (Android 15 hides the text of sensitive notifications from
 * listeners): opens the notification itself, where its content can be read, and closes the card.
 */
class SensitiveClickListener(
    private val context: Context,
    private val data: NotificationData?,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AdConfig.logEvent(context, "Notch", "ShowSensitiveContent")
        CallActionHelper.openNotificationContent(context, data?.statusBarNotification)
        NotchViewHolder.clearLayout?.performClick()
    }
}

/** Tints the send button of the reply box: dimmed while the box is empty. */
class ReplyTextWatcher(private val context: Context) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val button = NotchViews.sendReplyButton ?: return
        if (s.isNullOrBlank()) {
            button.setColorFilter(ContextCompat.getColor(context, R.color.text_lite))
        } else {
            button.clearColorFilter()
        }
    }
}

/** Posted once the reply box is shown: focuses it and opens the keyboard. */
class ReplyKeyboardRunnable(private val context: Context) : Runnable {
    override fun run() {
        val edit = NotchViews.replyEditText ?: return
        edit.requestFocus()
        NotchController.isKeyboardActive = true
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
    }
}

/** Posted after a reply from the card was sent: the reply box gives up its focus. */
class SingleReplyRunnable(private val kind: Int) : Runnable {
    override fun run() {
        NotchViewHolder.replyEditText?.clearFocus()
    }
}

/** Posted after a reply from a pager page was sent: the page's reply box gives up its focus. */
class ReplyFocusRunnable(private val host: NotchTextHost?, private val kind: Int) : Runnable {
    override fun run() {
        host?.edtNotifExpanded?.clearFocus()
    }
}

/**
 * Posted after a notification was closed from its page: the pager adapter gets the shortened
 * list and the pager stays on [position] (already clamped to the new list).
 */
class PagerUpdateTask(
    private val position: Int,
    private val kind: Int,
    private val adapter: MultiBigNotificationAdapter?,
    private val list: List<NotificationData>,
    private val removed: NotificationData?,
) : Runnable {
    override fun run() {
        val target = adapter ?: MyAccesibilityService.notifPagerAdapter ?: return
        target.submitList(ArrayList(list)) {
            NotchViewHolder.notifPager?.setCurrentItem(position, false)
        }
    }
}
