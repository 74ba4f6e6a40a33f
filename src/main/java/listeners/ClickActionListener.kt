package listeners

import android.view.View
import android.widget.TextView
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.activity.TextSettingsActivity

/**
 * Click on one font chip of the text settings screen (kind 1): the chip becomes the selected font,
 * the font name is stored under "key_font_style", the chips and preview are redrawn and the reset
 * button / notch pager refreshed.
 */
class ClickActionListener(
    private val activity: TextSettingsActivity,
    private val position: Int,
    private val view: TextView,
    private val fontNames: List<String>,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val style = fontNames[position]
        activity.selectedFontPosition = position
        PreferenceStore.putString(activity, "key_font_style", style)
        PreferenceStore.putInt(activity.applicationContext, position, "fontPosition")
        activity.updateFontSelection(activity, style, activity.fontViews)
        activity.updateResetButtonAlpha(true)
    }
}
