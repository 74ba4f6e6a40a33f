/*
 * Applies a charging-animation choice. It opens the same preference file as the other listeners if
 * it isn't open yet, and reads whether the small charging popup is enabled. It then records the
 * clicked model in BatteryAnimations and refreshes the battery notch. Finally it resets every
 * model's selected flag and redraws its number.
 */
package app.listeners

import android.content.Context
import app.keywords.BatteryAnimations
import app.keywords.PopupSettingsStore
import app.notch.NotchBatteryController
import com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity

internal suspend fun runChargingPopup(activity: SmallChargingNotchAnimActivity, clickedIndex: Int) {
    try {
        if (PopupSettingsStore.permissionPrefs == null) {
            val userManager = activity.getSystemService(Context.USER_SERVICE) as android.os.UserManager?
            PopupSettingsStore.permissionPrefs = if (userManager?.isUserUnlocked == true) {
                activity.getSharedPreferences("time_pref_key", android.content.Context.MODE_PRIVATE)
            } else {
                activity.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", android.content.Context.MODE_PRIVATE)
            }
        }
    } catch (e: Exception) {
    }
    var isPopupEnabled = false
    try {
        isPopupEnabled = PopupSettingsStore.permissionPrefs?.getBoolean("key_small_charging_connect_popup", false) ?: false
    } catch (e: Exception) {
    }


    // An index of -1 leaves the stored selection unchanged, and any other value must be a valid
    // position in animations.
    if (clickedIndex != -1) {
        BatteryAnimations.selectedIndex = clickedIndex
        BatteryAnimations.selectedModel = BatteryAnimations.animations[clickedIndex]
    }

    NotchBatteryController.runBatteryUpdate(activity.applicationContext, true)

    // Only the clicked animation is marked, and only while the popup is enabled
    for (model in BatteryAnimations.animations) {
        // Here the click is matched against model.number, while above it is used as a list
        // position.
        val shouldBeSelected =
            (clickedIndex == model.number) && isPopupEnabled
        model.selected = shouldBeSelected
        model.update?.setNumber(model.number)
    }
}
