/*
 * Handles a tap on a channel's switch icon. Users with purchased or limited premium get that
 * channel's importance updated through the owning ChannelsAdapter, with storage permissions
 * requested first if DisablePopupsActivity's instance reports them missing. Everyone else gets a
 * log event and is sent to PremiumActivity.
 */
package adapters

import config.AdConfig
import android.app.Activity
import android.content.Intent
import android.view.View
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import app.keywords.AppPrefs

class ChannelSwitchClickListener(
    private val adapter: ChannelsAdapter,
    private val position: Int,
    private val importance: Int,
    private val channelId: String
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val context = adapter.context
        if (AppPrefs.isPremiumPurchased(context) || AppPrefs.isLimitedPremiumActive(context)) {
            // When no DisablePopupsActivity instance exists, the permission check is skipped and
            // the update runs directly.
            DisablePopupsActivity.instance?.let { popupsActivity ->
                if (!popupsActivity.hasStoragePermission()) {
                    DisablePopupsActivity.permissions?.let {
                        AppPrefs.requestPermissions(
                            context as Activity,
                            it,
                            adapter.activityResultRegistry,
                        ) {
                            adapter.updateImportance(position, importance, channelId)
                        }
                    }
                    // Returning here leaves the update to the callback given to
                    // requestPermissions; if the permissions array is null, the tap ends with no
                    // update.
                    return
                }
            }
            // An exception from the update is caught and dropped here, so the tap simply ends.
            try {
                adapter.updateImportance(position, importance, channelId)
            } catch (_: Exception) {
            }
        } else {
            val myAppIsland= MyAppIsland.instance
            AdConfig.logEvent(context, "HideSysNotif_Switch", "Goto_PremiumScreen")
            context.startActivity(Intent(context, PremiumActivity::class.java))
        }
    }
}
