package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** App row of AppListAdapter (type 0): icon, name and on/off switch image. */
class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var iconView: ImageView
    lateinit var switchView: ImageView
    lateinit var nameView: TextView
}
