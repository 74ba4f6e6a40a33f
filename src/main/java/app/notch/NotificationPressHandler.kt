/*
 * Handles a tap on a notch notification, branching on kind. For kind 0 it decides whether the
 * notification's own action buttons can be used or a fallback is needed. That flag, the three
 * action button views, the OTP match and the text go to NotificationActionsLambda on the main
 * thread. Any other kind logs an event, sends expiry notices to NotchController and the rest to
 * MultiCaseSuspendLambda on IO, then clicks the clear layout.
 */
package app.notch

import kotlin.jvm.internal.Ref

import android.app.Notification
import android.content.Context
import android.os.Build
import config.AdConfig
import app.callhistory.MultiCaseSuspendLambda
import com.zentenix.notchscreenview.Models.NotificationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationPressHandler internal constructor(
    private val kind: Int,
    private val context: Context,
    private val data: NotificationData
) {

    suspend operator fun invoke() {
        if (kind == 0) {
            val actions: Array<Notification.Action?>? =
                data.statusBarNotification?.notification?.actions
            // Seeded with the action count, e.g. 0 with no actions or 3 with three; the branches
            // below only ever overwrite it with 1.
            var needsFallbackHandling = actions?.size ?: 0

            // With an optional leading whitespace, any run of 4 to 6 digits matches, so "code
            // 4821" counts as OTP even without the word.
            val otpRegex = Regex("\\s*(\\d{4,6})")
            val messageText = data.text.toString()
            val hasOtpOverride = otpRegex.containsMatchIn(messageText) ||
                messageText.contains("OTP", ignoreCase = true)

            when {
                hasOtpOverride && needsFallbackHandling == 0 ->
                    needsFallbackHandling = 1
                // OTP text whose first action is missing or has an empty title also falls back.
                hasOtpOverride && actions != null -> {
                    val action: Notification.Action? = actions.getOrNull(0)
                    val actionText: CharSequence? = action?.title
                    if (actionText == null || actionText.length == 0) {
                        needsFallbackHandling = 1
                    }
                }
            }

            // Only on Android 15 and later: an untitled notification whose text equals the system
            // placeholder forces the fallback.
            val hiddenSensitive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                data.title.isNullOrEmpty() &&
                data.text == "Sensitive notification content hidden"
            if (hiddenSensitive) {
                needsFallbackHandling = 1
            }

            withContext(
                Dispatchers.Main,
                NotificationActionsLambda(Ref.IntRef().apply { element = needsFallbackHandling }, listOf(
                    NotchViewHolder.actionButton1Text,
                    NotchViewHolder.actionButton2Text,
                    NotchViewHolder.actionButton3Text), actions, hasOtpOverride, context, Ref.BooleanRef().apply { element = hiddenSensitive }, otpRegex, messageText, data)
            )
        } else {
            // Failures in logging or dispatch are swallowed, so the layout below is still cleared.
            try {
                AdConfig.logEvent(context, "Notch", "NotificationPress")
                if (data.isExpiryNotif) {
                    NotchController.handleExpiryNotification(data.isShowOnlyPremiumButton)
                } else {
                    withContext(Dispatchers.IO, MultiCaseSuspendLambda(data, context, 10))
                }
            } catch (e: Exception) {}
            NotchViewHolder.clearLayout?.performClick()
        }
    }

}
