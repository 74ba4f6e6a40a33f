/*
 * Handles clicks on the text settings screen, with mode picking the action. Mode 0 goes back, mode
 * 1 opens a color picker seeded with the stored notch text color, and any other value resets
 * notification text sizes and font to defaults. The reset writes the sizes to the seek bars and
 * PreferenceStore, then reloads the activity's settings and font selection. Finally it launches
 * TextSettingsRefreshTask on the main dispatcher.
 */
package app.listeners

import android.view.View
import android.widget.Toast
import androidx.core.graphics.toColorInt
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.google.android.material.navigation.p_2
import com.intuit.ssp.R.dimen
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import app.keywords.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Handles the back button, the text color picker and the reset to defaults in TextSettingsActivity.
class TextSettingsClickListener(private val activity: TextSettingsActivity, private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {
                when (mode) {
            0 -> activity.onBackPressed()
            1 -> {
                try {
                    val builder = ColorPickerDialog.newBuilder()
                    builder.setDialogType(0)
                    builder.setShowAlphaSlider(true)
                    builder.setShowColorShades(true)
                    builder.setDialogTitle(R.string.choose_font_color)
                    // `!!` throws if the store returns null, and toColorInt throws on a malformed
                    // string. Either lands in the catch, which shows a toast instead of the
                    // dialog.
                    builder.setColor(PreferenceStore.getString(activity, "NotchTextColor", "#FFFFFF")!!.toColorInt())
                    val colorPickerDialog = builder.create()
                    // The chosen color is handled by BitmapApplier in mode 6, not here.
                    colorPickerDialog.setColorPickerDialogListener(BitmapApplier(activity, 6))
                    colorPickerDialog.show(activity.supportFragmentManager, "NotchTextColorPicker")
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
                // Runs whether or not the dialog opened.
                activity.updateResetButtonAlpha(false)
            }
            else -> {
                try {
                    // Reset sizes
                    activity.binding?.settingSeektitle?.progress = activity.resources.getDimensionPixelSize(dimen._12ssp)
                    activity.binding?.settingSeeksubtext?.progress = activity.resources.getDimensionPixelSize(dimen._10ssp)
                    activity.binding?.settingSeekbtntext?.progress = activity.resources.getDimensionPixelSize(dimen._8ssp)
                    
                    // Reset font
                    activity.selectedFontPosition = 0
                    // PreferenceStore.putInt takes the value before the key.
                    PreferenceStore.putInt(activity.applicationContext , activity.resources.getDimensionPixelSize(dimen._12ssp), "key_notif_title_size")
                    PreferenceStore.putInt(activity.applicationContext, activity.resources.getDimensionPixelSize(dimen._10ssp), "key_notif_text_size")
                    PreferenceStore.putInt(activity.applicationContext, activity.resources.getDimensionPixelSize(dimen._8ssp), "key_notif_actionbtn_size")
                    PreferenceStore.putString(activity.applicationContext, "key_font_style", "System")
                    PreferenceStore.putInt(activity.applicationContext, activity.selectedFontPosition, "fontPosition")
                    // Called only after every reset value is written, so it reads the defaults
                    // back.
                    activity.loadSettings()
                    
                    activity.updateFontSelection(activity.applicationContext, "System", activity.fontViews)
                    try {
                        val b = activity.binding
                        if (b != null) {
                            // The listener fires on later layout passes of the font scroll view.
                            // Its own try keeps a failure here from skipping the remaining reset
                            // steps.
                            b.scrollFontView?.viewTreeObserver?.addOnGlobalLayoutListener(p_2(activity, 3))
                        }
                    } catch (e: Exception) { }
                    activity.updateResetButtonAlpha(true)
                    
                    // Reached only if every step above succeeded; an exception earlier in this
                    // branch silently skips the refresh and any steps after it.
                    CoroutineScope(Dispatchers.Main).launch { TextSettingsRefreshTask(activity).run() }
                } catch (e: Exception) {
                }
            }
        }
            }
}
