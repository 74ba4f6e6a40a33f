package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Row of the per-app notch color list: app icon, color swatch and app name. */
class AppColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var appIcon: ImageView
    lateinit var bgNotchColor: ImageView
    lateinit var txtAppName: TextView
}
