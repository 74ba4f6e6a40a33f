package adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

/** One cycling image of the premium screen's image strip. */
class HistoryListItem(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.imgList)
}
