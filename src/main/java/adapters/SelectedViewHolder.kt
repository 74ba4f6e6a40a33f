package adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Selected quick setting row of QuickSettingsEditAdapter; keeps its adapter for the remove button. */
class SelectedViewHolder(val adapter: QuickSettingsEditAdapter, view: View) : RecyclerView.ViewHolder(view)
