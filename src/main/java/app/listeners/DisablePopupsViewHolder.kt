package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** App row of the disable-popups list, with its expandable per-channel list. */
class DisablePopupsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var appName: TextView
    lateinit var appIcon: ImageView
    lateinit var changeImportance: ImageView
    lateinit var arrow: ImageView
    lateinit var channelRecyclerView: RecyclerView
    lateinit var layoutApp: View
    lateinit var innerContainer: LinearLayout
}
