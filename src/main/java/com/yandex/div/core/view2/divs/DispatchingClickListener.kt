package com.yandex.div.core.view2.divs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.UserManager
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import adapter.AvailableSettingViewHolder
import adapters.BatteryNotchAdapter
import adapter.CitySearchAdapter
import adapter.QuickSettingsAdapter
import adapter.SelectedSettingViewHolder
import billing.SubscriptionManager
import app.listeners.WeatherCallback
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.Models.BatteryNotchModel
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BlockedNotificationAppsActivity
import com.zentenix.notchscreenview.activity.BluetoothActivity
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import com.zentenix.notchscreenview.activity.FeedbackActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.MusicActivity
import com.zentenix.notchscreenview.activity.NotificationActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.activity.SurveyActivity
import com.zentenix.notchscreenview.activity.WeatherActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.yandex.div.core.view2.BindingContext
import com.yandex.div.json.expressions.Expression
import com.yandex.mobile.ads.impl.b12
import com.yandex.mobile.ads.impl.g70
import com.yandex.mobile.ads.impl.j70
import com.yandex.mobile.ads.impl.l0_2
import com.yandex.mobile.ads.impl.wb_2
import common.AppState
import common.BackClickListener
import config.WeatherConfig
import dialogs.SheetDialog
import utils.WindowUtils
import java.util.ArrayList
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import weather.ui.ApiClient
import notch.AccessCheckRunnable
import notch.NotchActions
import notch.NotchController
import notch.NotchData
import notch.NotchState
import notch.NotchView
import repository.GeoCodingRepository
import app.listeners.AppShortcutAdapter
import ui.AvailableAppViewHolder
import ui.CitySelectedCallback
import ui.MusicAccessCheck
import ui.NotificationAccessCheck
import ui.PendingCheckRunnable
import ui.PermissionAccessCheck
import app.listeners.SelectedAppViewHolder
import utils.EventApp
import utils.TimePrefs
import weather.ClearSearchClickListener
import weather.SearchActionListener
import weather.SheetShowListener

/**
 * Routes a click to one of many handlers chosen by type; target and payload are cast to the types
 * that branch expects, so a mismatched pair throws ClassCastException only when the view is
 * clicked. Any type not listed, including values above 26, falls to the quick-settings removal
 * branch.
 */
