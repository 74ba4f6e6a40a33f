/*
 * Runs one of several small app jobs as a coroutine body, picked by caseIndex, with payload as the
 * single input that each job casts to its own type. invoke calls create to build a fresh instance
 * with the same kind and payload, then runs invokeSuspend on it straight away with Unit.
 * invokeSuspend switches on caseIndex and then on label, the resume point. Before each nested
 * withContext call on Main or IO, a job sets label to its next step; if that call suspends, it
 * returns COROUTINE_SUSPENDED, and the later resume re-enters invokeSuspend at that step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.notch.coroutines2

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.UserManager
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.callhistory.CallRecord
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.Models.BatteryNotchModel
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.activity.BlockedNotificationAppsActivity
import com.zentenix.notchscreenview.activity.HelpActivity
import com.zentenix.notchscreenview.activity.HideNotchAppActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import com.zentenix.notchscreenview.utils.RemoteUtils
import app.keywords.AppPrefs
import app.notch.AdHelper
import app.notch.NotchController
import app.notch.NotchViews
import icons.LargeIconTask
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import jobs.ActivityTask
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notch.RemoteConfig
import tasks.BlockedAppsTask
import tasks.HiddenAppsTask

/**
 * The arity of 2 passed to the superclass matches Function2: a scope and a completion.
 */
internal class NotchCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {

    /**
     * Fixed at construction and carried over by create. It decides which branch of invokeSuspend
     * runs and how payload is cast.
     */
    val caseIndex: Int
    /**
     * Starts at 0, so the first entry takes each job's opening step. A label value that a job's
     * branch does not handle throws IllegalStateException. Kind 2 gets it from its constructor but
     * never reads it.
     */
    var label: Int = 0
    /**
     * Each kind casts this on entry, so a payload of the wrong type fails with ClassCastException
     * before any work is done.
     */
    val payload: Any?

    constructor(label: Int, callRecord: CallRecord, completion: Continuation<Any?>? = null) : super(2, completion) {
        // This constructor always yields kind 2, the call-record time formatter.
        this.caseIndex = 2
        this.label = label
        this.payload = callRecord
    }

    /**
     * label keeps its default of 0 here.
     */
    constructor(payload: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.payload = payload
    }

