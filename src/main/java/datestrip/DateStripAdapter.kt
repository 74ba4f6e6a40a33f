package datestrip

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

/**
 * Horizontal strip of days. Tapping a day that is not selected reports it to [onDateSelected];
 * the owner rebuilds the list with the new selection.
 */
class DateStripAdapter(
    private val isDark: Boolean,
    private val onDateSelected: (java.util.Calendar) -> Unit
) : ListAdapter<DateItem, DateDayHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateDayHolder = DateDayHolder.create(parent)

    override fun onBindViewHolder(holder: DateDayHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item.date, item.isSelected, isDark) {
            if (!item.isSelected) onDateSelected(item.date)
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<DateItem>() {
            override fun areItemsTheSame(oldItem: DateItem, newItem: DateItem) =
                DateDayHolder.sameDay(oldItem.date, newItem.date)

            override fun areContentsTheSame(oldItem: DateItem, newItem: DateItem) =
                oldItem.isSelected == newItem.isSelected
        }
    }
}
