/*
 * Builds one vertical, centered forecast slot by inflating a layout with a time label, a weather
 * icon and a temperature label into itself. The constructor fills these three views from XML
 * attributes, and each attribute has its own default. The public setters change text, icon, size
 * and color later on the same child references, which are found once at construction.
 */
package com.zentenix.notchscreenview.weatherpkgs.customView

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zentenix.notchscreenview.R

class HourSlotView : LinearLayout {

    private val timeView: TextView
    private val iconView: ImageView
    private val temperatureView: TextView

    @SuppressLint("UseCompatLoadingForDrawables")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Passing this with true makes the inflated views children of the slot, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.weather_custom_view_hourly_weather, this, true)

        timeView = findViewById(R.id.txtTime)
        iconView = findViewById(R.id.imgWeather)
        temperatureView = findViewById(R.id.txtTemperature)

        background = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.weather_hourly_set_background)

        // Read attributes from XML
        attrs?.let {
            try {
                val attributes = context.obtainStyledAttributes(it, R.styleable.HourSlotView, 0, 0)

                // Defensive: safe fallback for missing attributes
                val time = attributes.getString(R.styleable.HourSlotView_hour) ?: "12Am"
                val temperature = attributes.getString(R.styleable.HourSlotView_temperature) ?: "30°"
                val iconResId = attributes.getResourceId(R.styleable.HourSlotView_icon, R.drawable.weather_clear)
                val textColorInt = attributes.getColor(R.styleable.HourSlotView_color, Color.WHITE)

                timeView.text = time
                temperatureView.text = temperature
                iconView.setImageResource(iconResId)

                // ✅ Set text color to match provided attr
                temperatureView.setTextColor(textColorInt)
                timeView.setTextColor(textColorInt)

                attributes.recycle()


            } catch (e: Exception) {
                // Any exception is logged and swallowed, so the slot is still built and keeps
                // whatever the layout or earlier steps had already set.
                Log.e("HourSlotView", "Error reading custom attributes", e)
            }
        }
    }
    /**
     * Looks up a dimen by name in the app's own package and returns it as whole pixels. A name
     * with no match gives id 0, and getDimensionPixelSize throws for that id.
     */
    private fun Resources.getDimenByName(name: String): Int {
        val id = getIdentifier(name, "dimen", context.packageName)
        return getDimensionPixelSize(id)
    }
    // Optional public setters for dynamic updates
    fun setTime(time: String) {
        timeView.text = time
    }

    fun setTemperature(tempe: String) {
        temperatureView.text = tempe
    }

    fun setIcon(resId: Int) {
        iconView.setImageResource(resId)
    }

    /**
     * Sizes are raw pixels, not sp, so no density or font scaling applies: 36f renders as 36 px on
     * every screen.
     */
    fun setTemperatureSize(pixelSize: Float) {
        temperatureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize)
    }

    fun setTimeSize(pixelSize: Float) {
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize)
    }

    fun setSlotTextColor(color: Int) {
        timeView.setTextColor(color)
        temperatureView.setTextColor(color)
    }
}
