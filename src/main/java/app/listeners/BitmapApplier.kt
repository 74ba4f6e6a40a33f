package app.listeners

import app.keywords.PreferenceStore
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Result of the text color picker of the text settings screen: the color is stored as
 * "NotchTextColor" ("#AARRGGBB"), applied to the preview, and the notch views refreshed.
 */
class BitmapApplier(private val activity: TextSettingsActivity, private val mode: Int) :
    ColorPickerDialogListener {

    override fun onColorSelected(dialogId: Int, color: Int) {
        val hex = String.format("#%08X", color)
        PreferenceStore.putString(activity, "NotchTextColor", hex)
        activity.applyNotchColor(hex)
        activity.updateResetButtonAlpha(true)
        CoroutineScope(Dispatchers.Main).launch { TextSettingsRefreshTask(activity).run() }
    }

    override fun onDialogDismissed(dialogId: Int) {}
}
