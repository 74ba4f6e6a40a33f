/*
 * Holds a list section header row: its title, the no-apps card and that card's text, each looked
 * up once when the holder is created.
 */
package app.listeners

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val sectionTitle: TextView
    val noAppsCard: LinearLayout
    val cardText: TextView

    init {
        sectionTitle = view.findViewById(R.id.sectionTitle)
        noAppsCard = view.findViewById(R.id.cardNoFound)
        cardText = view.findViewById(R.id.cardtext)
    }
}
