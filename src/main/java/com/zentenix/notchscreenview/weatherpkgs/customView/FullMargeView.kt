/*
 * Builds a horizontal row of 24 slots from an inflated layout, each slot made of a time label, an
 * icon and a temperature label. The constructor inflates the layout into itself, collects the slot
 * containers and their three kinds of child views into four lists, then applies optional XML
 * attributes for text sizes, icon size and slot corner radius. Index i of every list comes from
 * the ids numbered i + 1, so callers fill a slot by using one index across the read-only getters.
 */
package com.zentenix.notchscreenview.weatherpkgs.customView

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zentenix.notchscreenview.R
import com.intuit.ssp.R.dimen
import kotlin.math.roundToInt

class FullMargeView : LinearLayout {
    /**
     * Filled once in the constructor in id order, 1 to 24; allTimes returns this same list, typed
     * as a read-only List.
     */
    private val timeViews = mutableListOf<TextView>()
    private val iconViews = mutableListOf<ImageView>()
    private val temperatureViews = mutableListOf<TextView>()
    /**
     * Has no getter; it is only read to reach each slot's background when the corner radius is
     * applied.
     */
    private val slotViews = mutableListOf<LinearLayout>()

    /**
     * Returns the backing list itself as a List, so callers cannot add or remove entries through
     * it but work with the same 24 TextView objects.
     */
    val allTimes: List<TextView>
        get() = timeViews
    val allIcon: List<ImageView>
        get() = iconViews

    val allTemperature: List<TextView>
        get() = temperatureViews

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER

        // With attachToRoot true the inflated views become children of this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context)
            .inflate(R.layout.weather_custom_view_hourly_forecast, this, true)
        // The order of these calls sets the list indices: slot1 is index 0. The styling loop walks
        // timeViews' indices and reads the other three lists at the same index, so adding or
        // removing a slot here needs the matching change in all four lists.
        slotViews.add(findViewById(R.id.slot1))
        slotViews.add(findViewById(R.id.slot2))
        slotViews.add(findViewById(R.id.slot3))
        slotViews.add(findViewById(R.id.slot4))
        slotViews.add(findViewById(R.id.slot5))
        slotViews.add(findViewById(R.id.slot6))
        slotViews.add(findViewById(R.id.slot7))
        slotViews.add(findViewById(R.id.slot8))
        slotViews.add(findViewById(R.id.slot9))
        slotViews.add(findViewById(R.id.slot10))
        slotViews.add(findViewById(R.id.slot11))
        slotViews.add(findViewById(R.id.slot12))
        slotViews.add(findViewById(R.id.slot13))
        slotViews.add(findViewById(R.id.slot14))
        slotViews.add(findViewById(R.id.slot15))
        slotViews.add(findViewById(R.id.slot16))
        slotViews.add(findViewById(R.id.slot17))
        slotViews.add(findViewById(R.id.slot18))
        slotViews.add(findViewById(R.id.slot19))
        slotViews.add(findViewById(R.id.slot20))
        slotViews.add(findViewById(R.id.slot21))
        slotViews.add(findViewById(R.id.slot22))
        slotViews.add(findViewById(R.id.slot23))
        slotViews.add(findViewById(R.id.slot24))

        timeViews.add(findViewById(R.id.txtTime1))
        timeViews.add(findViewById(R.id.txtTime2))
        timeViews.add(findViewById(R.id.txtTime3))
        timeViews.add(findViewById(R.id.txtTime4))
        timeViews.add(findViewById(R.id.txtTime5))
        timeViews.add(findViewById(R.id.txtTime6))
        timeViews.add(findViewById(R.id.txtTime7))
        timeViews.add(findViewById(R.id.txtTime8))
        timeViews.add(findViewById(R.id.txtTime9))
        timeViews.add(findViewById(R.id.txtTime10))
        timeViews.add(findViewById(R.id.txtTime11))
        timeViews.add(findViewById(R.id.txtTime12))
        timeViews.add(findViewById(R.id.txtTime13))
        timeViews.add(findViewById(R.id.txtTime14))
        timeViews.add(findViewById(R.id.txtTime15))
        timeViews.add(findViewById(R.id.txtTime16))
        timeViews.add(findViewById(R.id.txtTime17))
        timeViews.add(findViewById(R.id.txtTime18))
        timeViews.add(findViewById(R.id.txtTime19))
        timeViews.add(findViewById(R.id.txtTime20))
        timeViews.add(findViewById(R.id.txtTime21))
        timeViews.add(findViewById(R.id.txtTime22))
        timeViews.add(findViewById(R.id.txtTime23))
        timeViews.add(findViewById(R.id.txtTime24))

