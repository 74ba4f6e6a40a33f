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
import calls.ListLoadTask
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
import helpers.BatteryNotchStore
import helpers.BatteryNotchView
import helpers.TaskRunner
import helpers.TimePrefs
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
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import notch.AppStateSync
import notch.BatteryNotchController
import notch.ConfigManager
import notch.NotchLockSetting
import notch.NotificationQueue
import notch.RemoteConfig
import service.ServiceLauncher
import tasks.BlockedAppsTask
import tasks.FoldStateCollector
import tasks.HiddenAppsTask

/**
 * One suspend lambda whose body is chosen by caseIndex. Values 0 to 15 each select their own
 * branch in invokeSuspend, and any other value runs the SplashActivity branch. label records where
 * the selected branch resumes after a suspension.
 */
internal class NotchCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {

    val caseIndex: Int
    var label: Int = 0
    val payload: Any?

    constructor(label: Int, callRecord: CallRecord, completion: Continuation<Any?>?) : super(2, completion) {
        this.caseIndex = 2
        this.label = label
        this.payload = callRecord
    }

    /**
     * label stays 0 here, so a new instance always starts its branch from the beginning. The
     * payload's type must match what the chosen branch casts it to, or the cast throws.
     */
    constructor(payload: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.payload = payload
    }

