package com.zentenix.notchscreenview.weatherpkgs.weatherEngine

/**
 * Weather condition kinds: IconGroup picks the static icon and label, LottieAnimation the animation
 * files and background (see weather2.WeatherIconMapper).
 */
class WeatherEngine {

    enum class IconGroup {
        CLEAR,
        MORNING,
        EVENING,
        CLEAR_NIGHT,
        PARTLY_CLOUDY,
        PARTLY_CLOUDY_NIGHT,
        MOSTLY_CLOUDY,
        MOSTLY_CLOUDY_NIGHT,
        CLOUDY,
        WINDY,
        RAIN,
        LIGHT_RAIN,
        SCATTERED_SHOWERS,
        HEAVY_RAIN,
        LIGHT_SNOW,
        MODERATE_SNOW,
        SNOW_SHOWERS,
        HEAVY_SNOW,
        BLOWING_SNOW,
        RAIN_AND_SNOW,
        THUNDERSTORM,
        SCATTERED_THUNDERSTORMS,
        HAIL,
        HAIL_SHOWERS,
        FOG,
        DEPOSITING_RIME_FOG
    }

    enum class LottieAnimation {
        CLEAR_DAY,
        CLEAR_NIGHT,
        CLEAR_MORNING,
        CLEAR_EVENING,
        CLOUDY_DAY,
        CLOUDY_NIGHT,
        FOG_DAY,
        LIGHT_RAIN_DAY,
        LIGHT_RAIN_NIGHT,
        HEAVY_RAIN_DAY,
        HEAVY_RAIN_NIGHT,
        MOSTLY_CLEAR_DAY,
        MOSTLY_CLEAR_NIGHT,
        MOSTLY_CLOUD_DAY,
        MOSTLY_CLOUD_NIGHT,
        RAIN_SNOW,
        SNOW_DAY,
        SNOW_NIGHT,
        THUNDERSTORM_RAIN_DAY,
        THUNDERSTORM_RAIN_NIGHT,
        WINDY_DAY,
        WINDY_NIGHT
    }
}
