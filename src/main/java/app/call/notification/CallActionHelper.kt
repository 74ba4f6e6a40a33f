/*
 * Finds the answer and decline controls inside views inflated from call notifications and then
 * triggers them, either by clicking the views or by sending PendingIntents. The tree walkers
 * (findCallButtons, collectCallViews, collectButtonsById, collectByResourceId) write into four
 * shared VoIPCallNotificationModel instances and two view lists, and getCallInfo picks the model
 * for a given app. The expected order is to inflate a notification with inflateBigView, walk the
 * result, and then call performCallAction or endCall. endCall empties both view lists and both
 * intent lists after acting, so the next call must be collected again.
 */
package app.call.notification

import android.app.ActivityOptions
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.notification.VoIPCallNotificationModel
import app.keywords.KeywordMatcher
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallAppsEnum
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoipCallActionEnum
import compat.ActivityOptionsHelper
import android.os.SystemClock
import app.notch.AudioManagerHolder
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * All fields live in a single object, so every caller shares the same models and lists. Within
 * this file only endCall clears the lists, and the models keep their values between walks.
 */
object CallActionHelper {

    /**
     * getCallInfo maps ZALO to defaultCallInfo, WHATSAPP to firstCallInfo, FACEBOOK to
     * secondCallInfo and TELEGRAM to thirdCallInfo.
     */
    val defaultCallInfo = VoIPCallNotificationModel()
    val firstCallInfo = VoIPCallNotificationModel()
    val thirdCallInfo = VoIPCallNotificationModel()
    val secondCallInfo = VoIPCallNotificationModel()
    /**
     * Only collectCallViews fills these lists. A repeated walk over the same tree adds the same
     * view again, so clickAnswerViews or clickDeclineViews would then click it twice.
     */
    val declineViews = mutableListOf<View>()
    val answerViews = mutableListOf<View>()

    /**
     * sendPendingIntents reads these lists. A null entry is skipped through the safe call.
     */
    var answerIntents: MutableList<PendingIntent?> = mutableListOf()
    var declineIntents: MutableList<PendingIntent?> = mutableListOf()



    /**
     * Depth-first search that stops at the first non-empty TextView after which defaultCallInfo
     * holds either button. The check reads the shared model, so a view left there by an earlier
     * walk makes the first non-empty TextView return true.
     */
    fun findCallButtons(view: View?): Boolean {
        if (view == null) return false
        if (view is ViewGroup) {
            val count = view.childCount
            for (i in 0 until count) {
                if (findCallButtons(view.getChildAt(i))) {
                    return true
                }
            }
        }
        else if (view is TextView) {

            val text = view.text?.toString()?.trim()
            // Blank or empty text returns false, so the search moves on to the next sibling.
            if (text.isNullOrEmpty()) return false

            // A view matches either by its label or by its layout id. A label that passes both
            // keyword checks sets the same view as both answer and decline.
            if (KeywordMatcher.isAnswerLabel(text) || view.id == R.id.answer_button ) {
                defaultCallInfo.answerView = view
            }

            if (KeywordMatcher.isRejectCall(text) || view.id == R.id.decline_button) {
                defaultCallInfo.declineView = view
            }
            return defaultCallInfo.declineView != null || defaultCallInfo.answerView != null
        }
        return false
    }


    /**
     * Unlike findCallButtons, this walk visits every node and never stops early. Every match is
     * added to the lists, and the last match overwrites the model's field.
     */
    fun collectCallViews(view: View?) {
        if (view == null) return

        if (view is ViewGroup) {
            val count = view.childCount
            for (i in 0 until count) {
                collectCallViews(view.getChildAt(i))
            }
        } else if (view is TextView) {

            val text = view.text?.toString()?.trim()
            if (text.isNullOrEmpty()) return

            if (KeywordMatcher.isAnswerLabel(text)) {
                defaultCallInfo.answerView = view
                answerViews.add(view)
            }

            if (KeywordMatcher.isRejectCall(text)) {
                defaultCallInfo.declineView = view
                declineViews.add(view)
            }
        }

        val viewIdName = try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Post-order walk: children are visited before their parent, so a ViewGroup can also match by
     * id. A view without an id makes getResourceEntryName throw, which maps it to "no_id". When
     * ids repeat, the last view visited wins.
     */
    fun collectButtonsById(view: View?) {
        if (view == null) return

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectButtonsById(view.getChildAt(i))
            }
        }

