package com.zentenix.notchscreenview.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zentenix.notchscreenview.R

/** View binding over layout/weather_search_city_item.xml (one city row of the weather search). */
class WeatherSearchCityItemBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val address: TextView,
    @JvmField val cityLocation: LinearLayout,
    @JvmField val coordinates: TextView,
    @JvmField val displayName: TextView,
    @JvmField val divider: View,
    @JvmField val isSelected: ImageView
) {

    val root: LinearLayout
        get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): WeatherSearchCityItemBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WeatherSearchCityItemBinding {
            val root = inflater.inflate(R.layout.weather_search_city_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): WeatherSearchCityItemBinding = WeatherSearchCityItemBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.address),
            rootView.findViewById(R.id.cityLocation),
            rootView.findViewById(R.id.coordinates),
            rootView.findViewById(R.id.displayName),
            rootView.findViewById(R.id.divider),
            rootView.findViewById(R.id.isSelected)
        )
    }
}
