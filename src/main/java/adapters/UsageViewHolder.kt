package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Usage row of the app-usage list: app icon, app name and time used. */
class UsageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var layoutLogo: ImageView
    lateinit var tvAppName: TextView
    lateinit var tvTime: TextView
}
