package app.listeners

import android.view.View
import adapters.QuickSettingsAdapter
import androidx.recyclerview.widget.RecyclerView
import app.notch.NotchPanelUpdater
import com.zentenix.notchscreenview.Models.QuickSetting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Click on one quick-setting tile of the expanded notch. The adapter's listener runs the setting's
 * action for the tile's setting and bind-time position; the tiles then show the settings' states.
 */
class ClickActionListener(
    private val adapter: QuickSettingsAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val setting: QuickSetting,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.listener.onQuickSettingClick(setting, position)
        // The tiles then show the settings' states, read as when the panel opens.
        CoroutineScope(Dispatchers.Main).launch { NotchPanelUpdater.refreshQuickSettings(this, adapter.context) }
    }
}
