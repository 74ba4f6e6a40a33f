package listeners

import android.util.TypedValue
import android.widget.SeekBar
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.activity.TextSettingsActivity

/**
 * Text size seek bars of the text settings screen: 0 title, 1 text, 2 action buttons. While
 * dragging, the preview takes the size (in px, as stored); on release the size is stored under the
 * key loadSettings reads, and the notch height, reset button and pager are refreshed.
 */
class TextSizeSeekBarListener(private val activity: TextSettingsActivity, private val kind: Int) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val b = activity.binding ?: return
        val size = progress.toFloat()
        when (kind) {
            0 -> b.settingTitleNotif.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            1 -> b.settingTxtNotif.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            else -> {
                b.settingTxtActionButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                b.settingTxtActionButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                b.settingTxtActionButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val progress = seekBar?.progress ?: return
        val key = when (kind) {
            0 -> "key_notif_title_size"
            1 -> "key_notif_text_size"
            else -> "key_notif_actionbtn_size"
        }
        PreferenceStore.putInt(activity.applicationContext, progress, key)
        activity.animateNotchHeight()
        activity.updateResetButtonAlpha(true)
    }
}