class DispatchingClickListener(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> DivActionBinder.a(target as Expression<*>, payload as BindingContext, view)
            1 -> b12.a(target as b12, payload as CheckBox, view)
            2 -> l0_2.a(target as l0_2, payload as j70, view)
            3 -> wb_2.a(target as wb_2, payload as g70, view)
            4 -> {
                target as NotchView
                payload as NotchController
                // Debounce: taps less than 600 ms after the last accepted one are dropped. With an
                // accepted tap at 1000 ms, a tap at 1400 ms is ignored and one at 1650 ms goes
                // through. elapsedRealtime is used because it is monotonic and unaffected by
                // wall-clock changes.
                if (SystemClock.elapsedRealtime() - NotchState.lastClickTime < 600) {
                    return
                }
                // The timestamp is stored before any work, so a second tap arriving while this one
                // runs is still rejected.
                NotchState.lastClickTime = SystemClock.elapsedRealtime()
                NotchState.currentItem = null
                val context = MyAccesibilityService.context
                com.bumptech.glide.d_2.O(context)
                // Both branches flip the stored silent flag and play a one-shot animation at
                // double speed over the hidden static icon; only the log event and animation
                // resource differ.
                if (EventApp.isSilentMode(context)) {
                    MyAppIsland.logEvent(context, "Notch", "Notification_Silent_Off_Press")
                    EventApp.setSilentMode(context, false)
                    target.silentIcon?.visibility = View.GONE
                    target.silentAnimation?.visibility = View.VISIBLE
                    target.silentAnimation?.setAnimation(R.raw.notification_ring_json)
                    target.silentAnimation?.repeatCount = 0
                    target.silentAnimation?.speed = 2f
                    target.silentAnimation?.playAnimation()
                } else {
                    MyAppIsland.logEvent(context, "Notch", "Notification_Silent_On_Press")
                    EventApp.setSilentMode(context, true)
                    target.silentIcon?.visibility = View.GONE
                    target.silentAnimation?.visibility = View.VISIBLE
                    target.silentAnimation?.setAnimation(R.raw.notification_silent_json)
                    target.silentAnimation?.repeatCount = 0
                    target.silentAnimation?.speed = 2f
                    target.silentAnimation?.playAnimation()
                }
                // animationsDone runs 500 ms after the toggle, whichever direction silent mode
                // went.
                Handler(Looper.getMainLooper()).postDelayed({
                    payload.animationsDone()
                }, 500)
            }
            5 -> {
                target as NotificationData
                payload as NotchView

                MyAppIsland.logEvent(
                    MyAccesibilityService.context,
                    "Notch",
                    "UnlockFeaturesButtonPress"
                )
                NotchActions.unlockFeatures(target.getAppPackage())
                // Closing goes through the close button's own click handler rather than
                // duplicating its teardown here.
                payload.closeButton?.performClick()
                MyAccesibilityService.touchView?.visibility =
                    View.GONE
                // The service context is not an Activity, so starting an Activity from it needs
                // FLAG_ACTIVITY_NEW_TASK. If the context is null, nothing is launched.
                CoroutineScope(Dispatchers.Main).launch {
                    MyAccesibilityService.context?.let {
                        it.startActivity(
                            Intent(it, PremiumActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                }
            }
            6 -> {
                target as AppUpdateInfo?
                payload as Ref.ObjectRef<Activity>
                try {
                    // Open the store listing only when a build newer than version code 40 is available
                    if (target != null && target.updateAvailability() == 2 && 40 < target.availableVersionCode()) {
                        try {
                            val url = "https://play.google.com/store/apps/details?id=" + payload.element.packageName
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            payload.element.startActivity(intent)
                        }catch (ex: java.lang.Exception) {
                            try {
                                EventApp.updateDialog?.takeIf { it.isShowing }?.dismiss()
                                EventApp.updateDialog = null
                            }catch (_: java.lang.Exception) {

                            }
                        }
                        // After the store opens successfully, this returns without dismissing the
                        // update dialog; it is dismissed only when launching fails or no newer
                        // build is offered.
                        return
                    }
                }catch (ex: java.lang.Exception) {
                    try {
                        EventApp.updateDialog?.takeIf { it.isShowing }?.dismiss()
                        EventApp.updateDialog = null
                    }catch (_: java.lang.Exception) {

                    }
                    return
                }
                // Reached when no qualifying update exists; the dialog is closed and its static
                // reference cleared.
                try {
                    EventApp.updateDialog?.takeIf { it.isShowing }?.dismiss()
                    EventApp.updateDialog = null
                }catch (_: java.lang.Exception) {

                }
            }
            7 -> {
                target as CitySelectedCallback
                payload as Ref.ObjectRef<*>
                // The element is whatever the list last reported and is still null if no city was
                // tapped; the callback receives it as is. The sheet created by type 24 is
                // dismissed afterwards.
                target.invoke(payload.element)
                com.bumptech.glide.d_2.a_3?.dismiss()
            }
            8 -> {
                target as AppShortcutAdapter
                payload as AvailableAppViewHolder
                MyAppIsland.logEvent(
                    target.context,
                    "AppShortcutScreen",
                    "AddItem_" + payload.adapterPosition
                )

                val itemPosition = payload.adapterPosition
                val dataSet = target.activity
                // When the cap is reached nothing is added, but row 0 is still refreshed below.
                if (target.selectedApps.size >= target.maxSelection) {
                    Toast.makeText(
                        target.context,
                        "Maximum of ${target.maxSelection} apps can be selected.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Selected apps occupy positions 1..size and available apps start two rows
                    // after them. With 3 selected, adapter position 7 maps to availableApps[2].
                    // Out-of-range results, such as NO_POSITION (-1), are ignored.
                    val dataPosition = itemPosition - target.selectedApps.size - 2
                    if (dataPosition in target.availableApps.indices) {
                        val item = target.availableApps[dataPosition]
                        // The app is dropped from the activity's full list so it cannot be
                        // re-added while selected.
                        dataSet.allApps?.removeIf { it.getPackageName() == item.getPackageName() }
                        target.selectedApps.add(item)
                        target.saveSelection()

                        val query = target.searchQuery ?: ""
                        val source = dataSet.allApps ?: listOf()

                        // The available list is rebuilt from scratch: name contains the query (an
                        // empty query matches every app), not already selected by package name,
                        // sorted by name ignoring case. The wholesale replacement is why
                        // notifyDataSetChanged is used instead of item notifications.
                        val newData = source
                            .filter { it.getAppName().contains(query, ignoreCase = true) }
                            .filter { item ->
                                val shouldBeRemoved = target.selectedApps.any{ it.getPackageName() ==  item.getPackageName() }
                                !shouldBeRemoved
                            }
                            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.getAppName() })

                        target.availableApps = ArrayList(newData)
                        target.searchQuery = query
                        target.notifyDataSetChanged()
                    }
                }
                // Runs on every path, including the full and out-of-range cases.
                target.notifyItemChanged(0)
            }
            9 -> {
                target as AppShortcutAdapter
                payload as SelectedAppViewHolder
                MyAppIsland.logEvent(
                    target.context,
                    "AppShortcutScreen",
                    "RemoveItem_" + payload.adapterPosition
                )
                val itemPosition = payload.adapterPosition
                val dataSet = target.activity
                // Selected rows start at position 1, so position 1 is selectedApps[0].
                val dataPosition = itemPosition - 1
                if (dataPosition in  target.selectedApps.indices) {
                    val item = target.selectedApps.removeAt(dataPosition)
                    // The app goes back into the full list, and the filter-and-sort rebuild below
                    // puts it in its place.
                    dataSet.allApps?.add(item)
                    target.saveSelection()

                    val query = target.searchQuery ?: ""
                    val source = dataSet.allApps ?: listOf()
                    val newData = source
                        .filter { it.getAppName().contains(query, ignoreCase = true) }
                        .filter { item ->
                            val shouldBeRemoved = target.selectedApps.any { it.getPackageName() == item.getPackageName() }
                            !shouldBeRemoved
                        }
                        .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.getAppName() })
                    target.availableApps = ArrayList(newData)
                    target.searchQuery = query
                    target.notifyDataSetChanged()
                }
            }
            10 -> {
                target as EditText?
                payload as BlockedNotificationAppsActivity
                // Blank or whitespace-only input, including a null field, becomes an empty string
                // and hits the error branch.
                val packageName =
                    target?.text.toString().trim()
                if (packageName.isNotEmpty()) {
                    // The app's own package is refused.
                    if (packageName == payload.packageName) {
                        target?.error = "Enter valid pkg!"
                    } else {
                        EventApp.addBlockedPackage(payload, packageName, "")
                        var drawable: Drawable? = null
                        // getApplicationIcon throws for a package that is not installed; the
                        // generic APK drawable is used then, so a blocked entry always gets an
                        // icon.
                        try {
                            drawable =
                                payload.packageManager.getApplicationIcon(packageName)
                        } catch (e: java.lang.Exception) {
                            drawable = ContextCompat.getDrawable(
                                payload,
                                R.drawable.i_apk_logo
                            )
                        }
                        // The package name serves as both the label and the id of the new entry.
                        payload.appsList?.add(AppsDataModel(packageName, packageName, drawable))
                        val searchQuery =
                            (payload.binding?.searchInput as EditText?)?.text?.toString() ?: ""
                        // With an active search, the list is re-filtered so the new entry appears
                        // only if it matches. Otherwise the adapter gets a fresh copy of the full
                        // list.
                        if (searchQuery.isNotEmpty()) {
                            payload.filterApps(searchQuery)
                        } else {
                            payload.adapter?.l = ArrayList<AppsDataModel>(payload.appsList)
                            payload.adapter?.notifyDataSetChanged()
                        }
                        payload.refreshViews()
                        payload.addAppDialog?.dismiss()
                    }
                } else {
                    target?.error = "Enter package name!"
                }
            }
            11 -> {
                target as Ref.ObjectRef<AppCompatAlertDialog?>
                payload as BluetoothActivity
                // The dialog is dismissed first, whether or not permissions are missing. The app's
                // details screen opens only when they are; launch failures are ignored.
                target.element?.dismiss()
                if (!payload.checkBluetoothPermissions()) {
                    try {
                        val intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri =
                            Uri.fromParts("package", payload.packageName, null)
                        intent.data = uri
                        payload.startActivity(intent)
                    } catch (_: Exception) {
                    }
                }
            }
            12 -> {
                target as AppCompatAlertDialog?
                payload as DisablePopupsActivity

                target?.dismiss()
                if (!payload.hasPermissions()) {
                    try {
                        val intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri =
                            Uri.fromParts("package", payload.packageName, null)
                        intent.data = uri
                        payload.startActivity(intent)
                    } catch (_: Exception) {
                    }
                }
            }
            13 -> {
                target as FeedbackActivity
                payload as String

                // Null text counts as length 0, and four characters or fewer are rejected, so at
                // least 5 are required.
                if ((target.getFeedbackInput().text?.length ?: 0) <= 4) {
                    MyAppIsland.logEvent(
                        target,
                        "FeedbackScreen",
                        "SubmitButtonClick_WithoutWrite"
                    )
                    target.getFeedbackInput().error = "Write at-least 5 characters"
                    target.getFeedbackInput().requestFocus()
                    return
                }
                MyAppIsland.logEvent(target, "FeedbackScreen", "SubmitButtonClick")
                try {
                    val subject = "Feedback for $payload (40.0)"
                    // String.repeat throws for a negative rating; the outer catch turns that into
                    // the generic error toast.
                    val rating = "⭐".repeat(target.rating) //⭐ add star using this
                    val emailBody = "Satisfaction: $rating \n\n\n"
                    val enteredReason = target.getFeedbackInput().text
                    val manufacturer = Build.MANUFACTURER
                    val model = Build.MODEL
                    val f = StringBuilder(emailBody)
                    if (enteredReason != null && enteredReason.isNotEmpty()) {
                        f.append(target.getFeedbackInput().text.toString() + " \n\n\n")
                    }
                    f.append("Phone Model: $manufacturer $model \n")
                    val version = Build.VERSION.RELEASE
                    f.append("OS Version: $version \n")
                    // A failure resolving the country leaves that line out and the feedback still
                    // goes out.
                    try {
                        val countryCode = com.bumptech.glide.d_2.y(target).lowercase(
                            Locale.ROOT
                        )
                        f.append("Country: " + Locale("", countryCode).displayCountry + "\n")
                    } catch (_: Exception) { }
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("mailto:")
                    intent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf("support@notchapp.example")
                    )
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    intent.putExtra(Intent.EXTRA_TEXT, f.toString())
                    // A copy is pinned to the Gmail package; if Gmail cannot handle it, the
                    // unpinned intent goes through a chooser.
                    val j = Intent(intent)
                    j.setPackage("com.google.android.gm")
                    try {
                        if (j.resolveActivity(target.packageManager) != null) {
                            target.startActivity(j)
                        } else {
                            target.startActivity(Intent.createChooser(intent, "Send feedback via"))
                        }
                        // The task is closed 1 s after the mail app is launched. This is skipped
                        // if startActivity throws.
                        Handler(Looper.getMainLooper()).postDelayed({
                            target.finishAffinity()
                        }, 1000)
                    } catch (e: java.lang.Exception) {
                        Toast.makeText(target, "No default email app found!", Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: java.lang.Exception) {
                    Toast.makeText(target, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }
            14 -> MainActivity.handleLayoutClick(target as MainActivity, payload as RelativeLayout, view)
            15 -> MainActivity.handleDialogClick(target as AlertDialog, payload as MainActivity, view)
            16 -> MainActivity.handleActivityClick(target as MainActivity, payload as Activity, view)
            17 -> {
                target as Ref.ObjectRef<Dialog?>
                payload as MusicActivity
                target.element?.dismiss()
                try {
                    payload.permissionHandler?.removeCallbacks(AccessCheckRunnable(payload, 29))
                } catch (_: java.lang.Exception) {
                }
                try {
                    // A poll is started only when no handler exists, so repeated taps do not stack
                    // permission checks.
                    if (payload.permissionHandler == null) {
                        payload.permissionHandler = Handler(Looper.getMainLooper())
                        payload.permissionRunnable = MusicAccessCheck(payload, 1)
                        payload.permissionHandler?.postDelayed(payload.permissionRunnable as Runnable, payload.permissionCheckDelay.toLong())
                    }
                } catch (_: java.lang.Exception) { }
                // The Samsung-specific action is tried first; the standard accessibility settings
                // screen is used when nothing resolves it.
                var intent = Intent("com.samsung.accessibility.installed_service")
                if (intent.resolveActivity(payload.packageManager) == null) {
                    intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                }
                val bundle = Bundle()
                // The service's component name goes under these extra keys so that, where Settings
                // supports them, it can point at this service's entry.
                val showArgs = payload.packageName + "/" + MyAccesibilityService::class.java.name
                bundle.putString(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:show_fragment_args", bundle)
                try {
                    // The toast is shown only if the settings screen actually launched.
                    payload.startActivity(intent)
                    Toast.makeText(
                        payload,
                        MyUtils.getRealStringFromOtherLanguage(
                            payload,
                            R.string.installed_apps_dynamic
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (_: java.lang.Exception) { }
            }
            18 -> {
                target as Ref.ObjectRef<Dialog?>
                payload as NotificationActivity
                target.element?.dismiss()
                try {
                    payload.permissionHandler?.removeCallbacks(PendingCheckRunnable(payload, 0))
                } catch (_: java.lang.Exception) { }
                try {
                    if (payload.permissionHandler == null) {
                        payload.permissionHandler = Handler(Looper.getMainLooper())
                        payload.permissionRunnable = NotificationAccessCheck(payload, 4)
                        payload.permissionHandler?.postDelayed(payload.permissionRunnable as Runnable, payload.permissionCheckDelay.toLong())
                    }
                } catch (_: java.lang.Exception) { }
                // Same flow as type 17: Samsung settings action with the standard fallback, and a
                // single permission poll.
                var intent = Intent("com.samsung.accessibility.installed_service")
                if (intent.resolveActivity(payload.packageManager) == null) {
                    intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                }
                val bundle = Bundle()
                val showArgs = payload.packageName + "/" + MyAccesibilityService::class.java.name
                bundle.putString(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:show_fragment_args", bundle)
                try {
                    payload.startActivity(intent)
                    Toast.makeText(
                        payload,
                        MyUtils.getRealStringFromOtherLanguage(payload,R.string.installed_apps_dynamic),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (_: java.lang.Exception) { }
            }
            19 -> {
                target as Dialog
                payload as PermissionActivity
                target.dismiss()
                try {
                    payload.permissionHandler?.removeCallbacks(PendingCheckRunnable(payload, 1))
                } catch (_: java.lang.Exception) { }
                try {
                    if (payload.permissionHandler == null) {
                        payload.permissionHandler = Handler(Looper.getMainLooper())
                        payload.permissionRunnable = PermissionAccessCheck(payload, 2)
                        payload.permissionHandler?.postDelayed(payload.permissionRunnable as Runnable, payload.permissionCheckDelay.toLong())
                    }
                } catch (_: java.lang.Exception) { }
                // Same settings-launch pattern, but launched for result with request code 565.
                var intent = Intent("com.samsung.accessibility.installed_service")
                if (intent.resolveActivity(payload.packageManager) == null) {
                    intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                }
                val bundle = Bundle()
                val showArgs = payload.packageName + "/" + MyAccesibilityService::class.java.name
                bundle.putString(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:fragment_args_key", showArgs)
                intent.putExtra(":settings:show_fragment_args", bundle)
                try {
                    // The flag is set before the launch, so it is set even if
                    // startActivityForResult then throws.
                    AppState.openedSettings = true
                    payload.startActivityForResult(intent, 565)
                    Toast.makeText(
                        payload,
                        MyUtils.getRealStringFromOtherLanguage(
                            payload,
                            R.string.installed_apps_dynamic
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (_: java.lang.Exception) { }
            }
            20 -> {
                target as PermissionActivity
                payload as Ref.ObjectRef<AppCompatAlertDialog?>
                // The dialog is dismissed either way. The details screen opens only when
                // permissions are missing, and a failure here is not caught.
                if (target.hasPermissions()) {
                    payload.element?.dismiss()
                } else {
                    payload.element?.dismiss()
                    val intent =
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri =
                        Uri.fromParts("package", target.packageName, null)
                    intent.data = uri
                    target.startActivity(intent)
                }
            }
            21 -> {
                target as PremiumActivity
                payload as String
                target.unsubscribeDialog?.dismiss()
                // Only the three known product ids act; any other payload just closes the dialog.
                // Unsubscribe is skipped when no billing manager exists.
                when (payload) {
                    "yearly_premium" -> {
                        MyAppIsland.logEvent(target, "PremiumScreen", "UnsubscribeButton_Yearly")
                        if (target.billingManager != null) {
                            SubscriptionManager.unsubscribe(
                                target,
                                "yearly_premium"
                            )
                        }
                    }

                    "weekly_premium" -> {
                        MyAppIsland.logEvent(target, "PremiumScreen", "UnsubscribeButton_Weekly")
                        if (target.billingManager != null) {
                            SubscriptionManager.unsubscribe(
                                target,
                                "weekly_premium"
                            )
                        }
                    }

                    "monthly_premium" -> {
                        MyAppIsland.logEvent(target, "PremiumScreen", "UnsubscribeButton_Monthly")
                        if (target.billingManager != null) {
                            SubscriptionManager.unsubscribe(
                                target,
                                "monthly_premium"
                            )
                        }
                    }
                }
            }
            22 -> {
                target as PremiumActivity
                payload as Activity
                MyAppIsland.logEvent(target, "PremiumScreen", "RestoreNow")
                try {
                    // Any previous restore dialog is closed before the reference is replaced, so
                    // it cannot be left on screen unreachable.
                    target.restoreDialog?.takeIf { it.isShowing }?.dismiss()
                } catch (e: java.lang.Exception) {
                }
                target.restoreDialog = Dialog(payload)
                target.restoreDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                target.restoreDialog?.setContentView(R.layout.dialog_restoring_purchase)
                // Not cancelable: it leaves only through the close icon or whatever
                // restorePurchases does with the two state layouts.
                target.restoreDialog?.setCancelable(false)
                val window: Window? = target.restoreDialog?.window
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                target.restoreDialog?.window?.let { WindowUtils.setBackgroundColor(0, it) }
                val wlp = window?.attributes
                wlp?.gravity = Gravity.CENTER
                window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window?.setDimAmount(0.82f)
                window?.attributes = wlp
                val imgCloseDialog: ImageView? =
                    target.restoreDialog?.findViewById(R.id.imgCloseDialog)
                val layoutPopFinding =
                    target.restoreDialog?.findViewById<LinearLayout>(R.id.layoutPopFinding)
                val layoutPopFailed =
                    target.restoreDialog?.findViewById<LinearLayout>(R.id.layoutPopFailed)
                val lottieCantFind =
                    target.restoreDialog?.findViewById<LottieAnimationView>(R.id.lottieCantFind)
                val btnPopTryAgain =
                    target.restoreDialog?.findViewById<TextView>(R.id.btnPopTryAgain)
                // The restore starts before the dialog is shown, using the finding and failed
                // layouts to report progress.
                PremiumActivity.restorePurchases(
                    target,
                    layoutPopFinding,
                    layoutPopFailed,
                    payload,
                    lottieCantFind
                )
                imgCloseDialog?.setOnClickListener {
                    MyAppIsland.logEvent(target, "PremiumScreen", "DialogBack")
                    target.restoreDialog?.dismiss()
                }
                btnPopTryAgain?.setOnClickListener(
                    f_2(
                        target,
                        layoutPopFinding,
                        layoutPopFailed,
                        payload,
                        lottieCantFind,
                        3
                    )
                )

                try {
                    // Showing a dialog for a finishing Activity throws BadTokenException; the
                    // check and the catch both guard that.
                    if (!payload.isFinishing) {
                        target.restoreDialog?.show()
                    }
                } catch (e: java.lang.Exception) {
                }
                // The prompt that led here is closed after the restore dialog is up.
                target.restorePromptDialog?.dismiss()
            }
            23 -> {
                target as SurveyActivity
                payload as Dialog
                MyAppIsland.logEvent(target, "SurveyScreen", "CancelButtonClick")
                SurveyActivity.closeSurvey(target, payload)
            }
            24 -> {
                target as WeatherActivity
                payload as WeatherCallback

                MyAppIsland.logEvent(target,"WeatherScreen","ManualLocation")

                // The shared unit setting is the inverse of the activity's Fahrenheit flag.
                WeatherConfig.shared.isCelsius = !target.config.isFahrenheit
                val onCitySelected = CitySelectedCallback(target, payload, 3)
                // Only one city sheet exists at a time; the old one is dismissed before the static
                // reference is reassigned, and type 7 dismisses it through that same reference.
                if(com.bumptech.glide.d_2.a_3 != null) {
                    try {
                        com.bumptech.glide.d_2.a_3?.takeIf { it.isShowing }?.dismiss()
                    } catch (_: Exception) { }
                }
                try {
                    com.bumptech.glide.d_2.a_3 = SheetDialog(
                        target,
                        R.style.BottomSheetDialogTheme
                    )
                    try {
                        com.bumptech.glide.d_2.a_3?.window?.attributes?.windowAnimations = R.style.BottomSheetDialogAnimation
                    } catch (_: Exception) { }
                    val view2 = LayoutInflater.from(target).inflate(R.layout.weather_dialog_select_city,null)
                    com.bumptech.glide.d_2.a_3?.setContentView(view2)

                    try {
                        com.bumptech.glide.d_2.a_3?.setOnShowListener(SheetShowListener(target))
                    } catch (_: Exception) { }

                    val noDataFound: TextView? = view2.findViewById(R.id.noDataFound)
                    val progressBar: ProgressBar? = view2.findViewById(R.id.progressBar)
                    val rvLocations: RecyclerView? = view2.findViewById(R.id.searchLocations)
                    val searchLocation = view2.findViewById<EditText>(R.id.searchLocation)
                    val clearer = view2.findViewById<ImageView>(R.id.clearer)
                    val backButton = view2.findViewById<LinearLayout>(R.id.backButton)
                    val btnDone = view2.findViewById<TextView>(R.id.done)
                    // Holds the city picked in the list until "done" is pressed
                    val selectedCity = Ref.ObjectRef<Any?>()
                    val isFahrenheit = NotchData.weatherConfig?.isFahrenheit == true
                    val adapter = CitySearchAdapter(isFahrenheit) { selectedCity.element = it }
                    rvLocations?.adapter = adapter

                    backButton.setOnClickListener(BackClickListener(5))
                    // Done hands the stored selection to onCitySelected through the type 7 branch.
                    btnDone.setOnClickListener(DispatchingClickListener(7, onCitySelected, selectedCity))

                    val repository = GeoCodingRepository(ApiClient.geoCodingService)
                    clearer.setOnClickListener(
                        ClearSearchClickListener(
                            searchLocation,
                            adapter,
                            rvLocations,
                            noDataFound,
                            0
                        )
                    )

                    searchLocation.addTextChangedListener(com.google.android.material.search.i(clearer, 2))
                    searchLocation.setOnEditorActionListener(
                        SearchActionListener(
                            noDataFound,
                            rvLocations,
                            searchLocation,
                            target,
                            progressBar,
                            repository,
                            adapter
                        )
                    )
                    // Any exception while building the sheet is swallowed and no sheet is shown.
                    if(!target.isFinishing) {
                        com.bumptech.glide.d_2.a_3?.show()
                    }
                } catch (e: Exception) { }

            }
            25 ->{
                target as BatteryNotchAdapter
                payload as BatteryNotchModel
                val context = target.context
                val position = payload.getNotchNumber()
                if(context != null) {
                    try {
                        // Preferences are opened once and cached. Before the user unlocks the
                        // device, credential-protected storage is unavailable, so device-protected
                        // storage is used instead.
                        if(TimePrefs.preferences == null){
                            val userManager =
                                context.getSystemService(Context.USER_SERVICE) as UserManager?
                            TimePrefs.preferences = if (userManager != null && userManager.isUserUnlocked) {
                                context.getSharedPreferences(("time_pref_key"), Context.MODE_PRIVATE)
                            } else {
                                context.createDeviceProtectedStorageContext()
                                    ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                            }
                        }
                    }catch (_: Exception){}
                }
                try {
                    // A failed write is ignored and the listener below is still notified with the
                    // same notch number.
                    TimePrefs.preferences?.edit()?.putInt("key_charging_connect_popup_notch_number",position)?.apply()
                }catch (_ : java.lang.Exception){}
                target.listener?.onNotchSelected(payload.getNotchNumber())
            }
            26 -> {
                target as QuickSettingsAdapter
                payload as AvailableSettingViewHolder
                val width = payload.adapterPosition
                val dataSet = target.availableSettings
                val selectedList = target.selectedSettings
                // Same layout as the app list: with 2 selected, position 5 maps to
                // availableSettings[1].
                val dataPosition = width - selectedList.size - 2
                if (dataPosition in dataSet.indices) {
                    selectedList.add(dataSet.removeAt(dataPosition))
                    // The removal is reported at the old position, then the insert at the end of
                    // the selected block, which is position size because selected rows start at 1.
                    target.notifyItemRemoved(width)
                    target.notifyItemInserted(selectedList.size)
                    target.saveSettings()
                }
                target.notifyItemChanged(0)
                // Row 0 and the row just after the selected block are refreshed on every path,
                // including out-of-range taps.
                target.notifyItemChanged(selectedList.size + 1)
            }
            else -> {
                target as QuickSettingsAdapter
                payload as SelectedSettingViewHolder
                val dataSet = target.availableSettings
                val width = payload.adapterPosition
                val selectedList = target.selectedSettings
                // Removal happens only when more than 5 settings are selected, so the selection
                // never drops below 5.
                if (selectedList.size <= 5) {
                    Toast.makeText(target.context, "At least 5 five controls are selected.", Toast.LENGTH_SHORT).show()
                } else {
                    val dataPosition = width - 1
                    if (dataPosition in target.selectedSettings.indices) {
                        val item = target.selectedSettings.removeAt(dataPosition)
                        dataSet.add(item)
                        // The setting is appended, so indexOf finds it at the end unless an equal
                        // item is already in the list.
                        val newItemPosition = dataSet.indexOf(item)
                        target.notifyItemRemoved(width)
                        target.notifyItemInserted(newItemPosition + 2)

                        // A full rebind follows the item notifications, so the visible rows always
                        // match the lists.
                        target.notifyDataSetChanged()
                        target.saveSettings()
                    }
                }
                target.notifyItemChanged(0)
            }
        }
    }
}
