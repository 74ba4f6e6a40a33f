package weather2

import com.zentenix.notchscreenview.weatherpkgs.weatherEngine.WeatherEngine.IconGroup

/**
 * What WeatherIconMapper picks for one weather reading: the condition icon (background), its
 * group, the [big, small] Lottie files or drawable ids (backgrounds), the panel background
 * drawable (weatherIcon) and the label.
 */
data class WeatherDetail(
    val background: Int,
    val iconGroup: IconGroup,
    val backgrounds: List<String>,
    val weatherIcon: Int,
    val weatherType: String
)
