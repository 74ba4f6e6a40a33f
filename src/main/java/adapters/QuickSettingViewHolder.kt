package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout

/** Tile of the notch quick settings: icon, enabled badge, title and the root layout. */
class QuickSettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var logo: ImageView
    lateinit var bgEnableImage: ImageView
    lateinit var title: TextView
    var rootLayout: FlexibleRelativeLayout? = null
}
