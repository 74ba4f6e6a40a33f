/*
 * Lists one package's notification channels as rows with an on/off icon, built from three parallel
 * lists (names, importance, ids) indexed by position. ChannelSwitchClickListener calls back into
 * updateImportance, which asks NotificationChannelHelper to change the channel, logs the switch,
 * and refreshes this list and the adapter held by the ChannelCallback. activityResultRegistry is
 * exposed so the click listener can request permissions.
 */
package adapters

import config.AdConfig
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.result.ActivityResultRegistry
import androidx.recyclerview.widget.RecyclerView
import callbacks.ChannelCallback
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.DisablePopupsAdapter
import app.notch.NotificationChannelHelper

class ChannelsAdapter(
    internal val context: Context,
    private val channelsName: ArrayList<String>,
    private val importance: ArrayList<Int>,
    private val pkgName: String,
    private val channelsId: ArrayList<String>,
    private val updateChenalIdImportanceInterface: ChannelCallback,
    internal val activityResultRegistry: ActivityResultRegistry
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Private copy of the importance values; it is read but not written in this class, and the
     * caller's list is not aliased.
     */
    private var importanceList: java.util.ArrayList<Int> =
        ArrayList(this.importance)




    fun updateImportance(position: Int, importance: Int, channelId: String) {
        try {
            // Passes the row's stored value from importanceList; the importance argument only
            // serves as a fallback for the log label below.
            NotificationChannelHelper.setChannelImportanceIfMatch(
                this.context,
                this.pkgName,
                channelId,
                importanceList[position]
            )
            // When called from a click on the main thread, the queued refresh cannot run until
            // this method returns, so the logging and callback refresh below go first.
            CoroutineScope(Dispatchers.IO).launch {
                // redraw the rows once the change has been applied
                withContext(Dispatchers.Main) {
                    notifyDataSetChanged()
                }
            }
            // Example: a stored 4 logs "Off_" plus the package name and a stored 3 logs "On_"; a
            // position past the end of the list falls back to the importance argument.
            var imp: Int? = importanceList.getOrNull(position)
            if (imp == null) {
                imp = importance
            }
            val myAppIsland= MyAppIsland.instance
          AdConfig.logEvent(
                this.context,
                "HideSysNotif_Switch",
                if (imp >= 4) "Off_" + this.pkgName else "On_" + this.pkgName
            )
            (this.updateChenalIdImportanceInterface.adapter as DisablePopupsAdapter).notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    /**
     * The shortest of the three lists sets the row count, so every bound position has a name,
     * importance and id; sizes 5, 5 and 4 give 4 rows.
     */
    override fun getItemCount(): Int {
        return listOf(
            channelsName.size,
            importance.size,
            channelsId.size
        ).minOrNull() ?: 0
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val channelViewHolder = holder as ChannelViewHolder
        val importanceIconView = channelViewHolder.importanceIconView
        val channelName = channelsName.getOrNull(position)
        if (channelName == null) return
        // A missing name or id ends binding early; a missing importance counts as 0, which shows
        // the off icon, while 4 or more shows the on icon.
        val currentImportance = importanceList.getOrNull(position) ?: 0
        val channelId = channelsId.getOrNull(position)
        if (channelId == null) return

        channelViewHolder.channelNameView.text = channelName
        if (currentImportance >= 4) {
            importanceIconView.setImageResource(R.drawable.switch_on_new)
        } else {
            importanceIconView.setImageResource(R.drawable.switch_off_new)
        }

        // A new listener is made on each bind with this row's position and importance, so
        // rebinding after notifyDataSetChanged gives it fresh values.
        importanceIconView.setOnClickListener(
            ChannelSwitchClickListener(
                this,
                position,
                currentImportance,
                channelId
            )
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.channelslayoutxml, parent, false)
        val holder = ChannelViewHolder(view)
        holder.channelNameView = view.findViewById(R.id.txtChannelsName)
        holder.importanceIconView = view.findViewById(R.id.img_changeImportance)
        return holder
    }
}
