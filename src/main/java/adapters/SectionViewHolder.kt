/*
 * Holds a section row's title, its not-found card and that card's text, looking each view up once
 * when the holder is created.
 */
package adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val sectionTitle: TextView
    val noFoundCard: LinearLayout
    val cardText: TextView

    init {
        this.sectionTitle = view.findViewById(R.id.sectionTitle)
        this.noFoundCard = view.findViewById(R.id.cardNoFound)
        this.cardText = view.findViewById(R.id.cardtext)
    }
}