        val idName = try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            "no_id"
        }

        when (idName) {
            "answer_btn" -> firstCallInfo.answerView = view
            "decline_btn" -> firstCallInfo.declineView = view
        }
    }


    /**
     * Only prints stack traces for views whose id cannot be resolved. It changes no state.
     */
    fun validateResourceId(view: View?) {
        if (view == null) return

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                validateResourceId(view.getChildAt(i))
            }
        }
        try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills secondCallInfo by resource entry name in post-order. For "fl_btn_left" the first view
     * visited is kept, while for "fl_btn_right" each later view overwrites the earlier one.
     */
    fun collectByResourceId(view: View?) {
        if (view == null) return

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectByResourceId(view.getChildAt(i))
            }
        }

        val idName = try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            "no_id"
        }

        when (idName) {

            "imv_avatar" -> {
                if (view is ImageView) {
                    // The field receives the ImageView's drawable, not the view itself.
                    secondCallInfo.profileImageView = view.drawable
                }
            }

            "tv_content" -> {
                if (view is TextView) {
                    secondCallInfo.callType = view.text?.toString()?.trim()
                }
            }

            "tv_title" -> {
                if (view is TextView) {
                    secondCallInfo.name = view.text?.toString()?.trim()
                }
            }

            "tv_open" -> {
                secondCallInfo.callScreenView = view
            }

            "fl_btn_left" -> {
                // decline_btn
                if (secondCallInfo.declineView == null) {
                    secondCallInfo.declineView = view
                }
            }

            "fl_btn_right" -> {
                // answer_btn
                secondCallInfo.answerView = view
            }
        }
    }

    /**
     * The when has no else branch, so it must cover every VoIPCallAppsEnum constant. A new
     * constant fails to compile until it is mapped here.
     */
    fun getCallInfo(appEnum: VoIPCallAppsEnum): VoIPCallNotificationModel {
        return when (appEnum) {
            VoIPCallAppsEnum.WHATSAPP -> firstCallInfo
            VoIPCallAppsEnum.FACEBOOK -> secondCallInfo
            VoIPCallAppsEnum.ZALO -> defaultCallInfo
            VoIPCallAppsEnum.TELEGRAM -> thirdCallInfo
        }
    }

    /**
     * The call notification's timer has started counting: the island's VoIP call turns ongoing at
     * once; a dialer call restarts its timer from now.
     */
    suspend fun triggerImmediateUpdate() {
        val app = AudioManagerHolder.currentApp
        if (app != null) {
            AudioManagerHolder.onOngoing(MyAccesibilityService.context, app)
        } else {
            // elapsedRealtime is monotonic, so the restarted timer is not affected by wall-clock
            // changes.
            AudioManagerHolder.callStartTime = SystemClock.elapsedRealtime()
            AudioManagerHolder.refresh()
        }
    }

    /**
     * Prefers the expanded layout and falls back to the collapsed one. It returns null when the
     * notification is null or has neither layout.
     */
    fun inflateBigView(

        notification: Notification?,
        context: Context
    ): View? {
        val remoteViews = notification?.bigContentView
            ?: notification?.contentView ?: return null

        val parent = FrameLayout(context)
        // RemoteViews.apply uses the parent only for layout parameters and does not attach the
        // result to it.
        return remoteViews.apply(context, parent)
    }

    fun clickAnswerViews() {
        // Iterates over a copy so a click handler can change answerViews without causing a
        // ConcurrentModificationException. An exception from one view does not stop the clicks on
        // the others.
        val viewsCopy = ArrayList(answerViews)

        for (view in viewsCopy) {
            try {
                if (view != null) {
                    view.performClick()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * On API 34 and above this goes through performCallAction with EndCall, which takes its
     * decline branch. Below API 34 it sends declineIntent, clicks declineView unless that view is
     * already in declineViews (so it is not clicked twice), and then clicks the listed views. If
     * send throws, no view is clicked. The callback runs only on failure, and the four lists are
     * cleared on every path.
     */
    fun endCall(context: Context, info: VoIPCallNotificationModel, callback: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            performCallAction(context, info, VoipCallActionEnum.EndCall, callback)
        } else {
            try {
                info.declineIntent?.send()

                info.declineView?.takeIf { it !in declineViews }?.performClick()
                clickDeclineViews()

            } catch (e: PendingIntent.CanceledException) {
                // The list fallback applies only when info equals defaultCallInfo.
                if (info == defaultCallInfo) {
                    sendPendingIntents(VoipCallActionEnum.EndCall, context)
                }
                callback.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
                callback.invoke()
            }
        }

        answerIntents.clear()
        declineIntents.clear()
        declineViews.clear()
        answerViews.clear()

    }

    /**
     * Exceptions are ignored, so one failing view never stops the clicks on the rest.
     */
    fun clickDeclineViews() {
        val viewsCopy = ArrayList(declineViews)

        for (view in viewsCopy) {
            try {
                view.performClick()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Every action other than Answer, including EndCall, uses declineIntents. On API 34 and above
     * each intent is sent with request code 0, no fill-in intent and an options bundle that allows
     * a background activity start.
     */
    fun sendPendingIntents(action: VoipCallActionEnum, context: Context) {
        if (action == VoipCallActionEnum.Answer) {
            val answerCopy = ArrayList(answerIntents)

            if (answerCopy.isNotEmpty()) {
                for (intent in answerCopy) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            val opt = ActivityOptions.makeBasic()
                            ActivityOptionsHelper.allowBackgroundActivityStart(opt)
                            intent?.send(context, 0, null, null, null, null, opt.toBundle())
                        } else {
                            intent?.send()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        } else {
            if (declineIntents.isNotEmpty()) {
                val declineCopy = ArrayList(declineIntents)

                for (intent in declineCopy) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            val opt = ActivityOptions.makeBasic()
                            ActivityOptionsHelper.allowBackgroundActivityStart(opt)
                            intent?.send(context, 0, null, null, null, null, opt.toBundle())
                        } else {
                            intent?.send()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                }
            }
        }

    }


    //answer or reject call same function, just change enum to what you need , Answer or decline
    fun performCallAction(context: Context, info: VoIPCallNotificationModel, action: VoipCallActionEnum, callback: () -> Unit) {
        val opt = ActivityOptions.makeBasic()
        ActivityOptionsHelper.allowBackgroundActivityStart(opt)

        val defaultInfo = defaultCallInfo

        if (action == VoipCallActionEnum.Answer) {
            try {
                info.answerIntent?.send(

                    context,
                    0,
                    null,
                    null,
                    null,
                    null,
                    opt.toBundle()
                )

                info.answerView?.performClick()
            } catch (e: PendingIntent.CanceledException) {
                if (info == defaultInfo) {
                    sendPendingIntents(action, context)
                }
                callback.invoke()

            } catch (e: Exception) {
                callback.invoke()
                e.printStackTrace()
            }
        } else {
            try {
                info.declineIntent?.send(

                    context,
                    0,
                    null,
                    null,
                    null,
                    null,
                    opt.toBundle()
                )

                info.declineView?.performClick()
            } catch (e: PendingIntent.CanceledException) {
                if (info == defaultInfo) {
                    sendPendingIntents(action, context)
                }
                callback.invoke()


            } catch (e: Exception) {
                callback.invoke()

                e.printStackTrace()
            }
        }

    }

    /**
     * A null notification or a missing contentIntent does nothing. Any failure is printed and not
     * rethrown.
     */
    fun openNotificationContent(context: Context, sbn: StatusBarNotification?) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val opt = ActivityOptionsHelper.withBackgroundActivityStartMode(
                    ActivityOptions.makeBasic()
                )
                sbn?.notification?.contentIntent?.send(

                    context,
                    0,
                    null,
                    null,
                    null,
                    null,
                    opt.toBundle()
                )
            } else {
                sbn?.notification?.contentIntent?.send()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
