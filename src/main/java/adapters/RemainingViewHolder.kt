package adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Not-yet-selected quick setting row of QuickSettingsEditAdapter; keeps its adapter for the add button. */
class RemainingViewHolder(val adapter: QuickSettingsEditAdapter, view: View) : RecyclerView.ViewHolder(view)
