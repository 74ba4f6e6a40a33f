package datestrip

import java.util.Calendar

/** One day of the fixtures date strip; [isSelected] marks the day whose fixtures show. */
data class DateItem(
    val date: Calendar,
    val isSelected: Boolean
)
