package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import core.AppBlockRepository.AppBlockType
import app.keywords.AppPrefs

/**
 * List of the block-apps screens (e.g. music). Rows are a header, the blocked apps, a separator and
 * the other apps. An app counts as blocked while "<type>_<package>" is set. Tapping an app goes to
 * the listener, which toggles it; the search box narrows the list through [filter].
 */
class AppListAdapter(
    private val context: Context,
    private val listener: AppListAdapterListener,
    private val type: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AppListAdapterListener {
        fun onListChanged(apps: ArrayList<AppListItem>)
        fun onAppClicked(appItem: AppsDataModel, position: Int)
        fun onAllSelectedChanged(isSelectedAllApps: Boolean)
        fun onFilterResult(list: MutableList<AppListItem>, text: String)
    }

    private class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.sectionTitle)
        val emptyCard: View = view.findViewById(R.id.cardNoFound)
    }

    private class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.imgAppIcon)
        val name: TextView = view.findViewById(R.id.txtAppName)
        val switch: ImageView = view.findViewById(R.id.imgSwitch)
    }

    private var allItems = ArrayList<AppListItem>()
    private var shown: MutableList<AppListItem> = ArrayList()

    private fun key(app: AppsDataModel) = "${type}_${app.packageName}"

    private fun isBlocked(app: AppsDataModel) = AppPrefs.getBoolean(context, key(app), false)

    fun setItems(items: ArrayList<AppListItem>) {
        allItems = items
        shown = ArrayList(items)
        notifyDataSetChanged()
        listener.onAllSelectedChanged(allSelected())
    }

    /** Redraws the row of [app] after its block state changed. */
    fun updateItem(app: AppsDataModel) {
        val index = shown.indexOfFirst { it.app?.packageName == app.packageName }
        if (index >= 0) notifyItemChanged(index)
        listener.onAllSelectedChanged(allSelected())
        listener.onListChanged(allItems)
    }

    /** Blocks every app, or unblocks every app when all are already blocked. */
    fun toggleAll(blockType: AppBlockType) {
        val block = !allSelected()
        for (item in allItems) {
            val app = item.app ?: continue
            AppPrefs.putBoolean(context, key(app), block)
        }
        notifyDataSetChanged()
        listener.onAllSelectedChanged(block)
        listener.onListChanged(allItems)
    }

    /** Shows the header / separator rows and the apps whose name contains [text]. */
    fun filter(text: String) {
        shown = if (text.isEmpty()) ArrayList(allItems) else allItems.filter {
            it.app == null || it.app.appName.contains(text, ignoreCase = true)
        }.toMutableList()
        notifyDataSetChanged()
        listener.onFilterResult(shown, text)
    }

    private fun allSelected(): Boolean {
        val apps = allItems.mapNotNull { it.app }
        return apps.isNotEmpty() && apps.all { isBlocked(it) }
    }

    override fun getItemCount(): Int = shown.size

    override fun getItemViewType(position: Int): Int = if (shown[position].app == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 0) {
            HeaderHolder(inflater.inflate(R.layout.item_section_title, parent, false))
        } else {
            AppHolder(inflater.inflate(R.layout.layout_apps_list, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = shown[position]
        val app = item.app
        if (holder is HeaderHolder) {
            holder.title.setText(if (item.isHeader()) R.string.block_all else R.string.other_apps)
            holder.emptyCard.visibility = View.GONE
            return
        }
        if (app == null || holder !is AppHolder) return
        holder.icon.setImageDrawable(app.appIcon)
        holder.name.text = app.appName
        holder.switch.setImageResource(if (isBlocked(app)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        holder.itemView.setOnClickListener { listener.onAppClicked(app, holder.bindingAdapterPosition) }
    }
}
