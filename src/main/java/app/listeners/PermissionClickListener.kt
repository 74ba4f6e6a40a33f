/*
 * Handles taps on the permission screen, with the action code fixed at construction choosing the
 * branch: 0 battery, 1 go home, 2 and 3 close the privacy dialog, 4 back, 5 accessibility, 6
 * notification, and any other value call alerts. Each permission branch either sends the user to a
 * system screen or request and shows its toggle as off, or, when its own condition already holds,
 * checks all four conditions together. If all hold it stores isIslandEnabled, isNotifEnabled and
 * the call setting as true and turns all four toggle images on; otherwise it turns on only its own
 * toggle. The listener reads and writes state owned by PermissionActivity: its dialogs,
 * viewBinding and settingsObserver, plus the shared AdFlags.isExternalActivityOpen flag.
 */
package app.listeners

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import ads.AdFlags
import app.keywords.DismissClickListener
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import observers.NotifPermissionObserver
import ui.WindowUtils
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import config.AdConfig

class PermissionClickListener(private val activity: PermissionActivity, private val action: Int) :
    View.OnClickListener {



    override fun onClick(view: View?) {
        when (action) {
            0 -> {

                // ── Battery Optimisation ─────────────────────────────────────────
                AdConfig.logEvent(activity, "PermissionScreen", "BatterySwitchClick")

                // Battery branch: runs the request when optimisation is not yet ignored, otherwise
                // treats battery as done and evaluates the full set of conditions.
                if (!activity.isBatteryOptimizationIgnored()
                ) {
                    val intent = Intent()
                    val packageName = activity.packageName
                    val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // PowerManager is asked again here; only when it also reports the app as not
                    // ignored is the settings request launched, and its result comes back to the
                    // activity under batteryRequestCode.
                    if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        // The flag is raised before startActivityForResult so it is already set
                        // when the system screen takes over.
                        AdFlags.isExternalActivityOpen = true
                        intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                        intent.data = Uri.parse("package:$packageName")
                        activity.startActivityForResult(intent, activity.batteryRequestCode)
                    }
                    // The toggle shows off on this path even when no request was launched; it is
                    // set through toggleImage, not through viewBinding.
                    activity.toggleImage.setImageResource(R.drawable.off)

                } else {
                    val myAccesibilityService =
                        ComponentName(activity, MyAccesibilityService::class.java)
                    val enabledServicesSetting =
                        Settings.Secure.getString(
                            activity.contentResolver,
                            "enabled_accessibility_services"
                        )
                    // The setting is a colon-separated list of flattened component names, for
                    // example "a/.X:b/.Y". Each entry is unflattened and compared with this app's
                    // MyAccesibilityService by package and class. Malformed entries unflatten to
                    // null and are skipped, and a null setting leaves the flag false.
                    val colonSplitter = TextUtils.SimpleStringSplitter(':')
                    var isSpecifiedAccServiceEnabled = false
                    if (enabledServicesSetting != null) {
                        // Split the enabled services string by ':'
                        colonSplitter.setString(enabledServicesSetting)
                        // Iterate over the enabled services
                        while (colonSplitter.hasNext()) {
                            val componentNameString = colonSplitter.next()
                            val enabledService =
                                ComponentName.unflattenFromString(componentNameString)
                            if (enabledService != null && enabledService == myAccesibilityService) {
                                isSpecifiedAccServiceEnabled = true
                                break
                            }
                        }
                    }

                    // All four must hold: the accessibility service listed, d_2.C, battery
                    // optimisation ignored and call permissions granted; one false leaves the
                    // stored switches untouched.
                    if (isSpecifiedAccServiceEnabled && com.bumptech.glide.d_2.C(activity) &&
                        activity.isBatteryOptimizationIgnored() && activity.hasCallPermissions()
                    ) {

                        // Writes the three stored switches through the application context, then
                        // turns every toggle image on; the image calls are null-safe, so a missing
                        // binding skips only the visual update.
                        PreferenceStore.setBoolean(activity.applicationContext, "isIslandEnabled", true)
                        PreferenceStore.setBoolean(activity.applicationContext, "isNotifEnabled", true)
                        PreferenceStore.setCallEnabled(activity.applicationContext, true)
                        activity.viewBinding?.imgbatterypermi?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgacces?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgnotify?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgcalllayout?.setImageResource(R.drawable.on)
                    } else {
                        // Only the battery toggle turns on here and nothing is stored.
                        activity.viewBinding?.imgbatterypermi?.setImageResource(R.drawable.on)
                    }
                }
            }

            1 -> {

                // ── Go to Home ───────────────────────────────────────────────────
                AdConfig.logEvent(activity, "PermissionScreen", "GotoHomeButtonClick")

                // Dismisses the all-set dialog, if one exists, before finishing the activity.
                activity.allSetDialog?.dismiss()
                activity.finish()
            }
            2 -> {

                // Actions 2 and 3 both dismiss the privacy dialog; they differ only in the label
                // logged, Close or Understand.
                AdConfig.logEvent(activity, "PermissionScreen_RespectDialogShow", "Close")

                activity.privacyDialog?.dismiss()
            }
            3 -> {

                // ── Understand dialog ────────────────────────────────────────────
                AdConfig.logEvent(activity, "PermissionScreen_RespectDialogShow", "Understand")

                activity.privacyDialog?.dismiss()
            }

            4 ->{
                // The shared static timestamp is zeroed before onBackPressed so that call sees
                // zero rather than an earlier press time.
                PermissionActivity.lastBackPressTime = 0L
                activity.onBackPressed()
            }

            5 -> {
                // ── Accessibility ────────────────────────────────────────────────
                AdConfig.logEvent(activity, "PermissionScreen", "AccessibilitySwitchClick")
                // Unlike the other branches, accessibility is judged by PopupSettingsStore plus a
                // non-null MyAccesibilityService.mWindowManager, not by parsing the secure
                // setting.
                if (PopupSettingsStore.isAccessibilityServiceEnabled(activity) && MyAccesibilityService.mWindowManager != null) {
                    if ( PopupSettingsStore.isAccessibilityServiceEnabled(activity) &&
                        com.bumptech.glide.d_2.C(activity) && activity.isBatteryOptimizationIgnored() && activity.hasCallPermissions()
                    ) {

                        PreferenceStore.setBoolean(activity.applicationContext, "isIslandEnabled", true)
                        PreferenceStore.setBoolean(activity.applicationContext, "isNotifEnabled", true)
                        PreferenceStore.setCallEnabled(activity.applicationContext, true)
                        activity.viewBinding?.imgbatterypermi?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgacces?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgnotify?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgcalllayout?.setImageResource(R.drawable.on)
                    } else {
                        activity.viewBinding?.imgacces?.setImageResource(R.drawable.on)
                    }
                } else {
                    // True when the service is reported enabled but its mWindowManager is still
                    // null. For example, enabled with a null manager shows the dialog with the
                    // hint row, while a disabled service shows it without the hint.
                    val isServiceRequired = PopupSettingsStore.isAccessibilityServiceEnabled(activity) && MyAccesibilityService.mWindowManager == null
                    val dialog = Dialog(activity)
                    dialog.requestWindowFeature(1)
                    dialog.setContentView(R.layout.layout_accessibility)
                    dialog.window?.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                    dialog.window?.let { WindowUtils.setBackgroundColor(0, it) }
                    // The dialog is centred, full width, wraps its content height and dims what is
                    // behind it to 0.82.
                    val attributes = dialog.window?.attributes
                    if (attributes != null) {
                        attributes.gravity = Gravity.CENTER
                    }
                    dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    dialog.window?.setDimAmount(0.82f)
                    dialog.window?.attributes = attributes
                    val txtHintAcceb: LinearLayout? = dialog.findViewById(R.id.txtHintAcceb)
                    // The hint row is optional in the layout, so it is shown only when found and
                    // only in the service-required case.
                    if (isServiceRequired && txtHintAcceb != null) {
                        try {
                            txtHintAcceb.setVisibility(View.VISIBLE)
                        } catch (e: Exception) {
                        }
                    }
                    // Positive and negative buttons are wired to listeners whose behaviour lives
                    // in DispatchingClickListener and DismissClickListener.
                    dialog.findViewById<View>(R.id.txtPositive)
                        ?.setOnClickListener(com.yandex.div.core.view2.divs.DispatchingClickListener(19, dialog, activity))
                    dialog.findViewById<View>(R.id.txtNegative)
                        ?.setOnClickListener(DismissClickListener(dialog, 2))
                    try {
                        // A finishing activity cannot show a dialog, so showing is skipped then;
                        // any exception from show is swallowed and the toggle below still turns
                        // off.
                        if (!activity.isFinishing) {
                            dialog.show()
                        }
                    } catch (e2: java.lang.Exception) {
                    }
                    activity.viewBinding?.imgacces?.setImageResource(R.drawable.off)
                }
            }


            6 -> {

                // ── Notification ─────────────────────────────────────────────────
                AdConfig.logEvent(activity, "PermissionScreen", "NotificationSwitchClick")

                // When d_2.C is false, this branch registers an observer and opens the
                // notification listener settings screen.
                if (!com.bumptech.glide.d_2.C(activity)) {
                    try {
                        // The null check keeps repeated taps from registering more than one
                        // observer; it watches the enabled_notification_listeners secure setting
                        // on the activity's mainHandler and carries
                        // ShowSingleNotifContinuation(activity, 0).
                        if (activity.settingsObserver == null) {
                            activity.settingsObserver = NotifPermissionObserver(
                                activity.mainHandler, activity,
                                ShowSingleNotifContinuation(activity, 0)
                            )
                            activity.contentResolver.registerContentObserver(
                                Settings.Secure.getUriFor("enabled_notification_listeners"),
                                false,
                                activity.settingsObserver!!
                            )
                        }
                    } catch (e: Exception) { }

                    try {
                        val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                        val ext = Bundle()
                        // The flattened component, "<packageName>/<FloatingNotifService class
                        // name>", goes under :settings:fragment_args_key both directly on the
                        // intent and inside the Bundle passed as :settings:show_fragment_args.
                        val flat = "${activity.packageName}/${FloatingNotifService::class.java.name}"
                        ext.putString(":settings:fragment_args_key", flat)
                        intent.putExtra(":settings:fragment_args_key", flat)
                        intent.putExtra(":settings:show_fragment_args", ext)
                        AdFlags.isExternalActivityOpen = true
                        // Request code 1111 returns the result to the activity; any failure to
                        // launch is swallowed and the toggle still shows off.
                        activity.startActivityForResult(intent, 1111)
                    } catch (_: Exception) {}

                    activity.viewBinding?.imgnotify?.setImageResource(R.drawable.off)
                } else {
                    // Same accessibility check as the battery branch, in compressed form; a null
                    // or non-matching list leaves enabled false.
                    val myAccesibilityService = ComponentName(activity, MyAccesibilityService::class.java)
                    val flat = Settings.Secure.getString(activity.contentResolver, "enabled_accessibility_services")
                    val splitter = TextUtils.SimpleStringSplitter(':')
                    var enabled = false
                    if (flat != null) {
                        splitter.setString(flat)
                        while (splitter.hasNext()) {
                            val cn = ComponentName.unflattenFromString(splitter.next())
                            if (cn != null && cn == myAccesibilityService) { enabled = true; break }
                        }
                    }
                    if (enabled && com.bumptech.glide.d_2.C(activity) &&
                        activity.isBatteryOptimizationIgnored() && activity.hasCallPermissions()
                    ) {

                        PreferenceStore.setBoolean(activity.applicationContext, "isIslandEnabled", true)
                        PreferenceStore.setBoolean(activity.applicationContext, "isNotifEnabled", true)
                        PreferenceStore.setCallEnabled(activity.applicationContext, true)
                        activity.viewBinding?.imgbatterypermi?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgacces?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgnotify?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgcalllayout?.setImageResource(R.drawable.on)
                    } else {
                        // Unlike the battery and accessibility branches, the partial case here
                        // also stores isNotifEnabled as true.
                        activity.viewBinding?.imgnotify?.setImageResource(R.drawable.on)
                        PreferenceStore.setBoolean(activity.applicationContext, "isNotifEnabled", true)
                    }
                }

            }
            else -> {

                // ── Call Alerts ──────────────────────────────────────────────────
                AdConfig.logEvent(activity, "PermissionScreen", "CallSwitchClick")

                // Call branch: with permissions already granted it evaluates all four conditions;
                // without them it asks for permissions.
                if (activity.hasCallPermissions()) {
                    val myAccesibilityService =
                        ComponentName(activity, MyAccesibilityService::class.java)
                    val enabledServicesSetting =
                        Settings.Secure.getString(
                            activity.contentResolver,
                            "enabled_accessibility_services"
                        )
                    val colonSplitter = TextUtils.SimpleStringSplitter(':')
                    var isSpecifiedAccServiceEnabled = false
                    if (enabledServicesSetting != null) {
                        // Split the enabled services string by ':'
                        colonSplitter.setString(enabledServicesSetting)
                        // Iterate over the enabled services
                        while (colonSplitter.hasNext()) {
                            val componentNameString = colonSplitter.next()
                            val enabledService =
                                ComponentName.unflattenFromString(componentNameString)
                            if (enabledService != null && enabledService == myAccesibilityService) {
                                isSpecifiedAccServiceEnabled = true
                                break
                            }
                        }
                    }

                    if (isSpecifiedAccServiceEnabled && com.bumptech.glide.d_2.C(activity) && activity.isBatteryOptimizationIgnored() && activity.hasCallPermissions()
                    ) {

                        PreferenceStore.setBoolean(activity.applicationContext, "isIslandEnabled", true)
                        PreferenceStore.setBoolean(activity.applicationContext, "isNotifEnabled", true)
                        PreferenceStore.setCallEnabled(activity.applicationContext, true)
                        activity.viewBinding?.imgbatterypermi?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgacces?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgnotify?.setImageResource(R.drawable.on)
                        activity.viewBinding?.imgcalllayout?.setImageResource(R.drawable.on)
                    } else {
                        // The partial case turns on the call toggle and stores the call setting as
                        // true, leaving the other switches alone.
                        activity.viewBinding?.imgcalllayout?.setImageResource(R.drawable.on)
                        PreferenceStore.setCallEnabled(activity.applicationContext, true)
                    }
                } else {
                    // Asks through the activity, then shows the call toggle as off; this listener
                    // does not itself react to the answer.
                    activity.requestCallPermissions()

                    activity.viewBinding?.imgcalllayout?.setImageResource(R.drawable.off)
                }

            }
        }
    }

}
