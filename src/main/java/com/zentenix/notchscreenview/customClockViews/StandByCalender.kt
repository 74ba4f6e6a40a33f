/*
 * Shows the month name, a CalendarDateView and the weekday name stacked and centered, with sizes
 * taken from layout attributes. The month and weekday text sizes are handled here, while the date,
 * circle and spacing dimension ids go to the calendar view through setSizes. start and stop pass
 * through to the calendar view, and its date-change listener calls updateDisplay. Each
 * updateDisplay reads the current date and sets both labels. It also pushes a zero-padded day and
 * three-letter weekday and month strings to the OverlayViews calendar fields and onDateChanged,
 * and updates the shared counter views.
 */
package com.zentenix.notchscreenview.customClockViews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.serviceutils.OverlayServiceHelper
import e2.ResourceFontLoader
import eb.BorderAnimationPrefs
import hb.DimensionScaler
import localization.LanguageResolver
import hb.OverlayViews
import jb.CounterSync
import java.time.LocalDate
import java.util.Calendar

class StandByCalender(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    companion object {
        /**
         * Maps a month number from 1 to 12 to its localized name; any other value gives January.
         */
        private fun getMonthName(context: Context, month: Int): String {
            val id = when (month) {
                1 -> R.string.january
                2 -> R.string.february
                3 -> R.string.march
                4 -> R.string.april
                5 -> R.string.may
                6 -> R.string.june
                7 -> R.string.july
                8 -> R.string.august
                9 -> R.string.september
                10 -> R.string.october
                11 -> R.string.november
                12 -> R.string.december
                else -> R.string.january
            }
            return LanguageResolver.getLocalizedString(context, id)
        }

        /**
         * Uses DayOfWeek numbering, where 1 is Monday and 7 is Sunday; any other value gives
         * Monday.
         */
        private fun getWeekdayName(context: Context, dayOfWeek: Int): String {
            val id = when (dayOfWeek) {
                1 -> R.string.monday
                2 -> R.string.tuesday
                3 -> R.string.wednesday
                4 -> R.string.thursday
                5 -> R.string.friday
                6 -> R.string.saturday
                7 -> R.string.sunday
                else -> R.string.monday
            }
            return LanguageResolver.getLocalizedString(context, id)
        }
    }

    /**
     * Keeps the first three characters, so "September" becomes "Sep"; shorter strings are returned
     * as they are.
     */
    fun abbreviate(str: String): String {
        return if (str.length >= 3) str.substring(0, 3) else str
    }

    /**
     * Converts a dimension resource id to pixels, scaled by DimensionScaler only while
     * unfoldEnabled is true. It reads unfoldEnabled at call time, and that field is initialized
     * before init first calls this.
     */
    private val sizeScaler: (Int) -> Float = { dimenRes ->
        val sizePx = resources.getDimension(dimenRes)
        if (unfoldEnabled) DimensionScaler.scale(sizePx) else sizePx
    }

    private val monthNameFormatter: (Int) -> String = { monthVal -> getMonthName(context, monthVal) }
    private val weekdayNameFormatter: (Int) -> String = { dayVal -> getWeekdayName(context, dayVal) }

    /**
     * These are resource ids for the two labels. init may replace them from attributes, and
     * applySizes reads them again.
     */
    private var monthSize: Int = com.intuit.sdp.R.dimen._11sdp
    private var daySize: Int = com.intuit.sdp.R.dimen._11sdp

    /**
     * Called with dateString, weekdayShort and monthShort. init already ran updateDisplay, so
     * setting a listener calls it immediately with the current values.
     */
    var onDateChanged: ((String, String, String) -> Unit)? = null
        set(value) {
            field = value
            if (dateString.isNotEmpty()) {
                value?.invoke(dateString, weekdayShort, monthShort)
            }
        }

    private var dateString: String = ""
    private var weekdayShort: String = ""
    private var monthShort: String = ""

    private var unfoldEnabled = true

    private val monthView: TextView
    private val calendarView: CalendarDateView
    private val dayView: TextView

    /**
     * The calendar view receives the color through its own setColor.
     */
    var color: Int = Color.WHITE
        set(value) {
            if (value == field) return
            field = value
            monthView.setTextColor(value)
            dayView.setTextColor(value)
            calendarView.setColor(value)
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        // These stay local because only setSizes uses them. applySizes relies on
        // calendarView.updateSizes rather than on these values.
        var dateSize: Int = com.intuit.sdp.R.dimen._12sdp
        var circleSize: Int = com.intuit.sdp.R.dimen._12sdp
        var spacing: Int = com.intuit.sdp.R.dimen._8sdp

        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.StandByCalender, 0, 0)
        try {
            daySize = ta.getResourceId(R.styleable.StandByCalender_daySize, daySize)
            monthSize = ta.getResourceId(R.styleable.StandByCalender_mothSize, monthSize)
            dateSize = ta.getResourceId(R.styleable.StandByCalender_dateSize, dateSize)
            circleSize = ta.getResourceId(R.styleable.StandByCalender_calenderCircleRadius, circleSize)
            spacing = ta.getResourceId(R.styleable.StandByCalender_calenderSpacing, spacing)
        } finally {
            ta.recycle()
        }

        monthView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(monthSize))
            includeFontPadding = false
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            typeface = ResourceFontLoader.getFont(context, R.font.ios_semi_bold)
        }

        calendarView = CalendarDateView(context)

        dayView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(daySize))
            includeFontPadding = false
            typeface = ResourceFontLoader.getFont(context, R.font.ios_reg)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        }

        addView(monthView)
        addView(calendarView)
        addView(dayView)

        // Fills the labels once before the listener exists. Later refreshes come from the calendar
        // view's onDateChange and from start.
        updateDisplay()

        calendarView.setDateChangeListener(object : CalendarDateView.DateChangeListener {
            override fun onDateChange() {
                updateDisplay()
            }
        })
        calendarView.setSizes(dateSize, circleSize, spacing)
    }

    fun setTheUnfoldChanger(changer: Boolean) {
        unfoldEnabled = changer
        applySizes()
    }

    /**
     * Reapplies the label sizes and asks the calendar view to update its own sizes.
     */
    fun applySizes() {
        monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(monthSize))
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(daySize))
        calendarView.updateSizes()
    }

    /**
     * Has no running guard, so each call invokes calendarView.start and refreshes the labels
     * again.
     */
    fun start() {
        calendarView.start()
        updateDisplay()
    }

    fun stop() {
        calendarView.stop()
    }

    fun updateDisplay() {
        // The labels come from LocalDate, while the padded day comes from Calendar; day 7 gives
        // "07".
        val date = LocalDate.now()
        monthView.text = monthNameFormatter(date.monthValue)
        dayView.text = weekdayNameFormatter(date.dayOfWeek.value)

        val calendar = Calendar.getInstance()
        dateString = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
        weekdayShort = abbreviate(weekdayNameFormatter(date.dayOfWeek.value))
        monthShort = abbreviate(monthNameFormatter(date.monthValue))

        OverlayViews.getCalendarMonthText()?.text = monthShort
        // The weekday gets a trailing comma, for example "Tue,".
        OverlayViews.getCalendarWeekdayText()?.text = "$weekdayShort,"
        OverlayViews.getCalendarDateText()?.text = dateString

        onDateChanged?.invoke(dateString, weekdayShort, monthShort)

        // The saved value is the counter value plus its offset, while the displayed text is the
        // counter value without the offset. When the counter is off or unavailable, the
        // placeholder shows instead.
        if (CounterSync.isAvailable(context) && BorderAnimationPrefs.isCounterEnabled(context)) {
            val name = BorderAnimationPrefs.getCounterName(OverlayServiceHelper.getCurrentSource())
            val key = CounterSync.getCurrentKey()
            CounterSync.saveValue(name, key, BorderAnimationPrefs.getCounterValue(context) + BorderAnimationPrefs.getCounterOffset(context))
            CounterSync.syncValue(name, key)
            OverlayViews.getCalendarCounterText()?.visibility = View.VISIBLE
            OverlayViews.getCalendarCounterPlaceholder()?.visibility = View.GONE
            OverlayViews.getCalendarCounterText()?.setText(BorderAnimationPrefs.getCounterValue(context).toString())
        } else {
            OverlayViews.getCalendarCounterText()?.visibility = View.GONE
            OverlayViews.getCalendarCounterPlaceholder()?.visibility = View.VISIBLE
        }
    }

    /**
     * Attaching starts updates, and detaching stops them.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    /**
     * Both visibility callbacks map VISIBLE to start and any other state to stop.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) start() else stop()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) start() else stop()
    }
}
