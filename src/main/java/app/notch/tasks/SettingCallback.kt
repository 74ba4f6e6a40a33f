package app.notch.tasks

import android.content.Context
import com.zentenix.notchscreenview.R

/**
 * Turns a weather-screen setting value into the label shown beside its button; the observers in
 * WeatherCallback call it with the new value. 11: temperature format (0 Celsius, else Fahrenheit),
 * needs no context; 12: time format (1 is 24 h, else 12 h); 13: small-notch appearance (1 animated
 * background, else plain). p2 is the Context for the resource labels.
 */
class SettingCallback(private val kind: Int) : (Int, Any?) -> CharSequence {

    override fun invoke(p1: Int, p2: Any?): CharSequence = when (kind) {
        11 -> if (p1 == 0) "°C" else "°F"
        12 -> (p2 as Context).getString(
            if (p1 == 1) R.string.finw_weather_time_24 else R.string.finw_weather_time_12
        )
        else -> (p2 as Context).getString(
            if (p1 == 1) R.string.finw_weather_appearance_animated else R.string.finw_weather_appearance_plain
        )
    }
}
