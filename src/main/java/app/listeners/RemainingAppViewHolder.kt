package app.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Row of a not-yet-selected app in AppShortcutAdapter; keeps its adapter for the add button. */
class RemainingAppViewHolder(val adapter: AppShortcutAdapter, view: View) : RecyclerView.ViewHolder(view)
