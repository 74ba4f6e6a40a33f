/*
 * Backs an editor where quick settings move between an added list and an other list, both shown in
 * one RecyclerView. Positions are laid out as a header at 0, then the selected items, then a
 * second header, then the remaining items. getItemViewType, onBindViewHolder and the click
 * handlers all convert positions with that same offset arithmetic. Tapping remove or add moves an
 * item between the two mutable lists, which are edited in place. saveSettings then writes both
 * lists to the given SharedPreferences, and notifyDataSetChanged rebinds everything because the
 * headers and offsets shift.
 */
package adapters

import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.listeners.ReorderItemTouchCallback

import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.QuickSettingsActivity
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.google.gson.Gson

class QuickSettingsEditAdapter(
    val selectedApps: MutableList<QuickSetting>,
    private val remainingApps: MutableList<QuickSetting>,
    private val prefs: SharedPreferences?,
    val activity: QuickSettingsActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids; the top header uses the literal 0 instead, yet both header types inflate the
     * same layout into a SectionViewHolder.
     */
    private val sectionViewType = 1
    private val quickSettingViewType = 2
    private val remainingViewType = 3

    /**
     * Built once per adapter instance with this adapter and 1 as arguments, and exposed as a
     * public property.
     */
    val dragCallback = ReorderItemTouchCallback(this, 1)

    /** 📌 Save to SharedPreferences + JSON */
    fun saveSettings() {
        // Names are joined with commas, so an empty list is stored as an empty string. The two
        // name strings go through one editor with a single apply, and then the selected list is
        // also stored as Gson JSON through a second editor. Any exception is swallowed, so a
        // failed save leaves the in-memory lists changed without interrupting the click that
        // triggered it.
        try {
            val selectedString = selectedApps.joinToString(",") { it.name }
            val remainingString = remainingApps.joinToString(",") { it.name }

            if (prefs != null) {
                val editor = prefs.edit()
                editor?.putString("selected_setting", selectedString)
                val remaining: String = remainingString
                editor?.putString("remaining_setting", remaining)?.apply()
            }

            // Also save the selected list as JSON
            val json = Gson().toJson(selectedApps)
            prefs?.edit()?.putString("quick_setting_list", json)?.apply()

        } catch (_: Exception) {
        }
    }

    /**
     * Both headers are always counted, so two empty lists still give 2 rows; with 3 selected and 2
     * remaining, the count is 1+3+1+2 = 7.
     */
    override fun getItemCount(): Int = 1 + selectedApps.size + 1 + remainingApps.size

    /**
     * Continuing that example, 0 is the top header, 1..3 are selected rows, 4 (size+1) is the
     * second header, and 5 and 6 are remaining rows.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> 0
            position in 1..selectedApps.size -> quickSettingViewType
            position == selectedApps.size + 1 -> sectionViewType
            else -> remainingViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionViewHolder -> {
                // Both headers share this branch, and the position picks the title: 0 gives added
                // controls and any other position gives other controls.
                val title = if (position == 0) MyUtils.getRealStringFromOtherLanguage(activity,R.string.added_controls) else MyUtils.getRealStringFromOtherLanguage(activity,R.string.other_controls)

                val noFoundText = holder.cardText
                val noFoundCard = holder.noFoundCard
                holder.sectionTitle.text = title

                // Every branch sets the card's visibility because a recycled section holder may
                // still show the card from an earlier bind.
                when {
                    // Case 1: the selected list is empty
                    position == 0 && selectedApps.isEmpty() -> {
                        noFoundCard.visibility = View.VISIBLE
                        noFoundText.text = MyUtils.getRealStringFromOtherLanguage(activity,R.string.no_selected_controls)
                    }

                    // Case 2: the remaining list is empty
                    position == selectedApps.size + 1 && remainingApps.isEmpty() -> {
                        noFoundCard.visibility = View.VISIBLE
                        noFoundText.text = MyUtils.getRealStringFromOtherLanguage(activity,R.string.no_remaining_controls)
                    }

                    // Otherwise, hide the empty-state card
                    else -> {
                        noFoundCard.visibility = View.GONE
                    }
                }
            }

            is SelectedViewHolder -> {
                // Selected rows start after the top header, so position 1 maps to index 0.
                val item = selectedApps[position - 1]
                val appLogo: ImageView =
                    holder.itemView.findViewById(R.id.appLogo)
                val appName: TextView = holder.itemView.findViewById(R.id.appName)
                val btnRemove: ImageView = holder.itemView.findViewById(R.id.btnRemove)
                appLogo.imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(holder.adapter.activity, R.color.black)
                )

                // Unknown names fall back to the Bluetooth icon, matching the mapping in
                // QuickSettingsAdapter.
                when (item.name) {
                    "Hotspot" -> appLogo.setImageResource(R.drawable.ic_hotspot)
                    "Bluetooth" -> appLogo.setImageResource(R.drawable.ic_bluetooth)
                    "Lock Orientation" -> appLogo.setImageResource(R.drawable.ic_lock_rotate)
                    "DND" -> appLogo.setImageResource(R.drawable.ic_dnd)
                    "Ring" -> appLogo.setImageResource(R.drawable.ic_ring)
                    "Torch" -> appLogo.setImageResource(R.drawable.ic_torch)
                    "Wi-Fi" -> appLogo.setImageResource(R.drawable.ic_wifi_new)
                    "Dark Mode" -> appLogo.setImageResource(R.drawable.ic_dark_mode)
                    "Mobile Data" -> appLogo.setImageResource(R.drawable.ic_internet)
                    "Airplane Mode" -> appLogo.setImageResource(R.drawable.ic_airplane_mode)
                    "Location" -> appLogo.setImageResource(R.drawable.ic_location)
                    "Vibrate" -> appLogo.setImageResource(R.drawable.ic_vibrate)
                    else -> appLogo.setImageResource(R.drawable.ic_bluetooth)
                }

                appName.text = item.name

                btnRemove.setOnClickListener {
                        // The position is read at click time rather than captured at bind, since
                        // moves shift rows; NO_POSITION means the holder has no valid adapter
                        // position, so the click is ignored.
                        val pos = holder.adapterPosition
                        if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                        // The removed item is appended to the end of the remaining list and then
                        // saved; a full refresh follows because the second header and every
                        // remaining row shift by one.
                        remainingApps.add(selectedApps.removeAt(pos - 1))
                        saveSettings()
                        notifyDataSetChanged()

                }
            }

            is RemainingViewHolder -> {
                // Remaining rows sit after both headers and the selected rows, so with 3 selected,
                // position 5 gives 5 - 3 - 2 = 0.
                val item = remainingApps[position - selectedApps.size - 2]
                val appLogo: ImageView =
                    holder.itemView.findViewById(R.id.appLogo)
                val appName: TextView = holder.itemView.findViewById(R.id.appName)
                val btnAdd: ImageView = holder.itemView.findViewById(R.id.btnAdd)
                when (item.name) {
                    "Hotspot" -> appLogo.setImageResource(R.drawable.ic_hotspot)
                    "Bluetooth" -> appLogo.setImageResource(R.drawable.ic_bluetooth)
                    "Lock Orientation" -> appLogo.setImageResource(R.drawable.ic_lock_rotate)
                    "DND" -> appLogo.setImageResource(R.drawable.ic_dnd)
                    "Ring" -> appLogo.setImageResource(R.drawable.ic_ring)
                    "Torch" -> appLogo.setImageResource(R.drawable.ic_torch)
                    "Wi-Fi" -> appLogo.setImageResource(R.drawable.ic_wifi_new)
                    "Dark Mode" -> appLogo.setImageResource(R.drawable.ic_dark_mode)
                    "Mobile Data" -> appLogo.setImageResource(R.drawable.ic_internet)
                    "Airplane Mode" -> appLogo.setImageResource(R.drawable.ic_airplane_mode)
                    "Location" -> appLogo.setImageResource(R.drawable.ic_location)
                    "Vibrate" -> appLogo.setImageResource(R.drawable.ic_vibrate)
                    else -> appLogo.setImageResource(R.drawable.ic_bluetooth)
                }
                // Here the tint is applied as an SRC_IN color filter, while selected rows use
                // imageTintList; both resolve to black.
                appLogo.setColorFilter(
                    ContextCompat.getColor(holder.adapter.activity, R.color.black),
                    PorterDuff.Mode.SRC_IN
                )
                appName.text = item.name

                btnAdd.setOnClickListener {
                        val pos = holder.adapterPosition
                        if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                        // selectedApps.size is read while the argument is evaluated, before add
                        // runs, so the index uses the pre-move count; the item lands at the end of
                        // the selected list.
                        selectedApps.add(remainingApps.removeAt(pos - selectedApps.size - 2))
                    saveSettings()
                        notifyDataSetChanged()

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 and sectionViewType build identical section holders; any other type throws
        // IllegalArgumentException.
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_section_title, parent, false)
                SectionViewHolder(view)
            }
            sectionViewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_section_title, parent, false)
                SectionViewHolder(view)
            }
            quickSettingViewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_quick_setting, parent, false)
                SelectedViewHolder(this, view)
            }
            remainingViewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_remaining_quick, parent, false)
                RemainingViewHolder(this, view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }
}
