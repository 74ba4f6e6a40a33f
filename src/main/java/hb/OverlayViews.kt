package hb

import android.view.View
import android.widget.TextView

/**
 * The text views of the standby calendar overlays (plain and analog), registered by the view
 * that inflates them; each getter is null until then.
 */
object OverlayViews {
    @JvmField var calendarMonthText: TextView? = null
    @JvmField var calendarWeekdayText: TextView? = null
    @JvmField var calendarDateText: TextView? = null
    @JvmField var calendarCounterText: TextView? = null
    @JvmField var calendarCounterPlaceholder: View? = null
    @JvmField var analogMonthText: TextView? = null
    @JvmField var analogWeekdayText: TextView? = null
    @JvmField var analogDateText: TextView? = null
    @JvmField var analogCounterText: TextView? = null
    @JvmField var analogCounterPlaceholder: View? = null

    fun getCalendarMonthText(): TextView? = calendarMonthText
    fun getCalendarWeekdayText(): TextView? = calendarWeekdayText
    fun getCalendarDateText(): TextView? = calendarDateText
    fun getCalendarCounterText(): TextView? = calendarCounterText
    fun getCalendarCounterPlaceholder(): View? = calendarCounterPlaceholder
    fun getAnalogMonthText(): TextView? = analogMonthText
    fun getAnalogWeekdayText(): TextView? = analogWeekdayText
    fun getAnalogDateText(): TextView? = analogDateText
    fun getAnalogCounterText(): TextView? = analogCounterText
    fun getAnalogCounterPlaceholder(): View? = analogCounterPlaceholder
}
