package models

import java.util.Calendar

/** One day of the baseball fixtures date row; [isSelected] marks the day whose fixtures show. */
data class DateItem(
    val calendar: Calendar,
    val isSelected: Boolean
)