        iconViews.add(findViewById(R.id.imgWeather1))
        iconViews.add(findViewById(R.id.imgWeather2))
        iconViews.add(findViewById(R.id.imgWeather3))
        iconViews.add(findViewById(R.id.imgWeather4))
        iconViews.add(findViewById(R.id.imgWeather5))
        iconViews.add(findViewById(R.id.imgWeather6))
        iconViews.add(findViewById(R.id.imgWeather7))
        iconViews.add(findViewById(R.id.imgWeather8))
        iconViews.add(findViewById(R.id.imgWeather9))
        iconViews.add(findViewById(R.id.imgWeather10))
        iconViews.add(findViewById(R.id.imgWeather11))
        iconViews.add(findViewById(R.id.imgWeather12))
        iconViews.add(findViewById(R.id.imgWeather13))
        iconViews.add(findViewById(R.id.imgWeather14))
        iconViews.add(findViewById(R.id.imgWeather15))
        iconViews.add(findViewById(R.id.imgWeather16))
        iconViews.add(findViewById(R.id.imgWeather17))
        iconViews.add(findViewById(R.id.imgWeather18))
        iconViews.add(findViewById(R.id.imgWeather19))
        iconViews.add(findViewById(R.id.imgWeather20))
        iconViews.add(findViewById(R.id.imgWeather21))
        iconViews.add(findViewById(R.id.imgWeather22))
        iconViews.add(findViewById(R.id.imgWeather23))
        iconViews.add(findViewById(R.id.imgWeather24))

        temperatureViews.add(findViewById(R.id.txtTemperature1))
        temperatureViews.add(findViewById(R.id.txtTemperature2))
        temperatureViews.add(findViewById(R.id.txtTemperature3))
        temperatureViews.add(findViewById(R.id.txtTemperature4))
        temperatureViews.add(findViewById(R.id.txtTemperature5))
        temperatureViews.add(findViewById(R.id.txtTemperature6))
        temperatureViews.add(findViewById(R.id.txtTemperature7))
        temperatureViews.add(findViewById(R.id.txtTemperature8))
        temperatureViews.add(findViewById(R.id.txtTemperature9))
        temperatureViews.add(findViewById(R.id.txtTemperature10))
        temperatureViews.add(findViewById(R.id.txtTemperature11))
        temperatureViews.add(findViewById(R.id.txtTemperature12))
        temperatureViews.add(findViewById(R.id.txtTemperature13))
        temperatureViews.add(findViewById(R.id.txtTemperature14))
        temperatureViews.add(findViewById(R.id.txtTemperature15))
        temperatureViews.add(findViewById(R.id.txtTemperature16))
        temperatureViews.add(findViewById(R.id.txtTemperature17))
        temperatureViews.add(findViewById(R.id.txtTemperature18))
        temperatureViews.add(findViewById(R.id.txtTemperature19))
        temperatureViews.add(findViewById(R.id.txtTemperature20))
        temperatureViews.add(findViewById(R.id.txtTemperature21))
        temperatureViews.add(findViewById(R.id.txtTemperature22))
        temperatureViews.add(findViewById(R.id.txtTemperature23))
        temperatureViews.add(findViewById(R.id.txtTemperature24))

        // Styling runs only when attributes are supplied; with null attrs every view keeps the
        // sizes from the layout file.
        attrs?.let {
            // Any exception in this block is caught and ignored, so construction still completes;
            // views already styled before the exception keep their new values.
            try {
                // defStyleAttr and defStyleRes are both 0 here, so no theme default style is
                // looked up and only values from the XML element or its style are read.
                val typedArray = context.obtainStyledAttributes(
                    it, R.styleable.FullMargeView, 0, 0
                )
                // getDimension returns pixels already converted from the XML unit; when the
                // attribute is absent, the ssp or sdp library dimension is the fallback.
                val timeTextSize: Float = typedArray.getDimension(
                    R.styleable.FullMargeView_timeFont,
                    context.resources.getDimension(dimen._10ssp)
                )
                val temperatureTextSize = typedArray.getDimension(
                    R.styleable.FullMargeView_temperatureFont,
                    context.resources.getDimension(dimen._11ssp)
                )
                // roundToInt gives the Int that layout params need, e.g. 39.6px becomes 40.
                val imageHeightWidth = typedArray.getDimension(
                    R.styleable.FullMargeView_imageSize,
                    context.resources.getDimension(com.intuit.sdp.R.dimen._20sdp)
                ).roundToInt()
                // Used as a float pixel radius on each slot's background.
                val imageBackRadious = typedArray.getDimension(
                    R.styleable.FullMargeView_backRadius,
                    context.resources.getDimension(com.intuit.sdp.R.dimen._7sdp)
                )

                for (index in timeViews.indices) {
                    // COMPLEX_UNIT_PX is needed because the size is already in pixels; the default
                    // sp unit would scale it a second time.
                    timeViews[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize)
                    temperatureViews[index].setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        temperatureTextSize
                    )
                    // The existing params are changed in place, so width and height always match;
                    // this runs in the constructor, before the view has been measured.
                    iconViews[index].layoutParams.height = imageHeightWidth
                    iconViews[index].layoutParams.width = imageHeightWidth
                    // Only a GradientDrawable background gets the radius; any other type, or null,
                    // is left unchanged.
                    val background = slotViews[index].background
                    if (background is GradientDrawable) {
                        (background).cornerRadius = imageBackRadious
                    }
                }
                typedArray.recycle()
            } catch (e: Exception) {
            }
        }
    }
}
