/*
 * Shows one expandable row per app, reading the four parallel lists by index and loading that
 * package's saved channel settings on every bind. The importance icon gets a
 * PremiumPopupClickListener built from the current state. Expansion state lives in the shared
 * model objects, so a tap flips the flag and asks RecyclerView to rebind the row, which then shows
 * or hides the nested channel list.
 */
package app.listeners

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.ChannelsAdapter
import app.billing.PremiumPopupClickListener
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.Models.DisablePopupsExpandModelClass
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import callbacks.ChannelCallback

/**
 * The four lists are read together by adapter position, and the isExpandArrayList objects are
 * changed in place when a row is tapped.
 */
class DisablePopupsAdapter(
    val activity: DisablePopupsActivity,
    val context: Context,
    var allAppListName: List<String>,
    var allAppListIcone: List<Drawable>,
    var allAppPackage: List<String>,
    var isExpandArrayList: List<DisablePopupsExpandModelClass>
) : RecyclerView.Adapter<DisablePopupsViewHolder>() {
    /**
     * One callback instance, created with this adapter, is handed to every ChannelsAdapter built
     * while binding expanded rows.
     */
    val channelCallback: ChannelCallback = ChannelCallback(this, 23)

    override fun getItemCount(): Int {
        val sizes = listOf(
            allAppListName.size,
            allAppListIcone.size,
            allAppPackage.size,
            isExpandArrayList.size
        )
        // The shortest list sets the row count, so every position has an entry in each list; for
        // example, five names, icons and packages but four expand models give four rows.
        return sizes.minOrNull() ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DisablePopupsViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.disablepopupsxml, parent, false)
        val disablePopupsViewHolder: DisablePopupsViewHolder = DisablePopupsViewHolder(view)
        // Views are looked up once per holder and kept on it, so binding does not search the view
        // tree again; these fields must be set before onBindViewHolder reads them.
        disablePopupsViewHolder.appName = view.findViewById(R.id.txtAppName)
        disablePopupsViewHolder.appIcon = view.findViewById(R.id.imgAppIcone)
        disablePopupsViewHolder.changeImportance = view.findViewById(R.id.img_changeImportance)

        disablePopupsViewHolder.arrow = view.findViewById(R.id.ic_arrow)
        disablePopupsViewHolder.channelRecyclerView = view.findViewById(R.id.channelRecyclerView)
        disablePopupsViewHolder.layoutApp = view.findViewById(R.id.layoutApp)
        disablePopupsViewHolder.innerContainer = view.findViewById(R.id.innerContainer)
        return disablePopupsViewHolder
    }

    override fun onBindViewHolder(holder: DisablePopupsViewHolder, position: Int) {
        val innerContainer = holder.innerContainer
        val arrow = holder.arrow
        val imgChangeImportance = holder.changeImportance
        try {
            // A missing entry at this position ends the bind without touching the row.
            val appName = allAppListName.getOrNull(position) ?: return
            val appIcone = allAppListIcone.getOrNull(position) ?: return
            val appPackage = allAppPackage.getOrNull(position) ?: return
            val expand = isExpandArrayList.getOrNull(position) ?: return

            // Settings are reloaded on every bind; a null result makes the icon show on and leaves
            // the nested list without an adapter.
            val channelsModel = PopupSettingsStore.loadChannelPopups(context, appPackage)
            holder.appName.text = appName
            holder.appIcon.setImageDrawable(appIcone)

            val importance = channelsModel?.importance
            // isEnabled is true only when a model loaded and its importance list lacks 4; for
            // example, [3, 2] gives true and the off drawable, while a null model gives false and
            // the on drawable.
            val isEnabled = importance?.contains(4) == false
            val resId = if (isEnabled) R.drawable.off else R.drawable.on
            imgChangeImportance.setImageResource(resId)
            // The listener is rebuilt on each bind with the value just computed, so a rebind after
            // a change carries the new state.
            val premiumPopupClickListener = PremiumPopupClickListener(
                activity, appPackage, this, isEnabled
            )
            imgChangeImportance.setOnClickListener(premiumPopupClickListener)


            // The lambda holds this bind's expand object and reads holder.adapterPosition at click
            // time, so the rebind hits the row's current position.
            holder.layoutApp.setOnClickListener { v ->
                expand.isExpand = !expand.isExpand

                notifyItemChanged(holder.adapterPosition)
            }

            if (expand.isExpand) {
                arrow.rotation = 180f
                innerContainer.visibility = View.VISIBLE
                if (channelsModel != null) {
                    // A new nested adapter is built on each expanded bind from the loaded model's
                    // fields.
                    val channelsAdapter = ChannelsAdapter(
                        context, channelsModel.channelsName,
                        channelsModel.importance, channelsModel.packageName,
                        channelsModel.channelsId, this.channelCallback,activity.activityResultRegistry
                    )
                    holder.channelRecyclerView.adapter = channelsAdapter
                } else {
                    holder.channelRecyclerView.adapter = null
                }
            } else {
                arrow.rotation = 0f
                // Collapsing only hides the container; the nested list keeps whatever adapter it
                // last had.
                innerContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }
}
