package adapters

import androidx.recyclerview.widget.RecyclerView
import ia.ActivityBinding

/** Font row of MultiTypeAdapter; keeps its adapter for the click listeners. */
class FontViewHolder(val adapter: MultiTypeAdapter, val binding: ActivityBinding) :
    RecyclerView.ViewHolder(binding.root)
