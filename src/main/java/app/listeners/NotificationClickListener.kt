/*
 * Handles clicks on the notification settings screen, where the action code given at construction
 * picks the branch and any code outside 0 to 10 runs the premium branch. Branches read and write
 * flags through PreferenceStore and PopupSettingsStore, update views through the activity's
 * binding when it is not null, and log most taps through AdConfig. The master switch branch either
 * toggles the saved state or sends the user to the missing permission: PermissionActivity, an
 * accessibility dialog, or notification access settings with a content observer. Most platform
 * calls are wrapped so that a failure only drops that one step.
 */
package app.listeners

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Toast

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.NotificationActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService

import config.AdConfig
import app.keywords.AppPrefs
import app.keywords.DialogButtonListener
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import observers.NotifPermissionObserver
import utils.WindowUtils
import kotlin.jvm.internal.Ref

class NotificationClickListener(
    private val activity: NotificationActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            // Closes the sensitive-content dialog and does nothing else; ?. skips a missing
            // dialog, and the catch covers a dialog whose window is already gone.
            0 -> {
                AdConfig.logEvent(activity, "NotificationScreen", "CloseSensitiveContent")
                try {
                    activity.sensitiveDialog?.dismiss()
                } catch (e: Exception) {
                    // Ignore
                }
                return
            }
            1 -> {
                // When both checks pass, the saved state is toggled; otherwise the failing checks
                // are counted to pick a route to the missing permission, and each route first
                // clears MainActivity.rateresumechecker.
                AdConfig.logEvent(activity, "NotificationScreen", "SwitchClick")

                // Check if accessibility and notification permissions are granted
                if (PopupSettingsStore.isAccessibilityServiceEnabled(activity) && com.bumptech.glide.d_2.C(activity)) {
                    // Both permissions granted - toggle state
                    val isEnabled = PreferenceStore.getBoolean(activity.getApplicationContext(), "isNotifEnabled", false)

                    // Enabling saves both isNotifEnabled and isIslandEnabled as true, while
                    // disabling clears only isNotifEnabled and leaves isIslandEnabled as it was;
                    // for example, from false the image turns on and both keys become true.
                    if (!isEnabled) {
                        // Enable
                        val binding = activity.binding
                        if (binding != null) {
                            (binding.imgSwitchNotification as ImageView).setImageResource(R.drawable.on)
                        }
                        // Save state
                        PreferenceStore.putBoolean(activity.getApplicationContext(), "isNotifEnabled", true)
                        PreferenceStore.putBoolean(activity.getApplicationContext(), "isIslandEnabled", true)
                    } else {
                        // Disable
                        val binding = activity.binding
                        if (binding != null) {
                            (binding.imgSwitchNotification as ImageView).setImageResource(R.drawable.off)
                        }
                        // Save state
                        PreferenceStore.putBoolean(activity.getApplicationContext(), "isNotifEnabled", false)
                    }
                } else {
                    // Check counts for showing PermissionActivity
                    val i = listOf(
                        !PopupSettingsStore.isAccessibilityServiceEnabled(activity),
                        !com.bumptech.glide.d_2.C(activity)
                    ).count { it }

                    // Here at least one check has failed, so i is 1 or 2. A value of 2 means both
                    // failed, and the user goes straight to PermissionActivity tagged
                    // imfromact=notification, skipping the routes below.
                    if (i >= 2) {
                        // Both permissions missing - show PermissionActivity
                        MainActivity.rateresumechecker = false
                        val intent = Intent(activity, PermissionActivity::class.java).putExtra("imfromact", "notification")
                        activity.startActivity(intent)
                        return
                    }

                    // Check specific permissions
                    val serviceComponent = ComponentName(activity, MyAccesibilityService::class.java)
                    // With exactly one check failing, the enabled_accessibility_services secure
                    // setting is read directly; it holds flattened component names joined by
                    // colons, and when it is null enabled stays false.
                    val enabledServices = Settings.Secure.getString(activity.getContentResolver(), "enabled_accessibility_services")
                    var enabled = false
                    if (enabledServices != null) {
                        val splitter = TextUtils.SimpleStringSplitter(':')
                        splitter.setString(enabledServices)
                        while (splitter.hasNext()) {
                            // Each entry is unflattened and compared as a ComponentName with this
                            // app's MyAccesibilityService, so package and class must match;
                            // entries that fail to parse give null and are skipped, and the loop
                            // stops at the first match.
                            val componentName = ComponentName.unflattenFromString(splitter.next())
                            if (componentName != null && componentName.equals(serviceComponent)) {
                                enabled = true
                                break
                            }
                        }
                    }

                    // The service is not in the list, so the flags are saved true before the
                    // dialog opens, while the switch image below is still set to off.
                    if (!enabled) {
                        // Show accessibility dialog
                        MainActivity.rateresumechecker = false
                        PreferenceStore.putBoolean(activity.getApplicationContext(), "isNotifEnabled", true)
                        PreferenceStore.putBoolean(activity.getApplicationContext(), "isIslandEnabled", true)

                        // The dialog is handed to the button listeners through a shared reference
                        val dialogRef = Ref.ObjectRef<Dialog>()
                        val dialog = Dialog(activity)
                        dialogRef.element = dialog
                        // The window feature must be requested before setContentView.
                        dialog.requestWindowFeature(1)
                        dialog.setContentView(R.layout.layout_accessibility)

                        val window = dialog.getWindow()
                        if (window != null) {
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the
                            // width and wraps its content's height.
                            window.setLayout(-1, -2)
                        }
                        val window2 = dialog.getWindow()
                        if (window2 != null) {
                            WindowUtils.setWindowBackground(0, window2)
                        }

                        // attributes is null only when there is no window, and setAttributes below
                        // runs only with a window, so gravity 17 (Gravity.CENTER) takes effect
                        // only through that call.
                        val attributes = if (window != null) window.getAttributes() else null
                        if (attributes != null) {
                            attributes.gravity = 17
                        }
                        if (window != null) {
                            // Flag 2 is FLAG_DIM_BEHIND, which lets the 0.82 dim amount darken the
                            // activity behind the dialog.
                            window.addFlags(2)
                        }
                        if (window != null) {
                            window.setDimAmount(0.82f)
                        }
                        if (window != null) {
                            window.setAttributes(attributes)
                        }

                        // A button is wired only if the layout contains its id; otherwise that
                        // button gets no listener.
                        val positiveButton = dialog.findViewById<View>(R.id.txtPositive)
                        if (positiveButton != null) {
                            positiveButton.setOnClickListener(
                                com.yandex.div.core.view2.divs.DispatchingClickListener(
                                    18,
                                    dialogRef,
                                    activity
                                )
                            )
                        }

                        val negativeButton = dialog.findViewById<View>(R.id.txtNegative)
                        if (negativeButton != null) {
                            negativeButton.setOnClickListener(DialogButtonListener(dialogRef, 8))
                        }

                        // Showing is skipped once the activity is finishing, and any exception
                        // from show is swallowed, so the switch image below is set to off either
                        // way.
                        try {
                            if (!activity.isFinishing()) {
                                dialogRef.element?.show()
                            }
                        } catch (e: Exception) {
                            // Ignore
                        }

                        val binding = activity.binding
                        if (binding != null) {
                            (binding.imgSwitchNotification as ImageView).setImageResource(R.drawable.off)
                        }
                    } else if (!com.bumptech.glide.d_2.C(activity)) {
                        // Open notification listener settings
                        MainActivity.rateresumechecker = false
                        // Reached when the secure list names this service but C(activity) returned
                        // false: flags are saved true, an observer is attached, and then
                        // notification access settings open.
                        PreferenceStore.putBoolean(activity.getApplicationContext(), "isNotifEnabled", true)
                        PreferenceStore.putBoolean(activity.getApplicationContext(), "isIslandEnabled", true)

                        // Register settings observer
                        try {
                            // The settingsObserver field guards creation, so a second tap while it
                            // is set registers nothing new; the observer watches only the exact
                            // enabled_notification_listeners URI, and it is registered before
                            // settings open so changes made there reach it.
                            if (activity.settingsObserver == null) {
                                activity.settingsObserver = NotifPermissionObserver(
                                    activity.mainHandler,
                                    activity,
                                    ActivityCallback(activity, 5)
                                )
                                // The !! relies on the assignment just above; if registration
                                // throws, the error is swallowed and settings still open.
                                activity.getContentResolver().registerContentObserver(
                                    Settings.Secure.getUriFor("enabled_notification_listeners"),
                                    false,
                                    activity.settingsObserver!!
                                )
                            }
                        } catch (e: Exception) {
                            // Ignore
                        }

                        activity.gotoNotificationAccessSetting(activity)
                        val binding = activity.binding
                        if (binding != null) {
                            (binding.imgSwitchNotification as ImageView).setImageResource(R.drawable.off)
                        }
                    } else {
                        // Otherwise open PermissionActivity
                        MainActivity.rateresumechecker = false
                        // Reached when the list names this service and C(activity) passes, so the
                        // other accessibility check was the one that failed; this is the same
                        // destination as the both-missing case.
                        val intent = Intent(activity, PermissionActivity::class.java).putExtra("imfromact", "notification")
                        activity.startActivity(intent)
                    }
                }
                return
            }
            2 -> {
                // For style 1, the other radio is unchecked before this one is checked, and
                // notif_style is saved as notif_1 whether or not the binding exists.
                AdConfig.logEvent(activity, "NotificationScreen", "Style1Click")

                val uncheckBinding = activity.binding
                if (uncheckBinding != null) {
                    (uncheckBinding.rdStyle2 as RadioButton).setChecked(false)
                }
                val checkBinding = activity.binding
                if (checkBinding != null) {
                    (checkBinding.rdStyle1 as RadioButton).setChecked(true)
                }

                PreferenceStore.putString(activity.getApplicationContext(), "notif_style", "notif_1")

                // isLoadingAd guards the post: the first tap sets it and posts
                // DelayedReset(activity, 0) for 2000 ms later. While it stays true, later taps
                // still change the style but post nothing.
                if (!activity.isLoadingAd) {
                    activity.isLoadingAd = true
                    Handler(Looper.getMainLooper()).postDelayed(
                        DelayedReset(activity, 0),
                        2000
                    )
                }
                return
            }
            3 -> {
                // Works like style 1 but saves notif_2, guards with isAdLoaded and posts
                // DelayedReset(activity, 1) after 500 ms; the flags are separate, so a style 1 tap
                // does not block this post.
                AdConfig.logEvent(activity, "NotificationScreen", "Style2Click")

                val uncheckBinding = activity.binding
                if (uncheckBinding != null) {
                    (uncheckBinding.rdStyle1 as RadioButton).setChecked(false)
                }
                val checkBinding = activity.binding
                if (checkBinding != null) {
                    (checkBinding.rdStyle2 as RadioButton).setChecked(true)
                }

                PreferenceStore.putString(activity.getApplicationContext(), "notif_style", "notif_2")

                if (!activity.isAdLoaded) {
                    activity.isAdLoaded = true
                    Handler(Looper.getMainLooper()).postDelayed(
                        DelayedReset(activity, 1),
                        500
                    )
                }
                return
            }
            4 -> {
                // Sets FloatingNotifService to disabled (2) and then back to enabled (1) through
                // the package manager, with flag 1 (DONT_KILL_APP) so neither change kills the
                // app; failures are printed, and the screen still shows the refreshed state.
                try {
                    val packageManager = activity.getPackageManager()
                    val floatingNotifServiceComponentName = ComponentName(
                        activity,
                        FloatingNotifService::class.java
                    )
                    packageManager.setComponentEnabledSetting(
                        floatingNotifServiceComponentName,
                        2,
                        1
                    )
                    packageManager.setComponentEnabledSetting(
                        floatingNotifServiceComponentName,
                        1,
                        1
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The refresh row is dimmed to half alpha and disabled, so it takes no clicks
                // until something enables it again; layoutRefreshed is then shown, and the toast
                // duration 0 is the short length.
                val alphaBinding = activity.binding
                if (alphaBinding != null) {
                    (alphaBinding.llRefreshNotification as LinearLayout).setAlpha(0.5f)
                }
                val enabledBinding = activity.binding
                if (enabledBinding != null) {
                    (enabledBinding.llRefreshNotification as LinearLayout).setEnabled(false)
                }
                Toast.makeText(activity, "Refreshed.", 0).show()

                val visibilityBinding = activity.binding
                if (visibilityBinding != null) {
                    (visibilityBinding.layoutRefreshed as LinearLayout).setVisibility(View.VISIBLE)
                }
                return
            }
            5 -> {
                // Closes the sensitive dialog and then starts the settings intent the activity
                // builds; setFlags replaces that intent's flags with 536870912
                // (FLAG_ACTIVITY_SINGLE_TOP).
                AdConfig.logEvent(activity, "NotificationScreen", "OkaySensitiveContent")

                try {
                    activity.sensitiveDialog?.dismiss()
                } catch (e: Exception) {
                    // Ignore
                }

                try {
                    val intent = activity.buildNotifSettingsIntent()
                    if (intent != null) {
                        intent.setFlags(536870912)
                        activity.startActivity(intent)
                    } else {
                        // With no intent, general Settings opens and a toast gives the path to
                        // follow by hand; a failed start is swallowed.
                        activity.startActivity(Intent("android.settings.SETTINGS"))
                        Toast.makeText(
                            activity,
                            "Go to Notification -> Enhanced Notification -> Off",
                            0
                        ).show()
                    }
                } catch (e: Exception) {
                    // Ignore
                }
                return
            }
            6 -> {
                // Opens notification access settings directly, without the flag saving or observer
                // setup of the switch branch.
                activity.gotoNotificationAccessSetting(activity)
                return
            }
            7 -> {
                activity.onBackPressed()
                return
            }
            8 -> {
                // permissionPrefs is built lazily and shared. An unlocked user gets the normal
                // time_pref_key file; otherwise it comes from device-protected storage, because
                // credential-protected storage is unreadable before unlock. A null UserManager
                // takes the protected path.
                try {
                    if (PopupSettingsStore.permissionPrefs == null) {
                        if ((activity.getSystemService("user") as UserManager?)?.isUserUnlocked() == true) {
                            val timePrefs = activity.getSharedPreferences("time_pref_key", 0)
                            PopupSettingsStore.permissionPrefs = timePrefs
                        } else {
                            val protectedContext = activity.createDeviceProtectedStorageContext()
                            val protectedPrefs = protectedContext?.getSharedPreferences("time_pref_key", 0)
                            PopupSettingsStore.permissionPrefs = protectedPrefs
                        }
                    }
                } catch (e: Exception) {
                    // Ignore
                }

                // A missing prefs object, a missing key or a read error all count as false; the
                // branch then writes the opposite through AppPrefs and sets the matching image, so
                // a stored true becomes false with switch_off_new.
                val swipeToRemove = try {
                    PopupSettingsStore.permissionPrefs?.getBoolean("key_swipe_to_remove_notif", false) ?: false
                } catch (e: Exception) {
                    false
                }

                if (swipeToRemove) {
                    AdConfig.logEvent(activity, "NotificationScreen", "SWipeToRemove_Off")
                    AppPrefs.setSwipeToRemoveNotif(activity, false)
                    activity.getNotificationSwitch().setImageResource(R.drawable.switch_off_new)
                } else {
                    AdConfig.logEvent(activity, "NotificationScreen", "SWipeToRemove_On")
                    AppPrefs.setSwipeToRemoveNotif(activity, true)
                    activity.getNotificationSwitch().setImageResource(R.drawable.switch_on_new)
                }
                return
            }
            9 -> {
                activity.showSensitiveDialog()
                return
            }
            10 -> {
                AdConfig.logEvent(activity, "NotificationScreen", "AppsNotificationButtonClick")
                // AdConfig.instance is created on first use, before showInterstitial is called
                // with AppsPickerCallback as its callback.
                if (AdConfig.instance == null) {
                    AdConfig.instance = AdConfig(18)
                }
                AdConfig.showInterstitial(activity, AppsPickerCallback(activity))
                return
            }
            else -> {
                // Premium opens only when a network is connected or connecting; a missing service,
                // no network or any error counts as offline and calls f_2.i0 with the activity
                // instead.
                AdConfig.logEvent(activity, "NotificationScreen", "PremiumIconClick")
                val isConnected = try {
                    val connectivityManager = activity.getSystemService("connectivity") as ConnectivityManager
                    val activeNetworkInfo = connectivityManager.getActiveNetworkInfo()
                    activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()
                } catch (e: Exception) {
                    false
                }
                if (isConnected) {
                    val i = Intent(activity, PremiumActivity::class.java)
                    activity.startActivity(i)
                    return
                } else {
                    android.support.v4.media.session.f_2.i0(activity)
                    return
                }
            }
        }
    }
}