    /**
     * Kinds 0, 1 and 3 to 15 are copied as they are. Kind 2 goes through the call-record
     * constructor so its label is carried over. Any other value becomes kind 16; for example, 20
     * or -1 turns into 16, which invokeSuspend then rejects in its else branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (caseIndex) {
            in 0..1, in 3..15 -> NotchCoroutine(payload, continuation, caseIndex)
            2 -> NotchCoroutine(label, payload as CallRecord, continuation)
            else -> NotchCoroutine(payload, continuation, 16)
        }
    }

    /**
     * The body runs on the caller's thread. The return value is the job's result, or
     * COROUTINE_SUSPENDED if a nested call parked it.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope as CoroutineScope, completion as Continuation<*>) as NotchCoroutine)
            .invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Captured once so every nested start can be compared against the suspension marker.
        val suspended = COROUTINE_SUSPENDED

        when (caseIndex) {
            // Kinds 0, 1, 3, 8 and 9: compose/flow library internals (c1, c4, zd, v, n0 ...) no app
            // code starts; left out. Kinds 6, 10, 14, 15 and the else branch (SplashActivity fold
            // tracking) are left out too: no app code constructs them and they need classes that
            // exist nowhere in this tree (RemoteConfig views, ConfigManager, AppStateSync,
            // ServiceLauncher, ListLoadTask, BatteryNotchStore, FoldStateCollector, window library).
            2 -> {
                // Rethrows any failure that was passed in, so a failed resume never reaches the
                // formatting code.
                result.getOrThrow()
                // A null or empty dateTime skips parsing and yields "". This kind returns a
                // String, not Unit.
                val dateText = (payload as CallRecord).dateTime
                if (dateText != null && dateText.length != 0) {
                    // New formatters are built on each run instead of being shared. The default
                    // locale decides the AM/PM text.
                    val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    val format1: DateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
                    var date: Date? = null
                    try {
                        // parse reads only the leading match, so trailing text is ignored. A
                        // non-matching start throws, which is swallowed here and leaves date null.
                        date = format.parse(dateText)
                    } catch (e: Exception) {
                    }
                    if (date != null) {
                        val formatted: String? = format1.format(date)
                        if (formatted != null) return formatted
                    }
                    // Reached when parsing failed, so the caller gets the raw text back. Example:
                    // a value whose hour field is 14 and minute field is 30 becomes "02:30 PM"
                    // under an English locale; an unparsable value comes back unchanged.
                    return dateText
                }
                return ""
            }
            // Runs LargeIconTask on Main with the notification's large icon, which may be null.
            // The task's result is dropped, and the job returns Unit.
            4 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Any exception, including one thrown while starting the task, is
                        // swallowed. label may then already be 1 while the method simply returns
                        // Unit.
                        try {
                            val notification: Notification? = (payload as StatusBarNotification).notification
                            val iconData: Icon? = notification?.getLargeIcon()
                            val task = LargeIconTask(iconData, null)
                            // Set before starting, so that a later resume lands in step 1 rather
                            // than repeating step 0.
                            label = 1
                            // The block runs synchronously with this coroutine as its completion.
                            // Only a real suspension returns here; otherwise control falls through
                            // to the final return.
                            if (suspend { withContext(Dispatchers.Main, task as suspend CoroutineScope.() -> Any?) }
                                    .startCoroutineUninterceptedOrReturn(this) == suspended
                            ) return suspended
                        } catch (e: Exception) {
                        }
                    }
                    // A failure from the icon task arrives here on resume and is discarded.
                    1 -> try {
                        result.getOrThrow()
                    } catch (e: Exception) {
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            5 -> {
                // The payload is cast before the label check, so both steps see the same
                // NotificationData.
                val data = payload as NotificationData
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val statusBarNotification = data.statusBarNotification
                        if (statusBarNotification != null) {
                            // The pressed notification is cancelled and leaves the island list,
                            // before the DEBUG check, so this happens even in debug mode.
                            AdHelper.dismissNotification(data, statusBarNotification)
                        }
                        // With DEBUG nonzero the branch returns here and the busy flag keeps its
                        // current value.
                        if (RemoteConfig.DEBUG != 0) return Unit
                        // The press is over: the card is cleared, as every other notification
                        // action ends.
                        NotchViews.clearLayout?.performClick()
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached only after the clear ran without throwing.
                NotchController.isBusy = false
            }
            // Runs ActivityTask for the activity on Main with the argument 20. Its result is
            // discarded.
            7 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val activity = payload as Activity
                        label = 1
                        val task = ActivityTask(activity, 20)
                        if (suspend { withContext(Dispatchers.Main, task as suspend CoroutineScope.() -> Any?) }
                                .startCoroutineUninterceptedOrReturn(this) == suspended
                        ) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // Loads the blocked-apps list in two phases. First it hides the search field, the
            // switch-all image and the app name and shows the loading layout. Then it runs
            // BlockedAppsTask mode 0 on IO, followed by mode 1 on Main.
            11 -> {
                val activity = payload as BlockedNotificationAppsActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // A null binding leaves the views untouched. Each let re-reads binding, so
                        // they are checked one by one.
                        activity.binding?.let { (it.etSearch as EditText).visibility = View.INVISIBLE }
                        activity.binding?.let { (it.imgSwitchAll as ImageView).visibility = View.INVISIBLE }
                        activity.binding?.let { (it.txtAppName as MyLanguageTextView).visibility = View.INVISIBLE }
                        activity.binding?.let { (it.loadingLayout as LinearLayout).visibility = View.VISIBLE }
                        // Replaced before the IO phase starts, so the list is empty when that
                        // phase begins.
                        activity.appList = ArrayList()
                        val task = BlockedAppsTask(activity, null, 0)
                        label = 1
                        if (suspend { withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?) }
                                .startCoroutineUninterceptedOrReturn(this) == suspended
                        ) return suspended
                    }
                    // Resume after the IO phase, which then falls through into the Main phase
                    // below.
                    1 -> result.getOrThrow()
                    // Resume after the Main phase: the job is finished.
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached either on resume at label 1 or directly when the IO phase completed
                // without suspending. Trace: 0 runs IO and sets label 1, 1 runs Main and sets
                // label 2, and 2 returns Unit.
                val task2 = BlockedAppsTask(activity, null, 1)
                label = 2
                if (suspend { withContext(Dispatchers.Main, task2 as suspend CoroutineScope.() -> Any?) }
                        .startCoroutineUninterceptedOrReturn(this) == suspended
                ) return suspended
            }
            // Stores the device key from RemoteUtils in selectedText, then runs f_2 with the
            // activity and 9 on Main.
            12 -> {
                val activity = payload as HelpActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Assigned before the Main step starts, so that step already sees the key.
                        activity.selectedText = RemoteUtils.generateUniqueDeviceKey(activity)
                        val task = androidx.room.f_2(activity, null, 9)
                        label = 1
                        if (suspend { withContext(Dispatchers.Main, task as suspend CoroutineScope.() -> Any?) }
                                .startCoroutineUninterceptedOrReturn(this) == suspended
                        ) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // Follows the same two-phase order as kind 11. It hides the app list, shows progress
            // and resets installedApps, then runs HiddenAppsTask mode 0 on IO and mode 1 on Main.
            13 -> {
                val activity = payload as HideNotchAppActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        activity.appListView.visibility = View.INVISIBLE
                        activity.progressView.visibility = View.VISIBLE
                        activity.installedApps = ArrayList()
                        val task = HiddenAppsTask(activity, null, 0)
                        label = 1
                        if (suspend { withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?) }
                                .startCoroutineUninterceptedOrReturn(this) == suspended
                        ) return suspended
                    }
                    1 -> result.getOrThrow()
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached on resume at label 1 or straight after an IO phase that did not suspend.
                val task2 = HiddenAppsTask(activity, null, 1)
                label = 2
                if (suspend { withContext(Dispatchers.Main, task2 as suspend CoroutineScope.() -> Any?) }
                        .startCoroutineUninterceptedOrReturn(this) == suspended
                ) return suspended
            }
            else -> throw IllegalStateException("NotchCoroutine kind $caseIndex is not used by this app")
        }
        // Every job that finishes without an early return or a suspension yields Unit.
        return Unit
    }
}
