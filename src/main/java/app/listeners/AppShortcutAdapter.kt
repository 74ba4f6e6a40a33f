/*
 * Drives a RecyclerView for picking up to five shortcut apps: a header, the selected apps, a
 * second header, then the remaining apps. Rows map onto the two lists through fixed offsets shared
 * by getItemViewType, onBindViewHolder, moveToSelected and removeFromSelected, so the lists should
 * change only together with a notify call. The add and remove buttons call back into the adapter
 * through each view holder. The adapter then moves the app between the lists, saves both lists to
 * the given preferences and rebinds everything.
 */
package app.listeners

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.google.android.material.imageview.ShapeableImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy

class AppShortcutAdapter(val activity: AppShortcutActivity, val selectedApps: ArrayList<AppsDataModel>, var remainingApps: ArrayList<AppsDataModel?>, private val prefs: SharedPreferences?, val context : Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var lastSummary: String? = null

    /**
     * Type 0 is the top header, and viewTypeHeader is the header between the two sections; both
     * use the same section-title layout.
     */
    val viewTypeHeader = 1
    private val viewTypeSelected = 2
    private val viewTypeRemaining = 3
    val viewTypeOther = 5
    val saveCallback = ReorderItemTouchCallback(this,0)

    /** Search text the remaining list was last filtered by. */
    var lastQuery: String = ""

    fun saveSelection() {
        // Stored as comma-separated package names, for example "com.a,com.b", the form the island
        // panel and QuickSettingsActivity read back. An empty list stores an empty string.
        val selectedJson = selectedApps.joinToString(",") { it.packageName  }
        // Remaining apps are stored as name:package pairs, for example "Maps:com.a,Mail:com.b",
        // unlike the package-only selected string.
        val remainingJson = remainingApps.joinToString(",") { it!!.appName + ":" + it.packageName  }
        // With null prefs nothing is written; apply() saves in the background.
        prefs?.edit()?.apply {
            putString("selected_apps", selectedJson)
            putString("remaining_apps", remainingJson)
            apply()
        }
    }

    /**
     * The two extra rows are the headers: 3 selected and 4 remaining give 9 rows, with the headers
     * at positions 0 and 4.
     */
    override fun getItemCount(): Int = selectedApps.size + remainingApps.size + 2

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            in 1..selectedApps.size -> viewTypeSelected
            selectedApps.size + 1 -> viewTypeHeader
            else -> viewTypeRemaining
        }
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SectionViewHolder) {
            val noAppsCard: View = holder.noAppsCard
            val cardText: TextView = holder.cardText
            cardText.text = MyUtils.getRealStringFromOtherLanguage(context,R.string.no_selected_apps)

            val sectionTitle = if (position == 0) MyUtils.getRealStringFromOtherLanguage(context,R.string.added_apps_max_5) else MyUtils.getRealStringFromOtherLanguage(context,R.string.other_apps)
            holder.sectionTitle.text = sectionTitle

            // The "no selected apps" card shows only under the top header, and only while the
            // selected list is empty.
            if (position == 0 && selectedApps.isEmpty()) {
                noAppsCard.visibility = View.VISIBLE
            } else {
                noAppsCard.visibility = View.GONE
            }

        } else {
            if (holder is SelectedAppViewHolder) {
                val app = selectedApps[position - 1]
                val appLogo: ShapeableImageView = holder.itemView.findViewById(R.id.appLogo)
                val appName: TextView = holder.itemView.findViewById(R.id.appName)
                val btnRemove: ImageView = holder.itemView.findViewById(R.id.btnRemove)


                // Loading through the application context ties the request to the app's lifecycle
                // rather than this screen's. Icons are decoded at 150x150, with the APK logo used
                // as placeholder and on error.
                with(Glide.with(holder.itemView.context.applicationContext))
                {
                    load(app.appIcon)
                        .centerCrop()
                        .placeholder(R.drawable.i_apk_logo)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(150, 150)
                        .error(R.drawable.i_apk_logo)
                        .into(appLogo)
                }

                appName.text = app.appName
                btnRemove.setOnClickListener { holder.adapter.removeFromSelected(holder) }

            } else if (holder is RemainingAppViewHolder) {
                // Remaining rows start after the selected rows and both headers: with 3 selected,
                // position 5 is index 0.
                val app = remainingApps[position - (selectedApps.size + 2)]!!
                val appLogo: ShapeableImageView = holder.itemView.findViewById(R.id.appLogo)
                val appName: TextView = holder.itemView.findViewById(R.id.appName)
                val btnAdd: ImageView = holder.itemView.findViewById(R.id.btnAdd)


                with(Glide.with(holder.itemView.context.applicationContext))
                {
                    load(app.appIcon)
                        .centerCrop()
                        .placeholder(R.drawable.i_apk_logo)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(150, 150)
                        .error(R.drawable.i_apk_logo)
                        .into(appLogo)
                }

                appName.text = app.appName
                btnAdd.setOnClickListener { holder.adapter.moveToSelected(holder) }
            }
        }
    }

    /**
     * Moves the tapped app from the remaining list to the end of the selected list, up to five
     * selected apps, and saves.
     */
    fun moveToSelected(holder: RecyclerView.ViewHolder) {
        // Example: with 3 selected apps, a tap on position 6 gives index 1. A holder with no
        // position yields a negative index and is ignored.
        val position = holder.adapterPosition - (selectedApps.size + 2)
        if (position !in remainingApps.indices) return
        // The limit is checked before removing, so a refused app stays in the remaining list.
        if (selectedApps.size >= MAX_SELECTED) {
            android.widget.Toast.makeText(context, "Maximum of $MAX_SELECTED apps can be selected.", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        val app = remainingApps.removeAt(position) ?: return
        selectedApps.add(app)
        saveSelection()
        // Every row after the moved app shifts, so the whole list is rebound.
        notifyDataSetChanged()
    }

    /** Moves the tapped app from the selected list back to the top of the remaining list and saves. */
    fun removeFromSelected(holder: RecyclerView.ViewHolder) {
        // Selected rows start right after the top header, so position 1 is index 0.
        val position = holder.adapterPosition - 1
        if (position !in selectedApps.indices) return
        val app = selectedApps.removeAt(position)
        remainingApps.add(0, app)
        saveSelection()
        notifyDataSetChanged()
    }

    companion object {
        const val MAX_SELECTED = 5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {

            0 -> SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_section_title, parent, false))
            viewTypeHeader -> SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_section_title, parent, false))
            viewTypeSelected -> SelectedAppViewHolder(this,LayoutInflater.from(parent.context).inflate(R.layout.item_selected_app, parent, false))
            viewTypeRemaining -> RemainingAppViewHolder(this,LayoutInflater.from(parent.context).inflate(R.layout.item_remaining_app, parent, false))

            else -> SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_section_title, parent, false))
        }
    }

}
