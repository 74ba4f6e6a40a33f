/*
 * Shows today's date as a vertical stack of month name, day number and weekday name, and keeps it
 * current across midnight. Construction reads text sizes from layout attributes, builds the three
 * TextViews and fills them once through updateDisplay. start schedules one delayed tick for the
 * next local midnight. Each tick compares the date with currentDate, refreshes if it changed and
 * schedules the next tick while running is true. Every refresh also pushes a zero-padded day and
 * three-letter weekday and month strings to the OverlayViews analog fields and to onDateChanged,
 * and updates the shared counter views.
 */
package com.zentenix.notchscreenview.customClockViews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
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
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime

class StandByAnalogCalender(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Set by start and cleared by stop. start checks it to avoid scheduling twice, and
     * checkDateChange checks it to decide whether to queue the next midnight tick.
     */
    private var running = false

    companion object {
        /**
         * Maps a month number from 1 to 12 to its localized name; any other value falls back to
         * January.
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
         * Expects java.time numbering as given by DayOfWeek.value, where 1 is Monday and 7 is
         * Sunday; out-of-range values fall back to Monday.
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
     * Receives the zero-padded day, the short weekday and the short month. init already runs
     * updateDisplay, so dateString is filled by then, and assigning a listener after construction
     * calls it at once with the current values.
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

    /**
     * These hold dimension resource ids, not pixel values. Layout attributes may replace them
     * during init, and sizeScaler turns them into pixels.
     */
    var monthSize: Int = com.intuit.sdp.R.dimen._19sdp
    var dateSize: Int = com.intuit.sdp.R.dimen._60sdp
    var daySize: Int = com.intuit.sdp.R.dimen._16sdp

    private val monthNameFormatter: (Int) -> String = { monthVal -> getMonthName(context, monthVal) }
    private val weekdayNameFormatter: (Int) -> String = { dayVal -> getWeekdayName(context, dayVal) }

    /**
     * Holds the last date taken by start or the midnight tick; comparing the current date against
     * it decides whether a refresh is needed.
     */
    private var currentDate: LocalDate = LocalDate.now()
    private var unfoldEnabled = true
    private var datePadding = 0

    private val monthView: TextView
    private val dateView: TextView
    private val dayView: TextView

    /**
     * Reads the dimension in pixels and passes it through DimensionScaler.scale only while
     * unfoldEnabled is true, so the result is read at call time.
     */
    private val sizeScaler: (Int) -> Float = { dimenRes ->
        val sizePx = resources.getDimension(dimenRes)
        if (unfoldEnabled) DimensionScaler.scale(sizePx) else sizePx
    }

    var color: Int = Color.WHITE
        set(value) {
            // An unchanged color returns early and leaves all three views untouched.
            if (value == field) return
            field = value
            monthView.setTextColor(value)
            dateView.setTextColor(value)
            dayView.setTextColor(value)
        }

    /**
     * A single shared instance lets stop remove a pending tick with removeCallbacks.
     */
    private val tickRunnable = Runnable { checkDateChange() }

    init {
        // Vertical padding around the day number is 5% of the dateSize dimension. It always goes
        // through DimensionScaler, whatever unfoldEnabled is.
        datePadding = DimensionScaler.scale(
            resources.getDimensionPixelSize(dateSize) * 0.05f
        ).toInt()

        orientation = VERTICAL
        gravity = Gravity.START or Gravity.CENTER_VERTICAL

        val ta = context.theme.obtainStyledAttributes(
            attrs, R.styleable.StandByAnalogCalender, 0, 0
        )
        try {
            monthSize = ta.getResourceId(R.styleable.StandByAnalogCalender_analogCalenderMonth, monthSize)
            dateSize = ta.getResourceId(R.styleable.StandByAnalogCalender_analogCalenderDate, dateSize)
            daySize = ta.getResourceId(R.styleable.StandByAnalogCalender_analogCalenderDay, daySize)
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            ta.recycle()
        }

        monthView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(monthSize))
            typeface = ResourceFontLoader.getFont(context, R.font.ios_semi_bold)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            includeFontPadding = false
        }

        dateView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(dateSize))
            typeface = ResourceFontLoader.getFont(context, R.font.ios_semi_bold)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            includeFontPadding = false
            // Inside apply, paddingLeft and paddingRight belong to the new TextView, so only its
            // top and bottom padding change.
            setPadding(paddingLeft, datePadding, paddingRight, datePadding)
        }

        dayView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(daySize))
            typeface = ResourceFontLoader.getFont(context, R.font.ios_medium)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            includeFontPadding = false
        }

        addView(monthView)
        addView(dateView)
        addView(dayView)

        // The first fill uses today's date. dateView has no text yet, so the update skips the flip
        // animation.
        updateDisplay()
    }

    /**
     * Keeps the first three characters, so "Monday" becomes "Mon"; a string shorter than three
     * characters is returned unchanged.
     */
    fun abbreviate(str: String): String {
        return if (str.length >= 3) str.substring(0, 3) else str
    }

    /**
     * Runs from tickRunnable at the scheduled midnight. The refresh is posted to the view's queue,
     * and the next tick is queued only while running, so a tick that fires after stop does not
     * reschedule.
     */
    private fun checkDateChange() {
        val now = LocalDate.now()
        if (now != currentDate) {
            currentDate = now
            post { updateDisplay(now) }
        }
        if (running) scheduleMidnightUpdate()
    }

    /**
     * First half of the flip: the view rotates about its top edge to 90 degrees, edge-on, in 400
     * ms, and then flipInText swaps the text while it cannot be seen.
     */
    fun animateTextChange(view: TextView, newText: String) {
        view.pivotX = view.width / 2f
        view.pivotY = 0f
        view.animate()
            .rotationX(90f)
            .setDuration(400L)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction { flipInText(view, newText) }
            .start()
    }

    /**
     * Second half of the flip: the view starts at -90 degrees with the new text and returns to 0
     * in 200 ms, so a full change takes about 600 ms.
     */
    private fun flipInText(view: TextView, newText: String) {
        view.text = newText
        view.rotationX = -90f
        view.animate()
            .rotationX(0f)
            .setDuration(200L)
            .setInterpolator(AccelerateInterpolator())
            .start()
    }

    /**
     * Switches whether sizes go through DimensionScaler and reapplies all sizes at once.
     */
    fun setTheUnfoldChanger(changer: Boolean) {
        unfoldEnabled = changer
        updateSizes()
    }

    fun updateSizes() {
        monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(monthSize))
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(dateSize))
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler(daySize))

        // The padding is recomputed from the current dateSize so that it follows any change to the
        // date text size.
        datePadding = DimensionScaler.scale(
            resources.getDimensionPixelSize(dateSize) * 0.05f
        ).toInt()
        dateView.setPadding(
            dateView.paddingLeft, datePadding,
            dateView.paddingRight, datePadding
        )
    }

    fun scheduleMidnightUpdate() {
        // Computes the delay until the start of the next local day in the current zone; at 23:30
        // that is 30 minutes, or 1,800,000 ms. View.getHandler returns null while the view is
        // detached, so this must run only while the view is attached.
        val now = ZonedDateTime.now()
        val midnight = now.toLocalDate().plusDays(1).atStartOfDay(now.zone)
        val millisUntilMidnight = Duration.between(now, midnight).toMillis()
        handler.postDelayed(tickRunnable, millisUntilMidnight)
    }

    fun start() {
        // Does nothing while already running, so repeated visibility callbacks do not stack ticks.
        if (running) return
        running = true
        val now = LocalDate.now()
        // If the day changed while the view was stopped, the display refreshes immediately instead
        // of waiting for midnight.
        if (now != currentDate) {
            currentDate = now
            updateDisplay(now)
        }
        scheduleMidnightUpdate()
    }

    /**
     * Resets rotationX so that an interrupted flip does not leave the day number tilted, and drops
     * any pending midnight tick.
     */
    fun stop() {
        running = false
        dateView.clearAnimation()
        dateView.rotationX = 0f
        handler.removeCallbacks(tickRunnable)
    }

    fun updateDisplay(date: LocalDate = LocalDate.now()) {
        monthView.text = monthNameFormatter(date.monthValue)
        dayView.text = weekdayNameFormatter(date.dayOfWeek.value)

        val newDate = date.dayOfMonth.toString()
        val currentText = dateView.text
        // The flip runs only when a previous number exists, the new number differs and this view
        // is VISIBLE; otherwise the text is set directly.
        if (!currentText.isNullOrEmpty() && currentText != newDate && visibility == View.VISIBLE) {
            animateTextChange(dateView, newDate)
        } else {
            dateView.text = date.dayOfMonth.toString()
        }

        // The padded form is used only for the overlay and the listener: on day 5, dateView shows
        // "5" while dateString is "05".
        dateString = String.format("%02d", date.dayOfMonth)
        weekdayShort = abbreviate(weekdayNameFormatter(date.dayOfWeek.value))
        monthShort = abbreviate(monthNameFormatter(date.monthValue))

        OverlayViews.getAnalogDateText()?.text = dateString
        // The weekday gets a trailing comma, for example "Mon,".
        OverlayViews.getAnalogWeekdayText()?.text = "$weekdayShort,"
        OverlayViews.getAnalogMonthText()?.text = monthShort

        onDateChanged?.invoke(dateString, weekdayShort, monthShort)
        // The value saved to CounterSync is the counter value plus its offset, while the visible
        // text shows the counter value alone. When the counter is off or unavailable, the
        // placeholder shows instead.
        if (CounterSync.isAvailable(context) && BorderAnimationPrefs.isCounterEnabled(context)) {
            val name = BorderAnimationPrefs.getCounterName(OverlayServiceHelper.getCurrentSource())
            val key = CounterSync.getCurrentKey()
            CounterSync.saveValue(
                name,
                key,
                BorderAnimationPrefs.getCounterValue(context) + BorderAnimationPrefs.getCounterOffset(context)
            )
            CounterSync.syncValue(name, key)
            OverlayViews.getAnalogCounterText()?.visibility = View.VISIBLE
            OverlayViews.getAnalogCounterPlaceholder()?.visibility = View.GONE
            OverlayViews.getAnalogCounterText()?.setText(BorderAnimationPrefs.getCounterValue(context).toString())
        } else {
            OverlayViews.getAnalogCounterText()?.visibility = View.GONE
            OverlayViews.getAnalogCounterPlaceholder()?.visibility = View.VISIBLE
        }
    }

    /**
     * Attaching only stops any ticking; ticking is started only through start, which the
     * visibility callbacks call.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stop()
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
        if (visibility == View.VISIBLE) start() else stop()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) start() else stop()
    }
}
