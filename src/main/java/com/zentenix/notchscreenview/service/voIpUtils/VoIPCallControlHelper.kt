/*
 * Captures call controls from incoming-call notifications of four VoIP apps and replays them to
 * answer or decline. Each app has one long-lived NotificationInfo record in this object. The
 * extract methods fill it either from the notification's action PendingIntents or, when there are
 * no actions, by inflating its RemoteViews and walking the view tree for matching views.
 * performAnswer and performDecline later send the stored intent and click the stored view, so
 * extraction must run first. Some fields are only filled while empty and keep the first value
 * seen, while others are overwritten on every call.
 */
package com.zentenix.notchscreenview.service.voIpUtils

import android.app.ActivityOptions
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.service.notification.StatusBarNotification
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import calltext.CallTextMatcher

object VoIPCallControlHelper {
    /**
     * These records are shared by every caller for the lifetime of the object and are mutated in
     * place, so a perform call acts on whatever the latest extraction left behind.
     */
    private var telegramInfo = NotificationInfo()
    private var zaloInfo = NotificationInfo()
    private var messengerInfo = NotificationInfo()
    private var whatsAppInfo = NotificationInfo()

    /**
     * The names are compared as exact strings against getResourceEntryName in findZaloView. A view
     * whose entry name matches none of them is ignored.
     */
    const val ZALO_ANSWER_BTN_ID: String = "fl_btn_right"
    const val ZALO_DECLINE_BTN_ID: String = "fl_btn_left"
    const val ZALO_CALLER_NAME_ID: String = "tv_title"
    const val ZALO_CALL_STATUS_ID: String = "tv_content"
    const val ZALO_PROFILE_IMAGE_ID: String = "imv_avatar"

    /**
     * The when is exhaustive over VoIPApps, and FACEBOOK maps to messengerInfo. It returns the
     * live record itself, so changes made by later extractions show through the returned
     * reference.
     */
    fun getInfo(app: VoIPApps): NotificationInfo {
        return when (app) {
            VoIPApps.FACEBOOK -> messengerInfo
            VoIPApps.TELEGRAM -> telegramInfo
            VoIPApps.ZALO -> zaloInfo
            VoIPApps.WHATSAPP -> whatsAppInfo
        }
    }

    /**
     * With two actions, index 0 is taken as decline and index 1 as answer, but each only fills an
     * empty slot. With one action, it is treated as decline and overwrites both the intent and the
     * Action. Example: a first notification with actions A,B gives decline=A, answer=B; a later
     * one with only C gives decline=C while answer stays B.
     */
    fun extractWhatsAppFromNotification(context: Context, sbn: StatusBarNotification) {
        val profileImage = VoIPCallHelper.extractUserIcon(context, sbn)
        // The caller must pass a notification whose actions are non-null, because the !! throws
        // otherwise; extractWhatsAppInfo only routes such notifications here.
        if (sbn.notification.actions!!.size == 2) {
            if (whatsAppInfo.declineIntent == null) {
                whatsAppInfo.declineIntent = sbn.notification.actions[0].actionIntent
            }
            if (whatsAppInfo.answerIntent == null) {
                whatsAppInfo.answerIntent = sbn.notification.actions[1].actionIntent
            }
        }
        if (sbn.notification.actions!!.size == 1) {
            whatsAppInfo.declineIntent = sbn.notification.actions[0].actionIntent
            whatsAppInfo.declineAction = sbn.notification.actions[0]

        }
        // Profile image, app icon, name and content intent keep the first value stored, so later
        // notifications for the same call do not replace them.
        if (whatsAppInfo.profileImageView == null) {
            whatsAppInfo.profileImageView = profileImage
        }

        if (whatsAppInfo.appIcon == null) {
            whatsAppInfo.appIcon = VoIPCallHelper.getAppIcon(sbn, context)
        }
        if (whatsAppInfo.name == null) {
            whatsAppInfo.name = VoIPCallHelper.extractCallerName(sbn)
        }
        if (whatsAppInfo.contentIntent == null) {
            whatsAppInfo.contentIntent = sbn.notification.contentIntent
        }

            // callType is assigned on every call, so it always reflects the text of the newest
            // notification.
            whatsAppInfo.callType = VoIPCallHelper.getText(sbn)
    }

