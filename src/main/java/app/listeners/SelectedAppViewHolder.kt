package app.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Row of a selected app in AppShortcutAdapter; keeps its adapter for the remove button. */
class SelectedAppViewHolder(val adapter: AppShortcutAdapter, view: View) : RecyclerView.ViewHolder(view)
