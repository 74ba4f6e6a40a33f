/*
 * Reads a call notification and records what it finds, with the work chosen by caseIndex. Cases 1,
 * 3 and 4 copy action intents, icons, caller text and the content intent into shared call-info
 * objects on CallActionHelper, then hand the notification to a CallNotificationMonitor method.
 * Case 2 does the same copying, then works out a call status from the action titles and tells the
 * chronometer notifier. Case 0 and the else branch poll the notification text once a second until
 * a timer string other than "00:00" appears, then request an update on the main thread. All state
 * lives in those shared objects, so each run overwrites fields that earlier runs set.
 */
package app.call.notification

import android.content.Context
import android.content.pm.PackageManager
import android.service.notification.StatusBarNotification
import app.keywords.KeywordMatcher
import app.notch.NotificationTextHelper
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallStatusEnum
import java.util.Locale
import kotlin.text.Regex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds one request: caseIndex picks the branch in invoke. Both context and notification may be
 * null, but case 0, case 2 and the else branch apply !! to notification, and case 3 applies !! to
 * context, so in those branches a null throws NullPointerException.
 */
internal class HandleNotificationContinuation(
    private val caseIndex: Int,
    private val context: Context?,
    private val notification: StatusBarNotification?,
) {

    /**
     * Must be called from a coroutine, because the polling branches suspend. Returns null when
     * cases 1, 3 or 4 get a null notification. Otherwise it returns Unit or the result of the
     * monitor call.
     */
    suspend operator fun invoke(): Unit? {
        // matches() tests the whole string, so "01:23" passes while "1:23" and "01:23:45" do not.
        val timeStripRegex = Regex("\\d{2}:\\d{2}")

        when (caseIndex) {

            // ── Polls the notification text until the call timer leaves 00:00 ──
            0 -> {
                // An already ACTIVE call needs no polling, so the branch returns before reading
                // any text.
                if (CallNotificationMonitor.recordedCallStatus == VoIPCallStatusEnum.ACTIVE) return Unit
                var callTexts = NotificationTextHelper.processNotification(
                        notification!!.notification, context
                    )
                // Exits on any timer value other than "00:00", such as "00:01" or "00:02", or
                // on ACTIVE.
                while (true) {
                    // Takes the first text line that is a timer once trimmed. The result is null
                    // when the notification shows no timer yet.
                    val elapsed = callTexts.firstOrNull {
                        timeStripRegex.matches(it.trim())
                    }
                    // "00:00" means the call has connected but the clock has not started, so
                    // polling goes on. "00:01" ends the loop.
                    if (elapsed != null && elapsed != "00:00") {
                        // withContext moves the update onto the main dispatcher. The loop then
                        // ends after this single trigger.
                        withContext(Dispatchers.Main) { CallActionHelper.triggerImmediateUpdate() }
                        break
                    }
                    // delay can be cancelled, so cancelling the calling coroutine also ends this
                    // loop.
                    delay(1000L)
                    // The status is checked again after each wait, so a call that became ACTIVE
                    // during the pause stops the polling.
                    if (CallNotificationMonitor.recordedCallStatus == VoIPCallStatusEnum.ACTIVE) return Unit
                    // The text is read again from the same StatusBarNotification that was passed
                    // in at construction.
                    callTexts = NotificationTextHelper.processNotification(
                        notification.notification, context
                    )
                }
                return Unit
            }

            // ── Primary call notification capture ──
            1 -> {
                if (notification != null) {
                    // defaultCallInfo is shared, so the fields below replace whatever an earlier
                    // notification stored.
                    val info = CallActionHelper.defaultCallInfo
                    if (context != null) {
                        val n = notification.notification

                        // A notification with no action buttons is read through its inflated big
                        // view instead.
                        if (n.actions == null) {
                            CallActionHelper.collectCallViews(CallActionHelper.inflateBigView(n, context))
                        } else {
                            // Only a two-button notification is sorted by title. A title that
                            // matches neither keyword group is ignored. A title that matches both
                            // groups counts as answer, because that test comes first.
                            if (n.actions!!.size == 2) {
                                for (action in n.actions!!) {
                                    // Locale.ROOT keeps the lowercasing independent of the device
                                    // language, for example the Turkish dotted i.
                                    val label = action.title.toString().lowercase(Locale.ROOT)
                                    if (KeywordMatcher.isAnswerLabel(label) ||
                                        KeywordMatcher.isAnswerCallLabel(label) ||
                                        KeywordMatcher.isVideoCallLabel(label) ||
                                        KeywordMatcher.isLoginLabel(label)
                                    ) {
                                        info.answerIntent = action.actionIntent
                                        // The intent is appended each time, so the shared lists
                                        // grow across calls and can hold repeats.
                                        CallActionHelper.answerIntents.add(action.actionIntent)
                                    } else if (KeywordMatcher.isRejectCall(label) ||
                                        KeywordMatcher.isWickedLabel(label) ||
                                        KeywordMatcher.isSkipLabel(label) ||
                                        KeywordMatcher.isHangUpText(label) ||
                                        KeywordMatcher.isCancelLabel(label)
                                    ) {
                                        info.declineIntent = action.actionIntent
                                        CallActionHelper.declineIntents.add(action.actionIntent)
                                    }
                                }
                            }
                            // A lone action is taken as the decline intent, whatever its title
                            // says.
                            if (notification.notification.actions!!.size == 1) {
                                info.declineIntent = notification.notification.actions!![0].actionIntent
                            }
                            // sbn is stored only when the notification has actions.
                            info.sbn = notification
                        }

                        info.name = NotificationIconHelper.getText(notification)
                        info.contentIntent = notification.notification.contentIntent
                        info.callType = NotificationIconHelper.getTitle(notification)
                        info.profileImageView = NotificationIconHelper.getAppIcon(context, notification)
                        // The profile image is reused as the app icon only when no icon is set yet
                        // and the image is a Drawable. Otherwise as? gives null.
                        if (info.appIcon == null) info.appIcon = info.profileImageView as? android.graphics.drawable.Drawable
                    }

                    // Reached even when context is null, because the null is passed on as it is.
                    return CallNotificationMonitor.processCallNotification(context, notification)
                }
                return null
            }

            // ── Applies the call notification layout and updates the call timer ──
            2 -> {
                val multiInfo = CallActionHelper.firstCallInfo
                // Throws when notification is null, before any field is touched.
                val n = notification!!.notification

                if (context != null) {
                    multiInfo.sbn = notification

                    // A notification with custom views but no actions is read by view id. With no
                    // actions and no views, the else branch runs with actionCount 0, so neither
                    // intent is assigned.
                    if (n.actions == null && (n.contentView != null || n.bigContentView != null)) {
                        CallActionHelper.collectButtonsById(
                            CallActionHelper.inflateBigView(n, context)
                        )
                    } else {
                        val icon        = NotificationIconHelper.getNotificationIcon(context, notification)
                        val actionCount = n.actions?.size ?: 0

                        // Buttons are assigned by position, not by title: index 0 becomes decline
                        // and index 1 becomes answer. Any third action is ignored.
                        if (actionCount >= 2) {
                            multiInfo.declineIntent = n.actions?.getOrNull(0)?.actionIntent
                            multiInfo.answerIntent  = n.actions?.getOrNull(1)?.actionIntent
                        }
                        // A single action is stored both as the decline intent and as the answer
                        // action.
                        if (actionCount == 1) {
                            multiInfo.declineIntent = n.actions?.getOrNull(0)?.actionIntent
                            multiInfo.answerAction  = n.actions?.getOrNull(0)
                        }

                        multiInfo.profileImageView = icon
                        multiInfo.name             = NotificationIconHelper.getText(notification)
                        multiInfo.contentIntent    = n.contentIntent
                        multiInfo.callType         = NotificationIconHelper.getTitle(notification)
                        if (multiInfo.appIcon == null) {
                            multiInfo.appIcon = NotificationIconHelper.getAppIcon(context, notification)
                        }
                    }
                }

                // The status below is worked out even when context is null and nothing above was
                // stored.
                val resolvedSbn = notification.notification
                val resultCount = resolvedSbn.actions?.size ?: 0
                // Calling toString on a missing action or title gives the text "null". These
                // labels are not lowercased, unlike in cases 1 and 3.
                val firstLabel  = resolvedSbn.actions?.getOrNull(0)?.title.toString()
                val secondLabel = resolvedSbn.actions?.getOrNull(1)?.title.toString()

                // Example: two actions titled "Decline" and "Answer" give INCOMING if the second
                // title passes isAnswerLabel. A single "Hang up" gives ONGOING if it passes
                // isHangUpText.
                val resolution = when {
                    resultCount == 2 && KeywordMatcher.isAnswerLabel(secondLabel) -> VoIPCallStatusEnum.INCOMING
                    resultCount == 1 -> when {
                        KeywordMatcher.isHangUpText(firstLabel) || KeywordMatcher.isRejectCall(firstLabel) ->
                            VoIPCallStatusEnum.ONGOING
                        else -> VoIPCallStatusEnum.UNKNOWN
                    }
                    else -> VoIPCallStatusEnum.UNKNOWN
                }

                val notifier = CallNotificationMonitor.chronometerNotifier
                // A null notifier or an UNKNOWN status leads to no call at all.
                when (resolution) {
                    VoIPCallStatusEnum.INCOMING -> notifier?.onCallActive()
                    VoIPCallStatusEnum.ONGOING  -> notifier?.onCallEnded()
                    else -> {}
                }
                return Unit
            }

            // ── Third call notification slot ──
            3 -> {
                if (notification != null) {
                    val thirdCallDetail = CallActionHelper.thirdCallInfo
                    // sbn is stored before any other field, on every path through this case.
                    thirdCallDetail.sbn = notification
                    val n = notification.notification

                    if (n.actions == null) {
                        CallActionHelper.validateResourceId(
                            CallActionHelper.inflateBigView(n, context!!)
                        )
                    } else {
                        // Throws here when context is null, the same as the !! on the inflate
                        // path.
                        val icon = NotificationIconHelper.getNotificationIcon(context!!, notification)

                        // The two-button titles are sorted as in case 1, but nothing is added to
                        // the shared intent lists.
                        if (n.actions?.size == 2) {
                            for (action in n.actions!!) {
                                val label = action.title.toString().lowercase(Locale.ROOT)
                                if (KeywordMatcher.isAnswerLabel(label) ||
                                    KeywordMatcher.isAnswerCallLabel(label) ||
                                    KeywordMatcher.isVideoCallLabel(label) ||
                                    KeywordMatcher.isLoginLabel(label)
                                ) {
                                    thirdCallDetail.answerIntent = action.actionIntent
                                } else if (KeywordMatcher.isRejectCall(label) ||
                                    KeywordMatcher.isWickedLabel(label) ||
                                    KeywordMatcher.isSkipLabel(label) ||
                                    KeywordMatcher.isHangUpText(label) ||
                                    KeywordMatcher.isCancelLabel(label)
                                ) {
                                    thirdCallDetail.declineIntent = action.actionIntent
                                }
                            }
                        }
                        if (n.actions?.size == 1) {
                            thirdCallDetail.declineIntent = n.actions!![0].actionIntent
                            thirdCallDetail.answerAction  = n.actions!![0]
                        }

                        thirdCallDetail.profileImageView = icon
                        if (thirdCallDetail.appIcon == null) {
                            // The icon is looked up from the posting package only while none is
                            // stored yet. A package that cannot be found leaves it null.
                            thirdCallDetail.appIcon = try {
                                context.packageManager.getApplicationIcon(
                                    context.packageManager.getApplicationInfo(notification.packageName, 0)
                                )
                            } catch (_: PackageManager.NameNotFoundException) { null }
                        }
                        thirdCallDetail.name          = NotificationIconHelper.getText(notification)
                        thirdCallDetail.contentIntent = n.contentIntent
                        thirdCallDetail.callType      = NotificationIconHelper.getTitle(notification)
                    }

                    return CallNotificationMonitor.updateVoipStatus(notification)
                }
                return null
            }

            // ── Second call notification slot ──
            4 -> {
                val fourthCallDetail = CallActionHelper.secondCallInfo

                if (notification != null && context != null) {
                    val n = notification.notification

                    // On this custom-view path the app icon is replaced on every call. The else
                    // path fills it only when it is empty.
                    if (n.actions == null && (n.contentView != null || n.bigContentView != null)) {
                        val bigView = CallActionHelper.inflateBigView(n, context)
                        fourthCallDetail.appIcon = try {
                            context.packageManager.getApplicationIcon(
                                context.packageManager.getApplicationInfo(notification.packageName, 0)
                            )
                        } catch (_: PackageManager.NameNotFoundException) { null }
                        fourthCallDetail.contentIntent = n.contentIntent
                        fourthCallDetail.sbn           = notification
                        // The view ids are collected after the intent, icon and sbn have been
                        // stored.
                        CallActionHelper.collectByResourceId(bigView)
                    } else {
                        val icon = NotificationIconHelper.getNotificationIcon(context, notification)

                        if (n.actions?.size == 2) {
                            // With two buttons, an existing decline intent is kept, but the answer
                            // intent is always replaced by the one at index 1.
                            if (fourthCallDetail.declineIntent == null) {
                                fourthCallDetail.declineIntent = n.actions!![0].actionIntent
                            }
                            fourthCallDetail.answerIntent = n.actions!![1].actionIntent
                        }
                        fourthCallDetail.profileImageView = icon
                        if (fourthCallDetail.appIcon == null) {
                            fourthCallDetail.appIcon = NotificationIconHelper.getAppIcon(context, notification)
                        }
                        // When there is no text, the name is left unchanged rather than cleared.
                        NotificationIconHelper.getText(notification)?.let {
                            fourthCallDetail.name = it
                        }
                        fourthCallDetail.callType      = NotificationIconHelper.getTitle(notification)
                        fourthCallDetail.contentIntent = n.contentIntent
                        fourthCallDetail.sbn           = notification
                    }
                }

                if (notification != null) {
                    // Runs whenever the notification is present, even if a null context skipped
                    // the field updates above.
                    return CallNotificationMonitor.triggerCallAction(context, notification)
                }
                return null
            }

            // ── Polls the notification text until the call timer leaves 00:00 ──
            else -> {
                // Catches every caseIndex not matched above. It stops on isMonitoring rather than
                // on an ACTIVE status, and otherwise polls in the same way as case 0.
                if (CallNotificationMonitor.isMonitoring) return Unit
                var callTexts = NotificationTextHelper.processNotification(
                        notification!!.notification, context
                    )
                while (true) {
                    val elapsed = callTexts.firstOrNull {
                        timeStripRegex.matches(it.trim())
                    }
                    if (elapsed != null && elapsed != "00:00") {
                        withContext(Dispatchers.Main) { CallActionHelper.triggerImmediateUpdate() }
                        break
                    }
                    delay(1000L)
                    if (CallNotificationMonitor.isMonitoring) return Unit
                    callTexts = NotificationTextHelper.processNotification(
                        notification.notification, context
                    )
                }
                return Unit
            }
        }
    }
}
