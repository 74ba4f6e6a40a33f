package app.listeners

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import app.keywords.AppPrefs
import androidx.appcompat.app.AppCompatActivity

/**
 * Result of the per-app color picker: the picked color is stored as the app's custom color
 * ("#AARRGGBB") and the app's row redrawn.
 */
class AppColorPickerListener(
    private val adapter: AppColorListAdapter,
    private val packageName: String,
    private val position: Int,
    private val activity: AppCompatActivity
) : ColorPickerDialogListener {

    override fun onColorSelected(dialogId: Int, color: Int) {
        AppPrefs.saveCustomAppColor(activity, packageName, String.format("#%08X", color))
        adapter.notifyItemChanged(position)
    }

    override fun onDialogDismissed(dialogId: Int) {}
}
