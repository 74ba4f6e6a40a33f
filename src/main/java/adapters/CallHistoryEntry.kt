package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Language row of MultiTypeAdapter: selection mark, flag, name and bottom divider. */
class CallHistoryEntry(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var currentImage: ImageView
    lateinit var flagImage: ImageView
    lateinit var nameText: TextView
    lateinit var bottomView: View
}
