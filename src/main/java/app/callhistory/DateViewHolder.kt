/*
 * Holds the date label of a header row, which the adapter sets from the header's date text.
 */
package app.callhistory

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.R

class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val dateText: TextView = itemView.findViewById(R.id.date_text)
}
