package datestrip

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Row of a fixtures date strip: short weekday name over the day number. The selected day is blue
 * and bold; other days follow the theme (white on dark, black on light).
 */
class DateDayHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val dayName: TextView = view.findViewById(R.id.txtDayName)
    private val dayNumber: TextView = view.findViewById(R.id.txtDayNumber)

    fun bind(date: Calendar, selected: Boolean, isDark: Boolean, onClick: () -> Unit) {
        dayName.text = SimpleDateFormat("EEE", Locale.getDefault()).format(date.time)
        dayNumber.text = date.get(Calendar.DAY_OF_MONTH).toString()
        val color = when {
            selected -> Color.parseColor("#3478F6")
            isDark -> Color.WHITE
            else -> Color.BLACK
        }
        dayName.setTextColor(color)
        dayNumber.setTextColor(color)
        dayNumber.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        itemView.setOnClickListener { onClick() }
    }

    companion object {
        fun create(parent: ViewGroup): DateDayHolder =
            DateDayHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_date_strip, parent, false))

        fun sameDay(a: Calendar, b: Calendar): Boolean =
            a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }
}
