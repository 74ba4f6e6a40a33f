/*
 * Handles every click on the charging theme screen by switching on the action code fixed at
 * construction. Theme buttons log an analytics event, make sure a shared AdConfig instance exists,
 * and hand a ThemeSelectAction with a theme code to AdConfig.runWithAd. Other codes close the
 * timeout dialog, go back, toggle the charging service or build the timeout dialog. That dialog
 * reads its current choice through a SharedPreferences handle cached in PopupSettingsStore, gets
 * one TimeoutOptionListener per option, and gets a new listener of this class with code 9 for its
 * close icon, so action 9 and the fallback branch share WaveThemeMore.permissionDialog.
 */
package app.listeners

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import config.AdConfig
import app.keywords.PopupSettingsStore
import utils.WindowUtils
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.WaveThemeMore
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyUtils

/**
 * Click handler for the charging theme screen; [action] tells which control was clicked.
 */
class WaveThemeClickListener2(
    val activity: WaveThemeMore,
    private val action: Int,
) : View.OnClickListener {

    /**
     * Actions 0 to 8 and 10 to 13 are theme buttons, 9 closes the timeout dialog, 14 goes back, 15
     * toggles the charging switch, and any other value opens the timeout dialog. The theme code
     * each case passes differs from its action, e.g. action 3 passes 4 and action 7 passes 0, so a
     * new button needs both numbers chosen here.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val instance3 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity2: WaveThemeMore = this.activity
                // The event is logged before the ad step, so it is recorded whatever runWithAd
                // then does.
                AdConfig.logEvent(activity2, "ChargingMoreScreen", "ChargingAnimationButtonClick")
                // The shared ad instance is built with 18 only when none exists, so one already
                // set elsewhere is reused; every theme case repeats this check before runWithAd.
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                // Action 0 passes theme code 11; the ThemeSelectAction is handed to runWithAd
                // along with the activity instead of being run here.
                AdConfig.runWithAd(activity2, ThemeSelectAction(this.activity, 11))
            }
            // Cases 1 to 8 and 10 to 13 repeat case 0 and differ only in the event name and the
            // theme code.
            1 -> {
                val instance4 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity3: WaveThemeMore = this.activity
                AdConfig.logEvent(activity3, "ChargingMoreScreen", "Theme1_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity3, ThemeSelectAction(this.activity, 10))
            }
            2 -> {
                val instance5 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity4: WaveThemeMore = this.activity
                AdConfig.logEvent(activity4, "ChargingMoreScreen", "Theme2_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity4, ThemeSelectAction(this.activity, 12))
            }
            3 -> {
                val instance6 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity5: WaveThemeMore = this.activity
                AdConfig.logEvent(activity5, "ChargingMoreScreen", "Theme3_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity5, ThemeSelectAction(this.activity, 4))
            }
            4 -> {
                val instance7 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity6: WaveThemeMore = this.activity
                AdConfig.logEvent(activity6, "ChargingMoreScreen", "Theme4_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity6, ThemeSelectAction(this.activity, 6))
            }
            5 -> {
                val instance8 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity7: WaveThemeMore = this.activity
                AdConfig.logEvent(activity7, "ChargingMoreScreen", "Theme5_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity7, ThemeSelectAction(this.activity, 7))
            }
            6 -> {
                val instance9 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity8: WaveThemeMore = this.activity
                AdConfig.logEvent(activity8, "ChargingMoreScreen", "Theme6_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity8, ThemeSelectAction(this.activity, 3))
            }
            7 -> {
                val instance10 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity9: WaveThemeMore = this.activity
                AdConfig.logEvent(activity9, "ChargingMoreScreen", "Theme7_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity9, ThemeSelectAction(this.activity, 0))
            }
            8 -> {
                val instance11 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity10: WaveThemeMore = this.activity
                AdConfig.logEvent(activity10, "ChargingMoreScreen", "Theme8_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity10, ThemeSelectAction(this.activity, 1))
            }
            9 -> {
                // Action 9 comes from the close icon wired in the fallback branch; the dialog is
                // null until that branch has run once, and then the click does nothing.
                val dialog = this.activity.permissionDialog
                if (dialog != null) {
                    dialog.dismiss()
                }
            }
            10 -> {
                val instance12 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity11: WaveThemeMore = this.activity
                AdConfig.logEvent(activity11, "ChargingMoreScreen", "Theme9_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity11, ThemeSelectAction(this.activity, 9))
            }
            11 -> {
                val instance13 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity12: WaveThemeMore = this.activity
                AdConfig.logEvent(activity12, "ChargingMoreScreen", "Theme10_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity12, ThemeSelectAction(this.activity, 5))
            }
            12 -> {
                val instance14 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity13: WaveThemeMore = this.activity
                AdConfig.logEvent(activity13, "ChargingMoreScreen", "Theme11_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity13, ThemeSelectAction(this.activity, 8))
            }
            13 -> {
                val instance15 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity14: WaveThemeMore = this.activity
                AdConfig.logEvent(activity14, "ChargingMoreScreen", "Theme12_AnimationClick")
                if (AdConfig.adInstance == null) {
                    AdConfig.adInstance = AdConfig(18)
                }
                AdConfig.runWithAd(activity14, ThemeSelectAction(this.activity, 2))
            }
            14 -> {
                val instance16 = WaveThemeMore.defaultFlag
                // Action 14 defers to the activity's own back handling.
                this.activity.onBackPressed()
            }
            15 -> {
                val instance17 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val activity15: WaveThemeMore = this.activity
                AdConfig.logEvent(activity15, "ChargingMoreScreen", "ChargingSwitchClick")
                // Without overlay permission the switch does nothing further.
                if (this.activity.hasOverlayPermission(true)) {
                    val dynamicPreferenceStore = this.activity.themeSettings
                    if (dynamicPreferenceStore != null) {
                        val sharedPreferences : SharedPreferences? = dynamicPreferenceStore.sharedPrefs
                        if (sharedPreferences != null) {
                            // A missing key reads as false, which leads on to enabling the
                            // service.
                            val serviceEnabled :Boolean = sharedPreferences.getBoolean("service", false)
                            if (serviceEnabled) {
                                val dynamicPreferenceStore2 = this.activity.themeSettings
                                if (dynamicPreferenceStore2 != null) {
                                    dynamicPreferenceStore2.setServiceEnabled(false)
                                }
                                val waveThemeBinding2 = this.activity.binding
                                // The switch image is set to off right after
                                // setServiceEnabled(false), and the toast text is looked up
                                // through MyUtils rather than getString.
                                waveThemeBinding2.imgSwitch.setImageResource(R.drawable.off)
                                Toast.makeText(
                                    this.activity,
                                    MyUtils.getRealStringFromOtherLanguage(this.activity, R.string.animation_service_stop),
                                    Toast.LENGTH_LONG
                                ).show()
                                // Returning here keeps the code from falling through to
                                // enableChargingService below.
                                return
                            }
                        }
                    }
                    // Reached when the service flag is false or when themeSettings or its
                    // preferences are null, so a missing store turns the service on rather than
                    // off.
                    this.activity.enableChargingService()
                }

            }
            else -> {
                // Fallback for any action not listed above, e.g. 16 or -1: it logs the event and
                // rebuilds the timeout dialog from scratch on each click.
                val instance2 = WaveThemeMore.defaultFlag
                MyAppIsland.getInstance()
                val waveTheme = this.activity
                AdConfig.logEvent(waveTheme, "ChargingMoreScreen", "TimeoutPress")
                try {
                    // A dialog still showing from an earlier click is dismissed before the field
                    // is replaced, so only one stays on screen; errors while dismissing are
                    // ignored.
                    val dialog = waveTheme.permissionDialog
                    if (dialog != null && dialog.isShowing) {
                        val dialog2 = waveTheme.permissionDialog
                        if (dialog2 != null) {
                            dialog2.dismiss()
                        }
                    }
                } catch (e: Exception) {
                }
                // Create the dialog and bind its views
                waveTheme.permissionDialog = Dialog(waveTheme).apply {
                    // The title feature is requested before setContentView below, as Android
                    // requires for window features.
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                }
                val dialog = waveTheme.permissionDialog

                dialog?.setContentView(R.layout.dialog_animation_timeout)
                dialog?.setCancelable(true)

                val window = dialog?.window
                // The layout is set after the content view, so the window spans the full width and
                // takes the content's height.
                window?.setLayout(

                    ViewGroup.LayoutParams.MATCH_PARENT, // full width
                    ViewGroup.LayoutParams.WRAP_CONTENT  // height wraps the content
                )
                window?.let {
                    WindowUtils.applyFlags(0, it)
                }


                // Gravity is set on the window's attributes object; assigning it back below is
                // what pushes the change to the window.
                window?.attributes?.apply {
                    gravity = Gravity.CENTER
                }.also { attr ->
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // The dim amount only takes effect together with FLAG_DIM_BEHIND, added just
                    // above.
                    window?.setDimAmount(0.82f)
                    window?.attributes = attr
                }
                val imgClose: ImageView? = dialog?.findViewById<ImageView?>(R.id.imgCloseDialog)
                val btn5Sec: LinearLayout? = dialog?.findViewById<LinearLayout?>(R.id.btnAfter5Sec)
                val btn15Sec: LinearLayout? = dialog?.findViewById<LinearLayout?>(R.id.btnAfter15Sec)
                val btn25Sec: LinearLayout? = dialog?.findViewById<LinearLayout?>(R.id.btnAfter25Sec)
                val btnNeverEnd: LinearLayout? = dialog?.findViewById(R.id.btnNeverEndCharging)

                val tick5Sec: ImageView? = dialog?.findViewById<ImageView?>(R.id.imgTick5Sec)
                val tick15Sec: ImageView? = dialog?.findViewById<ImageView?>(R.id.imgTick15Sec)
                val tick25Sec: ImageView? = dialog?.findViewById<ImageView?>(R.id.imgTick25Sec)
                val tickNever: ImageView? = dialog?.findViewById<ImageView?>(R.id.imgTickNever)

                // All four ticks start hidden, so the block below shows exactly one, including on
                // its error path.
                tick5Sec?.setVisibility(View.GONE)
                tick15Sec?.setVisibility(View.GONE)
                tick25Sec?.setVisibility(View.GONE)
                tickNever?.setVisibility(View.GONE)

                // Open the timeout preferences, from device-protected storage while the user is locked
                try {
                    // The handle is opened once and cached in PopupSettingsStore, so later clicks
                    // reuse whichever storage was chosen on the first open.
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val um = waveTheme.getSystemService(Context.USER_SERVICE) as UserManager?
                        PopupSettingsStore.permissionPrefs = if (um != null && um.isUserUnlocked()) {
                            waveTheme.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        } else {
                            val deviceContext = waveTheme.createDeviceProtectedStorageContext()
                            deviceContext?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        }
                    }
                } catch (e: Exception) {
                }

                // Read the stored timeout and show the matching tick
                try {
                    // 3 is the default both for a missing key and for a null handle, so a first
                    // run shows the 25-second tick.
                    val option = PopupSettingsStore.permissionPrefs?.getInt("key_battery_screen_timeout", 3) ?: 3

                    // Stored values 1, 2 and 3 pick the 5, 15 and 25 second ticks; any other
                    // value, such as 0 or 4, shows the never tick, and if reading throws the 25
                    // second tick is shown instead.
                    when (option) {
                        1 -> {
                            tick5Sec?.setVisibility(View.VISIBLE)
                        }

                        2 -> {
                            tick15Sec?.setVisibility(View.VISIBLE)
                        }

                        3 -> {
                            tick25Sec?.setVisibility(View.VISIBLE)
                        }

                        else -> {
                            tickNever?.setVisibility(View.VISIBLE)
                        }
                    }
                } catch (e: Exception) {
                    // Fallback
                    tick25Sec?.setVisibility(View.VISIBLE)
                }

                // Attach the listeners
                imgClose?.setOnClickListener(WaveThemeClickListener2(waveTheme, 9))
                // Each TimeoutOptionListener gets the other three ticks first, then its own tick,
                // the activity and a code from 0 to 3 in button order, e.g. the 15 second button
                // passes tick5Sec, tick25Sec, tickNever, then tick15Sec and 1. These codes start
                // at 0, while the stored values read above start at 1.
                btn5Sec?.setOnClickListener(
                    TimeoutOptionListener(tick15Sec, tick25Sec, tickNever, tick5Sec, waveTheme, 0
                ))

                btn15Sec?.setOnClickListener(
                    TimeoutOptionListener(tick5Sec, tick25Sec, tickNever, tick15Sec, waveTheme, 1
                ))

                btn25Sec?.setOnClickListener(
                    TimeoutOptionListener(tick5Sec, tick15Sec, tickNever, tick25Sec, waveTheme, 2
                ))

                // The never button passes code 3 and its own tick last, like the others.
                btnNeverEnd?.setOnClickListener(
                    TimeoutOptionListener(tick5Sec, tick15Sec, tick25Sec, tickNever, waveTheme, 3
                ))

                // Show the dialog
                try {
                    // Showing a dialog on an activity that is finishing can throw a window token
                    // error, so it is skipped then, and any other error while showing is ignored.
                    if (!waveTheme.isFinishing) {
                        dialog?.show()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