    /**
     * Used when the notification has no actions, so any controls could only come from its custom
     * layout.
     */
    fun extractWhatsAppInfoFromRemoteView(context: Context, sbn: StatusBarNotification) {
        val remoteView = getRemoteView(context, sbn.notification)
        findWhatsAppView(remoteView)
    }

    /**
     * Chooses the source by whether actions is null, which is the precondition
     * extractWhatsAppFromNotification relies on.
     */
    fun extractWhatsAppInfo(context: Context, sbn: StatusBarNotification) {
        if (sbn.notification.actions == null) {
            extractWhatsAppInfoFromRemoteView(context, sbn)
        } else {
            extractWhatsAppFromNotification(context, sbn)
        }
    }

    /**
     * Walks depth-first, visiting children before the node itself. getResourceEntryName throws for
     * views without a resolvable id, and the catch keeps the walk going over siblings.
     */
    private fun findWhatsAppView(contentView: View?) {
        if (contentView == null) return

        if (contentView is ViewGroup) {
            for (i in 0 until contentView.childCount) {
                findWhatsAppView(contentView.getChildAt(i))
            }
        }
        try {
            contentView.resources.getResourceEntryName(contentView.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The returned value is the entry name of contentView itself. Example: a view with no id falls
     * into the catch and yields "no_id".
     */
    fun getViewIdName(contentView: View): String {
        if (contentView is ViewGroup) {
            for (i in 0 until contentView.childCount) {
                getViewIdName(contentView.getChildAt(i))
            }
        }

        try {
            val resourceName = contentView.resources.getResourceEntryName(contentView.id)


            val info = StringBuilder("Clicked View - Type: ${contentView.javaClass.simpleName}")

            info.append(", ID: $resourceName")

            if (contentView is TextView) {
                info.append(", Text: ${contentView.text}")
            } else if (contentView is ImageView || contentView is ImageButton) {
                info.append(", ContentDescription: ${contentView.contentDescription}")
            }

            return resourceName

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "no_id"
    }


    /**
     * Inflates the notification's layout the same way the extract paths do and walks it with
     * findRemoteView. extractMessengerInfo calls it after its main extraction.
     */
    private fun logsRemoteView(context: Context, sbn: StatusBarNotification) {
        val remoteView = getRemoteView(context, sbn.notification)
        findRemoteView(remoteView)
    }


    private fun extractTelegramInfoFromRemoteView(context: Context, sbn: StatusBarNotification) {

        val remoteView = getRemoteView(context, sbn.notification)
        findTelegramView(remoteView)
    }

    /**
     * Notifications without actions go to the layout walk; all others read the action intents.
     */
    fun extractTelegramInfo(context: Context, sbn: StatusBarNotification) {
        if (sbn.notification.actions == null) {
            extractTelegramInfoFromRemoteView(context, sbn)
        } else {
            extractTelegramInfoFromNotification(context, sbn)
        }
    }

    /**
     * Every field except appIcon is overwritten on each call. Example: three actions give
     * decline=actions[0] and answer=actions[1], and the third is ignored. With zero actions
     * neither branch runs, so earlier intents remain. actions is read without a null check, which
     * extractTelegramInfo guarantees.
     */
    fun extractTelegramInfoFromNotification(context: Context, sbn: StatusBarNotification) {
        val profileImage = VoIPCallHelper.extractUserIcon(context, sbn)
        if (sbn.notification.actions.size >= 2) {
            telegramInfo.declineIntent = sbn.notification.actions[0].actionIntent
            telegramInfo.answerIntent = sbn.notification.actions[1].actionIntent
        }
        if (sbn.notification.actions.size == 1) {
            telegramInfo.declineIntent = sbn.notification.actions[0].actionIntent
            telegramInfo.declineAction = sbn.notification.actions[0]
        }
        telegramInfo.profileImageView = profileImage
        telegramInfo.name = VoIPCallHelper.extractCallerName(sbn)
        telegramInfo.contentIntent = sbn.notification.contentIntent
        telegramInfo.callType = VoIPCallHelper.getText(sbn)
        if (telegramInfo.appIcon == null) telegramInfo.appIcon =
            VoIPCallHelper.getAppIcon(sbn, context)
    }

    /**
     * The layout path is taken only when there are no actions and at least one layout exists.
     * Example: actions null and both layouts null falls through to
     * extractZaloInfoFromNotification, whose null guard skips the intents but still reads the name
     * and text.
     */
    fun extractZaloInfo(context: Context, sbn: StatusBarNotification) {
        val isRemoteView =
            (sbn.notification.actions == null) && (sbn.notification.contentView != null || sbn.notification.bigContentView != null)

        if (isRemoteView) {
            extractZaloInfoFromRemoteView(context, sbn)
        } else {
            extractZaloInfoFromNotification(context, sbn)
        }
    }

    /**
     * The icon, content intent and sbn are set before the walk, so they are present even when the
     * tree contains none of the expected ids.
     */
    fun extractZaloInfoFromRemoteView(context: Context, sbn: StatusBarNotification) {
        val remoteView = getRemoteView(context, sbn.notification)

        zaloInfo.appIcon = VoIPCallHelper.getAppIcon(sbn, context)
        zaloInfo.contentIntent = sbn.notification.contentIntent
        zaloInfo.sbn = sbn
        findZaloView(remoteView)
    }

    /**
     * Decline only fills an empty slot, while answer is replaced whenever exactly two actions
     * exist. A name already set, including one read from the layout walk, is kept.
     */
    private fun extractZaloInfoFromNotification(context: Context, sbn: StatusBarNotification) {
        val profileImage = VoIPCallHelper.extractUserIcon(context, sbn)

        if (sbn.notification.actions != null && sbn.notification.actions.size == 2) {
            if (zaloInfo.declineIntent == null) zaloInfo.declineIntent = sbn.notification.actions[0].actionIntent
            zaloInfo.answerIntent = sbn.notification.actions[1].actionIntent
        }

        zaloInfo.profileImageView = profileImage

        zaloInfo.name = zaloInfo.name ?: VoIPCallHelper.extractCallerName(sbn)
        zaloInfo.contentIntent = sbn.notification.contentIntent
        zaloInfo.callType = VoIPCallHelper.getText(sbn)
        zaloInfo.sbn = sbn

        if (zaloInfo.appIcon == null) {
            zaloInfo.appIcon = VoIPCallHelper.getAppIcon(sbn, context)
        }
    }

    /**
     * Returns true only when neither a clickable decline view nor a decline intent has been
     * captured. If either one exists, performDecline has something to fire.
     */
    fun isZaloDeclineActionsNull(): Boolean {
        return zaloInfo.declineView == null && zaloInfo.declineIntent == null
    }

    /**
     * A lookup failure on an id-less view is swallowed per node, so the walk continues over its
     * siblings. The recursion runs before the try, so children are always visited.
     */
    private fun findZaloView(contentView: View?) {
        if (contentView == null) return

        if (contentView is ViewGroup) {
            for (i in 0 until contentView.childCount) {
                findZaloView(contentView.getChildAt(i))
            }
        }

        try {
            val resourceName = contentView.resources.getResourceEntryName(contentView.id)
            when (resourceName) {
                // The answer view is replaced by each later match, while decline keeps the first
                // match found.
                ZALO_ANSWER_BTN_ID -> {
                    zaloInfo.answerView = contentView
                }

                ZALO_DECLINE_BTN_ID -> {
                    if (zaloInfo.declineView == null) {
                        zaloInfo.declineView = contentView
                    }

                }

                // Text is trimmed, and a null text stores null and clears any earlier name.
                ZALO_CALLER_NAME_ID -> {
                    if (contentView is TextView) {
                        zaloInfo.name = contentView.text?.toString()?.trim()
                    }
                }

                ZALO_CALL_STATUS_ID -> {
                    if (contentView is TextView) {
                        zaloInfo.callType = contentView.text?.toString()?.trim()
                    }
                }

                ZALO_PROFILE_IMAGE_ID -> {
                    if (contentView is ImageView) {
                        zaloInfo.profileImageView = contentView.drawable
                    }
                }
                "tv_open" -> {
                    zaloInfo.callScreenView = contentView
                }
            }
        } catch (_: Exception) {

        }
    }

    private fun findTelegramView(contentView: View?) {
        if (contentView == null) return

        if (contentView is ViewGroup) {
            for (i in 0 until contentView.childCount) {
                findTelegramView(contentView.getChildAt(i))
            }
        }

        // The "no_id" default is left when the lookup throws, and it matches neither branch. Both
        // branches overwrite, so the last matching view in child-first order wins.
        var resourceName: String = "no_id"
        try {
            resourceName = contentView.resources.getResourceEntryName(contentView.id)
        } catch (e: Exception) {
        }
        when (resourceName) {
            "answer_btn" -> {
                telegramInfo.answerView = contentView
            }

            "decline_btn" -> {
                telegramInfo.declineView = contentView
            }
        }
    }

    private fun findRemoteView(contentView: View?) {
        if (contentView == null) return

        if (contentView is ViewGroup) {
            for (i in 0 until contentView.childCount) {
                findRemoteView(contentView.getChildAt(i))
            }
        }

        try {
            contentView.resources.getResourceEntryName(contentView.id)
        } catch (e: Exception) {
        }
    }

    /**
     * Runs last in extractMessengerInfo, so its name and content intent replace earlier values.
     * The app icon drawable is also used as the profile image.
     */
    private fun findMessengerOtherView(context: Context, sbn: StatusBarNotification) {
        messengerInfo.name = VoIPCallHelper.extractCallerName(sbn)
        messengerInfo.contentIntent = sbn.notification.contentIntent
        messengerInfo.callType = VoIPCallHelper.extractCallerName(sbn)
        val drawable = VoIPCallHelper.getAppIcon(sbn, context)
        messengerInfo.profileImageView = drawable
        if (messengerInfo.appIcon == null) {
            messengerInfo.appIcon = drawable
        }
    }

    /**
     * Only the TextView branch stores anything. A view counts as answer if its text satisfies
     * CallTextMatcher.isAnswerText or its id equals the fixed constant; answer is checked first,
     * so a view matching both becomes answerView.
     */
    private fun findMessengerView(contentView: View?) {
        if (contentView == null) return

        if (contentView is ViewGroup) {
            for (i in 0 until contentView.childCount) {
                findMessengerView(contentView.getChildAt(i))
            }
        }

        if (contentView is TextView) {
            val viewText = contentView.text?.toString()?.trim()
            // An empty or null text skips both checks, even when the id alone would match.
            if (!viewText.isNullOrEmpty()) {
                if (CallTextMatcher.isAnswerText(viewText) || contentView.id == 2131361819) {
                    messengerInfo.answerView = contentView
                }
                else if (CallTextMatcher.isDeclineText(viewText) || contentView.id == 2131363419) {
                    messengerInfo.declineView = contentView
                }
            }
        } else if (contentView is Button) {
            val buttonText = contentView.text?.toString()?.trim()
        } else if (contentView is ImageButton) {
            val desc = contentView.contentDescription?.toString()?.trim()
        } else if (contentView is ImageView) {
            val desc = contentView.contentDescription?.toString()?.trim()
        }
    }

    fun extractMessengerActionFromRemoteView(context: Context, notification: Notification) {
        val remoteView = getRemoteView(context, notification)
        findMessengerView(remoteView)
    }

    /**
     * bigContentView is preferred over contentView. apply inflates the layout with a fresh
     * FrameLayout as parent and returns the inflated root. It returns null when the notification
     * or both layouts are null.
     */
    fun getRemoteView(context: Context, notification: Notification?): View? {
        val remoteViews = notification?.bigContentView ?: notification?.contentView
        if (remoteViews != null) {
            val container = FrameLayout(context)
            val contentView = remoteViews.apply(context, container)
            return contentView
        }

        return null
    }

    /**
     * With two actions, index 0 becomes decline and index 1 answer; with one action it becomes
     * decline. Any other count leaves the intents unchanged. actions must be non-null, which
     * extractMessengerInfo ensures.
     */
    fun extractMessengerInfoFromNotification(context: Context, sbn: StatusBarNotification) {
        val drawable = VoIPCallHelper.getAppIcon(sbn, context)

        sbn.notification.let { notification ->
            notification.actions.forEach { action ->
            }
        }

        if (sbn.notification.actions?.size == 2) {
            messengerInfo.declineIntent = sbn.notification.actions[0].actionIntent
            messengerInfo.answerIntent = sbn.notification.actions[1].actionIntent
        }
        if (sbn.notification.actions.size == 1) {
            messengerInfo.declineIntent = sbn.notification.actions[0].actionIntent
        }
        messengerInfo.sbn = sbn
        messengerInfo.callType = VoIPCallHelper.extractCallerName(sbn)
    }

    /**
     * The placeholder name and callType are assigned again by findMessengerOtherView at the end,
     * so they only stand between these steps.
     */
    fun extractMessengerInfo(context: Context, sbn: StatusBarNotification) {
        messengerInfo.name = "Messenger User"
        messengerInfo.callType = "Messenger Call"
        if (sbn.notification.actions == null) {
            extractMessengerActionFromRemoteView(context, sbn.notification)
        } else {
            extractMessengerInfoFromNotification(context, sbn)
        }
        logsRemoteView(context, sbn)
        findMessengerOtherView(context, sbn)
    }


    /**
     * Lets callers replace the stored notification or clear it with null.
     */
    fun setSbnToMessenger(sbn: StatusBarNotification?) {
        messengerInfo.sbn = sbn
    }

    /**
     * On API 34 and up the intent is sent with options that allow a background activity start;
     * older versions use a plain send. A null sbn or contentIntent does nothing, and every
     * exception, including CanceledException, is swallowed.
     */
    fun showContentIntent(context: Context, sbn: StatusBarNotification?) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val options = ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(
                    ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                )

                sbn?.notification?.contentIntent?.send(context, 0, null, null, null, null, options.toBundle())
            } else {
                sbn?.notification?.contentIntent?.send()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The Answer action uses the answer fields, and any other action uses the decline fields. The
     * intent is sent before the view is clicked. A null intent is skipped and the click still
     * happens, but a CanceledException skips the click and runs onCancelled.
     */
    private fun performUpsideCakeDownPlusAction(
        context: Context,
        info: NotificationInfo,
        action: CallAction,
        onCancelled: () -> Unit = {}
    ) {
        val options = ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(
            ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
        )
        if (action == CallAction.Answer) {
            try {
                info.answerIntent?.send(context, 0, null, null, null, null, options.toBundle())
                info.answerView?.performClick()
            } catch (e: PendingIntent.CanceledException) {
                onCancelled.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                info.declineIntent?.send(context, 0, null, null, null, null, options.toBundle())
                info.declineView?.performClick()
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
                onCancelled.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * This pre-34 path clicks the view before sending the intent without options, so a
     * CanceledException from the send comes after the click.
     */
    private fun performAnswer(info: NotificationInfo, context: Context, onCancelled: () -> Unit = {}) {
        try {
            info.answerView?.performClick()
            info.answerIntent?.send(context, 0, null, null, null, null, null)
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
            onCancelled.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * The decline intent is sent with plain send(), then the stored view is clicked. A cancelled
     * intent prevents the click and triggers onCancelled.
     */
    private fun performDeclineView(context: Context, info: NotificationInfo, onCancelled: () -> Unit = {}) {
        Log.d("TAG perform Decline", "performDeclineView: 1")
        try {
            Log.d("TAG perform Decline", "performDeclineView: 2")
            info.declineIntent?.send()
            info.declineView?.performClick()
        } catch (e: PendingIntent.CanceledException) {
            Log.d("TAG perform Decline", "performDeclineView: 3")
            e.printStackTrace()
            onCancelled.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Chooses the path by SDK level and forwards cancellation to the caller's callback.
     */
    fun performAnswer(context: Context, info: NotificationInfo, cancelled: () -> Unit = {}) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            performUpsideCakeDownPlusAction(context, info, CallAction.Answer) {
                cancelled.invoke()
            }
        } else  {
            performAnswer(info,context) {
                cancelled.invoke()
            }
        }
    }
    /**
     * CallAction.EndCall selects the decline branch of performUpsideCakeDownPlusAction.
     */
    fun performDecline(context: Context, info: NotificationInfo, cancelled: () -> Unit = {}) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            performUpsideCakeDownPlusAction(context, info, CallAction.EndCall) {
                cancelled.invoke()
            }
        } else {
            performDeclineView(context,info) {
                cancelled.invoke()
            }
        }
    }
}
