/*
 * Backs two lists on the premium screen, picked by mode at construction: mode 0 shows reviews two
 * per row, and mode 1 shows an image strip that repeats without end. Both modes read items, which
 * holds ReviewItem entries in mode 0 and drawable ids as Numbers in mode 1. The no-argument
 * constructor sets neither activity nor items, so a caller must assign both before the list
 * inflates or binds.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.PremiumActivity
import j7.ReviewItem

class ReviewImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    val mode: Int
    lateinit var activity: PremiumActivity
    lateinit var items: List<Any>

    // Constructor for Review_list adapter
    constructor(activity: PremiumActivity, items: List<Any>) {
        this.mode = 0
        this.activity = activity
        this.items = items
    }

    // Constructor for Images_list adapter
    constructor() {
        this.mode = 1
    }

    override fun getItemCount(): Int {
        return when (mode) {
            // Two reviews per row, with integer division: 6 items give 3 rows, while 5 give 2 and
            // the fifth review is not shown.
            0 -> items.size / 2
            else -> Int.MAX_VALUE // Large value to simulate infinite items
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                // Bind data for Review_list items
                val holder = viewHolder as ReviewViewHolder
                // Row p shows items 2p and 2p+1, so row 1 shows items 2 and 3.
                val firstItemIndex = position * 2
                val secondItemIndex = firstItemIndex + 1

                holder.userName1.text = (items[firstItemIndex] as ReviewItem).userName
                holder.userName2.text = (items[secondItemIndex] as ReviewItem).userName

                holder.country1.text = (items[firstItemIndex] as ReviewItem).country
                holder.country2.text = (items[secondItemIndex] as ReviewItem).country

                holder.comment1.text = (items[firstItemIndex] as ReviewItem).comment
                holder.comment2.text = (items[secondItemIndex] as ReviewItem).comment

                holder.userImage1.setImageResource((items[firstItemIndex] as ReviewItem).userImage)
                holder.userImage2.setImageResource((items[secondItemIndex] as ReviewItem).userImage)

                holder.starImage1.setImageResource((items[firstItemIndex] as ReviewItem).starImage)
                holder.starImage2.setImageResource((items[secondItemIndex] as ReviewItem).starImage)
            }

            else -> {
                // Bind data for Images_list items
                val holder = viewHolder as HistoryListItem
                // With Int.MAX_VALUE rows the index wraps: 3 images at position 7 give 7 % 3 = 1.
                // items must hold at least one entry here.
                holder.image.setImageResource((items[position % items.size] as Number).toInt()) // Cycle through items
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                // Inflate Review_list layout
                val view = LayoutInflater.from(activity).inflate(R.layout.review_list, parent, false)
                // All ten views are looked up once at creation; the fields ending in 1 show the
                // first review of the pair and those ending in 2 the second.
                ReviewViewHolder(view).apply {
                    userName1 = view.findViewById(R.id.user_name1)
                    userName2 = view.findViewById(R.id.user_name2)
                    country1 = view.findViewById(R.id.user_Country1)
                    country2 = view.findViewById(R.id.user_Country2)
                    comment1 = view.findViewById(R.id.comment_1)
                    comment2 = view.findViewById(R.id.comment_2)
                    userImage1 = view.findViewById(R.id.img_user1)
                    userImage2 = view.findViewById(R.id.img_user2)
                    starImage1 = view.findViewById(R.id.img_star1)
                    starImage2 = view.findViewById(R.id.img_star2)
                }
            }

            else -> {
                // Inflate Images_list layout
                val view = LayoutInflater.from(activity).inflate(
                    R.layout.images_list, parent, false
                )
                HistoryListItem(view)
            }
        }
    }
}
