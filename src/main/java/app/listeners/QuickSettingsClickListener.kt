/*
 * Handles each button on the quick settings screen, chosen by mode. Modes 0 and 1 toggle a stored
 * panel preference and swap the switch image to match, and mode 2 opens the app shortcut screen.
 * Modes 3 to 7 belong to the five app slots: each logs its event and, only while the slot is
 * empty, shows an ad through AdConfig and then runs AppPickerAction with a slot index. Any other
 * mode goes back.
 */
package app.listeners

import android.content.Intent
import android.view.View
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.activity.QuickSettingsActivity
import config.AdConfig
import app.keywords.AppPrefs

class QuickSettingsClickListener(val activity: QuickSettingsActivity, val mode: Int) : View.OnClickListener {
    override fun onClick(p0: View?) {
        when (mode) {
            0 -> {
                // Reads the current value and writes its opposite, so the image matches what was
                // just saved, unless the binding is null.
                if (AppPrefs.isShowControlPanel(activity)) {
                    AdConfig.logEvent(activity, "QuickControlsScreen", "Switch_Off")
                    AppPrefs.setShowControlPanel(activity, false)
                    activity.binding?.imgSwitchQuick?.setImageResource(R.drawable.off)
                } else {
                    AdConfig.logEvent(activity, "QuickControlsScreen", "Switch_On")
                    AppPrefs.setShowControlPanel(activity, true)
                    activity.binding?.imgSwitchQuick?.setImageResource(R.drawable.on)
                }
            }

            1 -> {
                if (AppPrefs.isControlPanelInLockScreen(activity)) {
                    AdConfig.logEvent(activity, "QuickControlsScreen", "SwitchLockScreen_Off")
                    AppPrefs.setControlPanelInLockScreen(activity, false)
                    activity.binding?.imgSwitchLockScreenQuick?.setImageResource(R.drawable.off)
                } else {
                    AdConfig.logEvent(activity, "QuickControlsScreen", "SwitchLockScreen_On")
                    AppPrefs.setControlPanelInLockScreen(activity, true)
                    activity.binding?.imgSwitchLockScreenQuick?.setImageResource(R.drawable.on)
                }
            }

            2 -> {
                AdConfig.logEvent(activity, "QuickControlsScreen", "AppShortcutButton")
                activity.startActivity(Intent(activity, AppShortcutActivity::class.java))
            }

            3 -> {
                AdConfig.logEvent(activity, "QuickControlsScreen", "1stAppButton")
                // A slot counts as empty only while its title reads exactly "Add App"; a tap on a
                // filled slot only logs the event.
                if (activity.binding?.firstTitle?.text == "Add App") {
                    // An AdConfig built with 18 is created only when no instance exists yet;
                    // otherwise the existing one is reused.
                    if (AdConfig.instance == null) {
                        AdConfig.instance = AdConfig(18)
                    }
                    AdConfig.showAdThen(activity, AppPickerAction(activity, 0))
                }
            }

            4 -> {
                AdConfig.logEvent(activity, "QuickControlsScreen", "2ndAppButton")
                if (activity.binding?.secondTitle?.text == "Add App") {
                    if (AdConfig.instance == null) {
                        AdConfig.instance = AdConfig(18)
                    }
                    // The slot index passed to AppPickerAction does not follow button order:
                    // buttons one to five pass 0, 4, 1, 2 and 3.
                    AdConfig.showAdThen(activity, AppPickerAction(activity, 4))
                }
            }

            5 -> {
                AdConfig.logEvent(activity, "QuickControlsScreen", "3rdAppButton")
                if (activity.binding?.thirdTitle?.text == "Add App") {
                    if (AdConfig.instance == null) {
                        AdConfig.instance = AdConfig(18)
                    }
                    AdConfig.showAdThen(activity, AppPickerAction(activity, 1))
                }
            }

            6 -> {
                AdConfig.logEvent(activity, "QuickControlsScreen", "4thAppButton")
                if (activity.binding?.fourthTitle?.text == "Add App") {
                    if (AdConfig.instance == null) {
                        AdConfig.instance = AdConfig(18)
                    }
                    AdConfig.showAdThen(activity, AppPickerAction(activity, 2))
                }
            }

            7 -> {
                AdConfig.logEvent(activity, "QuickControlsScreen", "5thAppButton")
                if (activity.binding?.fifthTitle?.text == "Add App") {
                    if (AdConfig.instance == null) {
                        AdConfig.instance = AdConfig(18)
                    }
                    AdConfig.showAdThen(activity, AppPickerAction(activity, 3))
                }
            }

            else -> {
                activity.onBackPressed()
            }
        }
    }
}
