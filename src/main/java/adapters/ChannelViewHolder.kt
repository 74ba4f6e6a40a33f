package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Row of one notification channel: its name and the importance switch. */
class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var channelNameView: TextView
    lateinit var importanceIconView: ImageView
}
