package app.listeners

import android.view.View
import adapters.QuickSettingsAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.QuickSetting

/**
 * Click on one quick-setting tile of the expanded notch. The adapter's listener runs the setting's
 * action for the tile's setting and bind-time position.
 */
class ClickActionListener(
    private val adapter: QuickSettingsAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val setting: QuickSetting,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.listener.onQuickSettingClick(setting, position)
    }
}
