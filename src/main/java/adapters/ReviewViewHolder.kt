package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One row of the premium screen's reviews: two reviews side by side. */
class ReviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var userName1: TextView
    lateinit var userName2: TextView
    lateinit var country1: TextView
    lateinit var country2: TextView
    lateinit var comment1: TextView
    lateinit var comment2: TextView
    lateinit var userImage1: ImageView
    lateinit var userImage2: ImageView
    lateinit var starImage1: ImageView
    lateinit var starImage2: ImageView
}