    /**
     * Returns a new instance for every start, so each run keeps its own label and one run never
     * resumes another run's step. Values outside 0 to 15 become 16, which still selects the else
     * branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (caseIndex) {
            in 0..1, in 3..15 -> NotchCoroutine(payload, continuation, caseIndex)
            // The case 2 branch never reads label, so the copied value does not change its result.
            2 -> NotchCoroutine(label, payload as CallRecord, continuation)
            else -> NotchCoroutine(payload, continuation, 16)
        }
    }

    /**
     * Runs a fresh instance at once with a successful Unit result. This instance's own label is
     * never advanced by invoke.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope as CoroutineScope, completion as Continuation<*>) as NotchCoroutine)
            .invokeSuspend(Result.success(Unit))

    /**
     * Returning COROUTINE_SUSPENDED tells the caller a resume will follow. Any other return is the
     * final result. Every branch sets label before the suspending call, because a resume re-enters
     * here and would otherwise repeat step 0.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED

        when (caseIndex) {
            // Cases 0, 1, 3, 8 and 9 were bodies of library coroutines (Compose node scrolling,
            // flow collection, job joins) that no app code starts; they do nothing here.
            0, 1, 3, 8, 9 -> {
            }
            2 -> {
                result.getOrThrow()
                val dateText = (payload as CallRecord).dateTime
                // A null or empty dateText gives "".
                if (dateText != null && dateText.length != 0) {
                    // These formats are built on each call, so one SimpleDateFormat instance is
                    // never shared between calls. The default locale sets the AM/PM text.
                    val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    val format1: DateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
                    var date: Date? = null
                    try {
                        // Turns a 24-hour "yyyy-MM-dd HH:mm" value into a 12-hour time. For
                        // example, a time part of 14:30 becomes "02:30 PM" in an English locale,
                        // and the date part is dropped.
                        date = format.parse(dateText)
                    } catch (e: Exception) {
                    }
                    if (date != null) {
                        val formatted: String? = format1.format(date)
                        if (formatted != null) return formatted
                    }
                    // Text that does not match the input pattern is returned unchanged.
                    return dateText
                }
                return ""
            }
            4 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Any exception, whether thrown before or after the suspension, is
                        // swallowed, and the branch still returns Unit.
                        try {
                            val notification: Notification? = (payload as StatusBarNotification).notification
                            val iconData: Icon? = notification?.getLargeIcon()
                            val task = LargeIconTask(iconData, null)
                            label = 1
                            if (suspend { withContext(Dispatchers.Main, task as suspend CoroutineScope.() -> Any?) }
                                    .startCoroutineUninterceptedOrReturn(this) == suspended
                            ) return suspended
                        } catch (e: Exception) {
                        }
                    }
                    1 -> try {
                        result.getOrThrow()
                    } catch (e: Exception) {
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            5 -> {
                val data = payload as NotificationData
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val statusBarNotification = data.getStatusBarNotification()
                        if (statusBarNotification != null) {
                            // Runs before the DEBUG check, so it happens even when queue
                            // processing is skipped.
                            NotchLockSetting.shouldRedirectIntent(data, statusBarNotification)
                        }
                        // With DEBUG nonzero the branch returns here and isProcessing keeps its
                        // current value.
                        if (RemoteConfig.DEBUG != 0) return Unit
                        label = 1
                        if (suspend { NotificationQueue.processNext() }
                                .startCoroutineUninterceptedOrReturn(this) == suspended
                        ) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached only after processNext completes without throwing.
                NotchLockSetting.isProcessing = false
            }
            6 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val result2 = payload as String
                        // The match is case-sensitive, so "success" counts as a failure.
                        if (!result2.contains("Success", false)) {
                            // The error view is switched only while the recorded visibility is
                            // GONE. Both fields are updated together so that repeated failures
                            // leave the views as they are.
                            if (RemoteConfig.errorView != null && RemoteConfig.errorViewVisibility == View.GONE) {
                                RemoteConfig.errorView?.visibility = View.VISIBLE
                                RemoteConfig.errorViewVisibility = View.VISIBLE
                                RemoteConfig.loadingView?.visibility = View.GONE
                            }
                            ConfigManager.fetchFailed = true
                            return Unit
                        }
                        // Runs before reload. fetchFailed is cleared only once reload has
                        // completed without throwing.
                        ConfigManager.reset()
                        label = 1
                        if (suspend { ConfigManager.reload() }
                                .startCoroutineUninterceptedOrReturn(this) == suspended
                        ) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                ConfigManager.fetchFailed = false
            }
            7 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val activity = payload as Activity
                        label = 1
                        val task = ActivityTask(activity, 20)
                        if (suspend { TaskRunner.run(task) }
                                .startCoroutineUninterceptedOrReturn(this) == suspended
                        ) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            10 -> {
                val activity = payload as AppShortcutActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        try {
                            // "selected_apps" holds ids separated by commas. Ids for which
                            // getAppData returns null are dropped, and the others are appended to
                            // the activity's existing selectedApps.
                            val shortcutString = activity.sharedPreferences?.getString("selected_apps", "")
                            if (shortcutString != null) {
                                val parts = shortcutString.split(",")
                                val shortcuts = ArrayList<AppsDataModel>()
                                for (shortcutId in parts) {
                                    val appData = AppShortcutActivity.getAppData(activity, shortcutId)
                                    if (appData != null) shortcuts.add(appData)
                                }
                                activity.selectedApps.addAll(shortcuts)
                            }
                            val dynamicShortcuts = AppShortcutActivity.getShortcutApps(activity)
                            // An exception anywhere in this block skips the list load, and the
                            // branch still returns Unit.
                            val task = ListLoadTask(dynamicShortcuts, activity, null, 14)
                            label = 1
                            if (suspend { withContext(Dispatchers.Main, task as suspend CoroutineScope.() -> Any?) }
                                    .startCoroutineUninterceptedOrReturn(this) == suspended
                            ) return suspended
                        } catch (e: Exception) {
                        }
                    }
                    1 -> try {
                        result.getOrThrow()
                    } catch (e: Exception) {
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            11 -> {
                val activity = payload as BlockedNotificationAppsActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The search and title views are hidden and progress is shown before
                        // loading starts, and the list is emptied so the load starts from nothing.
                        activity.binding?.let { (it.searchInput as EditText).visibility = View.INVISIBLE }
                        activity.binding?.let { (it.searchIcon as ImageView).visibility = View.INVISIBLE }
                        activity.binding?.let { (it.titleText as MyLanguageTextView).visibility = View.INVISIBLE }
                        activity.binding?.let { (it.progressLayout as LinearLayout).visibility = View.VISIBLE }
                        activity.appList = ArrayList()
                        // Stage 1 runs task mode 0 on the IO dispatcher. After a resume, label 1
                        // falls through to stage 2.
                        val task = BlockedAppsTask(activity, null, 0)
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
                // Stage 2 runs mode 1 on the main thread and starts only after stage 1 has
                // finished. Label 2 marks the end.
                val task2 = BlockedAppsTask(activity, null, 1)
                label = 2
                if (suspend { withContext(Dispatchers.Main, task2 as suspend CoroutineScope.() -> Any?) }
                        .startCoroutineUninterceptedOrReturn(this) == suspended
                ) return suspended
            }
            12 -> {
                val activity = payload as HelpActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The device key is set before the main-thread task starts.
                        activity.deviceKey = RemoteUtils.generateUniqueDeviceKey(activity)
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
            13 -> {
                val activity = payload as HideNotchAppActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        activity.getAppListView().visibility = View.INVISIBLE
                        (activity.progressLayout.value as LinearLayout).visibility = View.VISIBLE
                        activity.appList = ArrayList()
                        // Follows the same two-stage order as case 11. Mode 0 runs on IO, then
                        // mode 1 runs on Main.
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
                val task2 = HiddenAppsTask(activity, null, 1)
                label = 2
                if (suspend { withContext(Dispatchers.Main, task2 as suspend CoroutineScope.() -> Any?) }
                        .startCoroutineUninterceptedOrReturn(this) == suspended
                ) return suspended
            }
            14 -> {
                val activity = payload as PermissionActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val applicationContext = activity.applicationContext
                        label = 1
                        if (suspend { AppStateSync.shared.sync(applicationContext) }
                                .startCoroutineUninterceptedOrReturn(this) == suspended
                        ) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Starts only after sync has completed without throwing.
                ServiceLauncher.launch(activity)
            }
            15 -> {
                val activity = payload as SmallChargingNotchAnimActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        try {
                            // Preferences are resolved once and then reused. Credential-protected
                            // storage is used while the user is unlocked, and device-protected
                            // storage is used otherwise, for example before the first unlock.
                            if (TimePrefs.preferences == null) {
                                val userManager = activity.getSystemService(Context.USER_SERVICE) as UserManager?
                                if (userManager != null && userManager.isUserUnlocked) {
                                    TimePrefs.preferences = activity.getSharedPreferences(
                                        "time_pref_key",
                                        Context.MODE_PRIVATE
                                    )
                                } else {
                                    val deviceContext = activity.createDeviceProtectedStorageContext()
                                    TimePrefs.preferences = deviceContext?.getSharedPreferences(
                                        "time_pref_key",
                                        Context.MODE_PRIVATE
                                    )
                                }
                            }
                        } catch (e: Exception) {
                        }
                        // Reads false when preferences are still null or the read throws.
                        val isChecked = try {
                            TimePrefs.preferences?.getBoolean("key_small_charging_connect_popup", false) ?: false
                        } catch (e: Exception) {
                            false
                        }
                        // The stored value is toggled. A stored true means this call switches the
                        // popup off.
                        val newChecked = !isChecked
                        try {
                            // Resolution is tried again because the first attempt may have thrown.
                            // If deviceContext is null, preferences stay null and the write below
                            // is skipped.
                            if (TimePrefs.preferences == null) {
                                val userManager = activity.getSystemService(Context.USER_SERVICE) as UserManager?
                                if (userManager != null && userManager.isUserUnlocked) {
                                    TimePrefs.preferences = activity.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                                } else {
                                    val deviceContext = activity.createDeviceProtectedStorageContext()
                                    if (deviceContext != null) {
                                        TimePrefs.preferences = deviceContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }

                        try {
                            // The new value is written before the UI and controller change, and
                            // apply stores it asynchronously.
                            TimePrefs.preferences?.edit()?.putBoolean("key_small_charging_connect_popup", newChecked)?.apply()
                        } catch (e: Exception) {
                        }
                        val helper = BatteryNotchController
                        // isChecked is the value from before the toggle, so a true here means
                        // turning off. Every model is deselected, then disable runs.
                        if (isChecked) {
                            activity.switchImage?.setImageResource(R.drawable.switch_off_new)
                            for (model: BatteryNotchModel in BatteryNotchStore.models) {
                                model.setSelected(false)
                                val row: BatteryNotchView? = model.getNotchView()
                                row?.update(-1)
                            }
                            label = 1
                            if (suspend { helper.disable() }
                                    .startCoroutineUninterceptedOrReturn(this) == suspended
                            ) return suspended
                        } else {
                            activity.switchImage?.setImageResource(R.drawable.switch_on_new)
                            for (model: BatteryNotchModel in BatteryNotchStore.models) {
                                // On enable, only the model whose type equals the stored
                                // selectedType is marked selected.
                                model.setSelected(BatteryNotchStore.selectedType == model.getType())
                                val row: BatteryNotchView? = model.getNotchView()
                                row?.update(-1)
                            }
                            val context = activity.applicationContext
                            label = 2
                            if (suspend { helper.enable(context, true) }
                                    .startCoroutineUninterceptedOrReturn(this) == suspended
                            ) return suspended
                        }
                    }
                    // Both the disable and the enable resume end the branch.
                    1, 2 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> {
                val activity = payload as SplashActivity
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        try {
                            val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                            // TYPE_HINGE_ANGLE exists only from API 30, so the SDK check comes
                            // first, and the sensor must also be present on the device.
                            val sdkVersionCheck = Build.VERSION.SDK_INT >= 30 &&
                                    sensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) != null
                            val tracker = androidx.window.layout.WindowInfoTracker.getOrCreate(activity)
                            val statusFlow = tracker.windowLayoutInfo(activity).distinctUntilChanged().flowOn(Dispatchers.Main)
                            val foldingConfig = AppPrefs.getBoolean(activity.applicationContext, "ConfigFoldingStatus", false)
                            // isFirst starts true and is shared with the collector, so the
                            // collector can tell the first emission apart from later ones.
                            val isFirst = Ref.BooleanRef().apply { element = true }
                            val collector = FoldStateCollector(isFirst, foldingConfig, activity, sdkVersionCheck)
                            label = 1
                            // Collection runs on Main. Any exception, before or after the
                            // suspension, is swallowed.
                            if (suspend { statusFlow.collect(collector) }
                                    .startCoroutineUninterceptedOrReturn(this) == suspended
                            ) return suspended
                        } catch (e: Exception) {
                        }
                    }
                    1 -> try {
                        result.getOrThrow()
                    } catch (e: Exception) {
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
        // The result for every branch that finishes without returning its own value.
        return Unit
    }
}
