/*
 * Holds the date label of a header row, looked up once when the holder is created.
 */
package app.callhistory

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

class DateHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val dateText: TextView = view.findViewById(R.id.date_text)
}
