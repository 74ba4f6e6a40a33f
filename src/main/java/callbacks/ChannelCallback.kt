package callbacks

import android.content.Context
import app.keywords.AnimationController
import app.keywords.BatteryAnimations
import app.keywords.PopupSettingsStore

/**
 * Callback object handed to the notification-channel and battery-animation lists; kind tells the
 * owner. Kind 23: owned by the disable-popups list, which [adapter] returns so a channel row can
 * refresh the app rows. Kind 25: owned by the charging-animation screen; [setNumber] makes that
 * animation the selected one and stores it under "key_charging_connect_popup_notch_number".
 */
class ChannelCallback(private val target: Any, private val kind: Int) : AnimationController {

    /** The owning adapter (kind 23). */
    val adapter: Any
        get() = target

    override fun setNumber(number: Int) {
        if (kind != 25) return
        val context = target as Context
        BatteryAnimations.selectedIndex = number
        BatteryAnimations.selectedModel = BatteryAnimations.animations[number]
        // One row is selected at a time: each row redraws its own.
        for (model in BatteryAnimations.animations) {
            model.selected = model.number == number
            model.update?.setNumber(model.number)
        }
        try {
            PopupSettingsStore.getAppPreferences(context)?.edit()
                ?.putInt("key_charging_connect_popup_notch_number", number)?.apply()
        } catch (_: Exception) {
        }
    }
}
