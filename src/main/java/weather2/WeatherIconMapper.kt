/*
 * Turns one weather reading into what a display needs: a static icon, an icon group, a pair of
 * Lottie asset paths, a background drawable and a text label. buildWeatherInfo first picks an
 * IconGroup from the numeric weather code, the day flag and precipitation. It may then replace
 * that group with WINDY on strong gusts, or with MORNING or EVENING when the device's current hour
 * is the sunrise or sunset hour. The final group selects a LottieAnimation, and three read-only
 * lookup tables, built once with the object, turn the group and the animation into resources.
 */
package weather2

import android.icu.util.Calendar
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.weatherpkgs.weatherEngine.WeatherEngine.IconGroup
import com.zentenix.notchscreenview.weatherpkgs.weatherEngine.WeatherEngine.LottieAnimation
import utils.WindowUtils

object WeatherIconMapper {
    val calendar = Calendar.getInstance()

    /**
     * Static icon for every IconGroup; the exhaustive label switch in buildWeatherInfo shows the
     * enum has exactly these 26 values. MORNING and EVENING share one drawable, so only the label
     * tells them apart.
     */
    val iconByGroup = mapOf(
        IconGroup.CLEAR to R.drawable.weather_clear,
        IconGroup.MORNING to R.drawable.weather_sunrise_sunset,
        IconGroup.EVENING to R.drawable.weather_sunrise_sunset,
        IconGroup.CLEAR_NIGHT to R.drawable.weather_clear_night,
        IconGroup.PARTLY_CLOUDY to R.drawable.weather_mostly_clear,
        IconGroup.PARTLY_CLOUDY_NIGHT to R.drawable.weather_mostly_clear_night,
        IconGroup.MOSTLY_CLOUDY to R.drawable.weather_mostly_cloudy,
        IconGroup.MOSTLY_CLOUDY_NIGHT to R.drawable.weather_mostly_cloudy_night,
        IconGroup.CLOUDY to R.drawable.weather_cloudy,
        IconGroup.WINDY to R.drawable.weather_windy,
        IconGroup.RAIN to R.drawable.weather_wind_and_rain,
        IconGroup.LIGHT_RAIN to R.drawable.weather_light_rain,
        IconGroup.SCATTERED_SHOWERS to R.drawable.weather_scattered_showers,
        IconGroup.HEAVY_RAIN to R.drawable.weather_heavy_rain_showers,
        IconGroup.LIGHT_SNOW to R.drawable.weather_light_snow_showers,
        IconGroup.MODERATE_SNOW to R.drawable.weather_chance_of_snow_showers,
        IconGroup.SNOW_SHOWERS to R.drawable.weather_scattered_snow_showers,
        IconGroup.HEAVY_SNOW to R.drawable.weather_heavy_snow_showers,
        IconGroup.BLOWING_SNOW to R.drawable.weather_blowing_snow,
        IconGroup.RAIN_AND_SNOW to R.drawable.weather_rain_and_snow,
        IconGroup.THUNDERSTORM to R.drawable.weather_thunderstorms,
        IconGroup.SCATTERED_THUNDERSTORMS to R.drawable.weather_scattered_thunderstorms,
        IconGroup.HAIL to R.drawable.weather_hail,
        IconGroup.HAIL_SHOWERS to R.drawable.weather_hail_showers,
        IconGroup.FOG to R.drawable.weather_fog,
        IconGroup.DEPOSITING_RIME_FOG to R.drawable.weather_depositing_rime_fog
    )

    /**
     * Going by the paths, index 0 of each list is the asset for the big layout and index 1 the one
     * for the small layout. The two keys are the same 22 as in backgroundByAnimation.
     */
    val lottieFilesByAnimation = mapOf(
        LottieAnimation.CLEAR_NIGHT to listOf("WeatherPredicationBigLayoutLottieFiles/Big Clear Night.json", "WeatherPredicationSmallLayoutLottieFiles/Small Clear Night.json"),
        LottieAnimation.CLOUDY_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Cloudy day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Cloudy Day.json"),
        LottieAnimation.FOG_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Fog Day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Fog Day.json"),
        LottieAnimation.LIGHT_RAIN_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Light Rain Day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Light Rain Day.json"),
        LottieAnimation.LIGHT_RAIN_NIGHT to listOf("WeatherPredicationBigLayoutLottieFiles/Big Light Rain Night.json", "WeatherPredicationSmallLayoutLottieFiles/Small Light Rain Night.json"),
        LottieAnimation.HEAVY_RAIN_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Heavy Rain Day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Heavy Rain Day.json"),
        LottieAnimation.HEAVY_RAIN_NIGHT to listOf("WeatherPredicationBigLayoutLottieFiles/Big Heavy Rain Night.json", "WeatherPredicationSmallLayoutLottieFiles/Small Heavy Rain Night.json"),
        LottieAnimation.CLEAR_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Clear Day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Clear Day.json"),
        LottieAnimation.MOSTLY_CLEAR_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Mostly Clear Day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Mostly Clear Day.json"),
        LottieAnimation.MOSTLY_CLEAR_NIGHT to listOf("WeatherPredicationBigLayoutLottieFiles/Big Mostly Clear Night.json", "WeatherPredicationSmallLayoutLottieFiles/Small Mostly Clear Night.json"),
        LottieAnimation.MOSTLY_CLOUD_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Mostly Cloud Day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Mostly Cloud Day.json"),
        LottieAnimation.MOSTLY_CLOUD_NIGHT to listOf("WeatherPredicationBigLayoutLottieFiles/Big Mostly Cloud Night.json", "WeatherPredicationSmallLayoutLottieFiles/Small Mostly Cloud Night.json"),
        LottieAnimation.RAIN_SNOW to listOf("WeatherPredicationBigLayoutLottieFiles/Big Rain Snow.json", "WeatherPredicationSmallLayoutLottieFiles/Small Rain Snow.json"),
        LottieAnimation.SNOW_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Snow Day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Snow Day.json"),
        LottieAnimation.SNOW_NIGHT to listOf("WeatherPredicationBigLayoutLottieFiles/Big Snow Night.json", "WeatherPredicationSmallLayoutLottieFiles/Small Snow Night.json"),
        LottieAnimation.THUNDERSTORM_RAIN_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Thunderstorm Rain Day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Thunderstorm Rain Day.json"),
        LottieAnimation.THUNDERSTORM_RAIN_NIGHT to listOf("WeatherPredicationBigLayoutLottieFiles/Big Thunderstorm Rain Night.json", "WeatherPredicationSmallLayoutLottieFiles/Small Thunderstorm Rain Night.json"),
        LottieAnimation.WINDY_DAY to listOf("WeatherPredicationBigLayoutLottieFiles/Big Windy Day.json", "WeatherPredicationSmallLayoutLottieFiles/Small Windy Day.json"),
        LottieAnimation.WINDY_NIGHT to listOf("WeatherPredicationBigLayoutLottieFiles/Big Windy Night.json", "WeatherPredicationSmallLayoutLottieFiles/Small Windy Night.json"),
        LottieAnimation.CLOUDY_NIGHT to listOf("WeatherPredicationBigLayoutLottieFiles/Big Cloudy Night.json", "WeatherPredicationSmallLayoutLottieFiles/Small Cloudy Night.json"),
        LottieAnimation.CLEAR_MORNING to listOf(R.drawable.weather_morning_background.toString(), R.drawable.weather_morning_background.toString()),
        LottieAnimation.CLEAR_EVENING to listOf(R.drawable.weather_evening_background.toString(), R.drawable.weather_evening_background.toString())
    )

    /**
     * Background drawable per animation. CLEAR_MORNING and CLEAR_EVENING point to the same
     * drawables whose IDs appear as strings in lottieFilesByAnimation.
     */
    val backgroundByAnimation = mapOf(
        LottieAnimation.CLEAR_DAY to R.drawable.weather_lottie_drawable_clear_day,
        LottieAnimation.CLEAR_NIGHT to R.drawable.weather_lottie_drawable_clear_night,
        LottieAnimation.CLOUDY_DAY to R.drawable.weather_lottie_drawable_cloudy_day,
        LottieAnimation.CLOUDY_NIGHT to R.drawable.weather_lottie_drawable_cloudy_night,
        LottieAnimation.LIGHT_RAIN_DAY to R.drawable.weather_lottie_drawable_light_rain_day,
        LottieAnimation.LIGHT_RAIN_NIGHT to R.drawable.weather_lottie_drawable_light_rain_night,
        LottieAnimation.HEAVY_RAIN_DAY to R.drawable.weather_lottie_drawable_heavy_rain_day,
        LottieAnimation.HEAVY_RAIN_NIGHT to R.drawable.weather_lottie_drawable_heavy_rain_night,
        LottieAnimation.MOSTLY_CLEAR_DAY to R.drawable.weather_lottie_drawable_mostly_clear_day,
        LottieAnimation.MOSTLY_CLEAR_NIGHT to R.drawable.weather_lottie_drawable_mostly_clear_night,
        LottieAnimation.MOSTLY_CLOUD_DAY to R.drawable.weather_lottie_drawable_mostly_cloudy_day,
        LottieAnimation.MOSTLY_CLOUD_NIGHT to R.drawable.weather_lottie_drawable_mostly_cloudy_night,
        LottieAnimation.SNOW_DAY to R.drawable.weather_lottie_drawable_snow_day,
        LottieAnimation.SNOW_NIGHT to R.drawable.weather_lottie_drawable_snow_night,
        LottieAnimation.THUNDERSTORM_RAIN_DAY to R.drawable.weather_lottie_drawable_thunderstorm_rain_day,
        LottieAnimation.THUNDERSTORM_RAIN_NIGHT to R.drawable.weather_lottie_drawable_thunderstorm_rain_night,
        LottieAnimation.WINDY_DAY to R.drawable.weather_lottie_drawable_windy_day,
        LottieAnimation.WINDY_NIGHT to R.drawable.weather_lottie_drawable_windy_night,
        LottieAnimation.FOG_DAY to R.drawable.weather_lottie_drawable_fog_day,
        LottieAnimation.RAIN_SNOW to R.drawable.weather_lottie_drawable_rain_snow,
        LottieAnimation.CLEAR_MORNING to R.drawable.weather_morning_background,
        LottieAnimation.CLEAR_EVENING to R.drawable.weather_evening_background
    )

    /**
     * Works through four steps in a fixed order: weather code to group, gust override, sunrise or
     * sunset override, then group to animation. Each later step reads the group the earlier one
     * left, so reordering changes results. For example, a windy clear hour at sunrise becomes
     * WINDY, and the sunrise check then no longer applies because it only looks at CLEAR and
     * CLEAR_NIGHT.
     */
    fun buildWeatherInfo(input: WeatherInput): WeatherDetail {
        val weatherCode = input.weatherCode
        val hours = input.timeString
        val isDay = input.isDay
        // Gusts, not sustained wind, drive the WINDY override below.
        val windSpeed = input.windGusts
        val precipitation = input.precipitation
        // These hold hour strings, not booleans. They are compared with string equality against
        // the formatted current hour, so they must use the same two-digit form.
        val isHourOfSunrise = input.sunriseTimes
        val isHourOfSunset = input.sunsetTimes

        // Only codes 0 to 2 split into day and night groups here. Other night variants are picked
        // later from isDay when the animation is chosen.
        var iconGroup = when (weatherCode) {
            0 -> if (isDay) IconGroup.CLEAR else IconGroup.CLEAR_NIGHT
            1 -> if (isDay) IconGroup.PARTLY_CLOUDY else IconGroup.PARTLY_CLOUDY_NIGHT
            2 -> if (isDay) IconGroup.MOSTLY_CLOUDY else IconGroup.MOSTLY_CLOUDY_NIGHT
            3 -> IconGroup.CLOUDY
            45 -> IconGroup.FOG
            48 -> IconGroup.DEPOSITING_RIME_FOG
            51, 53, 55, 56, 57 -> IconGroup.LIGHT_RAIN
            // A precipitation value decides the strength. Code 63 with 1.2 gives LIGHT_RAIN, and
            // with 3.0 gives RAIN. A value of exactly 2.5 counts as RAIN.
            61, 63, 66, 67 -> if (precipitation < 2.5) IconGroup.LIGHT_RAIN else IconGroup.RAIN
            65 -> IconGroup.HEAVY_RAIN
            68 -> IconGroup.RAIN_AND_SNOW
            71, 77 -> IconGroup.LIGHT_SNOW
            73 -> IconGroup.MODERATE_SNOW
            75 -> IconGroup.HEAVY_SNOW
            // Same 2.5 threshold, but the low side becomes SCATTERED_SHOWERS, not LIGHT_RAIN.
            80 -> if (precipitation < 2.5) IconGroup.SCATTERED_SHOWERS else IconGroup.RAIN
            81 -> IconGroup.RAIN
            82 -> IconGroup.HEAVY_RAIN
            85 -> IconGroup.SNOW_SHOWERS
            86 -> IconGroup.HEAVY_SNOW
            95 -> IconGroup.THUNDERSTORM
            // Any code not listed falls to CLEAR even when isDay is false, so an unknown night
            // code still shows the day group.
            96, 99 -> IconGroup.HAIL
            else -> IconGroup.CLEAR
        }

        // The threshold is inclusive and only applies to sky and fog groups; rain, snow, storm and
        // hail keep their group. Code 2 at night with gusts of 35.0 becomes WINDY, and the
        // animation switch then picks WINDY_NIGHT.
        if (windSpeed >= 30.0 && iconGroup in listOf(
                IconGroup.CLEAR, IconGroup.PARTLY_CLOUDY, IconGroup.MOSTLY_CLOUDY,
                IconGroup.CLEAR_NIGHT, IconGroup.PARTLY_CLOUDY_NIGHT, IconGroup.MOSTLY_CLOUDY_NIGHT,
                IconGroup.CLOUDY, IconGroup.FOG, IconGroup.DEPOSITING_RIME_FOG
            )) {
            iconGroup = IconGroup.WINDY
        }
        // sunrise and sunset icon

        if (iconGroup == IconGroup.CLEAR || iconGroup == IconGroup.CLEAR_NIGHT) {
            // A fresh Calendar is read on each call, so the result depends on the hour at call
            // time (24-hour, device default time zone), not on the reading's own time.
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // Hours 10 to 23 are already two digits. Hours 0 to 9 go through
            // WindowUtils.prefixNumber with "0" so they can match the zero-padded input strings.
            val formattedHour = if (hour > 9) hour.toString() else WindowUtils.prefixNumber(hour, "0")
            // Both the sunrise hour and the reading's timeString must equal the current hour. With
            // current hour "06", sunriseTimes "06" and timeString "06" the group becomes MORNING;
            // with timeString "07" it stays CLEAR.
            if (formattedHour == isHourOfSunrise) {
                if (hours == formattedHour) iconGroup = IconGroup.MORNING
            } else if (formattedHour == isHourOfSunset) {
                if (hours == formattedHour) iconGroup = IconGroup.EVENING
            }
        }

        // This is an expression over the enum without else, so adding an IconGroup value fails to
        // compile until it is handled here. Every animation it can return has a key in both lookup
        // maps.
        val lottieAnimation = when (iconGroup) {
            IconGroup.MORNING -> LottieAnimation.CLEAR_MORNING
            IconGroup.EVENING -> LottieAnimation.CLEAR_EVENING
            IconGroup.CLEAR -> LottieAnimation.CLEAR_DAY
            IconGroup.CLEAR_NIGHT -> LottieAnimation.CLEAR_NIGHT
            // PARTLY_CLOUDY shares its animation name with the MOSTLY_CLEAR variants, not with the
            // MOSTLY_CLOUD ones.
            IconGroup.PARTLY_CLOUDY -> LottieAnimation.MOSTLY_CLEAR_DAY
            IconGroup.PARTLY_CLOUDY_NIGHT -> LottieAnimation.MOSTLY_CLEAR_NIGHT
            IconGroup.MOSTLY_CLOUDY -> LottieAnimation.MOSTLY_CLOUD_DAY
            IconGroup.MOSTLY_CLOUDY_NIGHT -> LottieAnimation.MOSTLY_CLOUD_NIGHT
            IconGroup.CLOUDY -> if (isDay) LottieAnimation.CLOUDY_DAY else LottieAnimation.CLOUDY_NIGHT
            IconGroup.WINDY -> if (isDay) LottieAnimation.WINDY_DAY else LottieAnimation.WINDY_NIGHT
            // RAIN shares the light-rain animation; only its icon and label differ from
            // LIGHT_RAIN.
            IconGroup.RAIN, IconGroup.LIGHT_RAIN, IconGroup.SCATTERED_SHOWERS -> if (isDay) LottieAnimation.LIGHT_RAIN_DAY else LottieAnimation.LIGHT_RAIN_NIGHT
            IconGroup.HEAVY_RAIN -> if (isDay) LottieAnimation.HEAVY_RAIN_DAY else LottieAnimation.HEAVY_RAIN_NIGHT
            IconGroup.LIGHT_SNOW, IconGroup.MODERATE_SNOW, IconGroup.SNOW_SHOWERS,
            IconGroup.HEAVY_SNOW, IconGroup.BLOWING_SNOW -> if (isDay) LottieAnimation.SNOW_DAY else LottieAnimation.SNOW_NIGHT

            // RAIN_AND_SNOW has a single animation, with no day or night split.
            IconGroup.RAIN_AND_SNOW -> LottieAnimation.RAIN_SNOW
            IconGroup.THUNDERSTORM, IconGroup.SCATTERED_THUNDERSTORMS,
            IconGroup.HAIL, IconGroup.HAIL_SHOWERS -> if (isDay) LottieAnimation.THUNDERSTORM_RAIN_DAY else LottieAnimation.THUNDERSTORM_RAIN_NIGHT

            // Fog uses FOG_DAY whether or not isDay is set.
            IconGroup.FOG, IconGroup.DEPOSITING_RIME_FOG -> LottieAnimation.FOG_DAY
        }

        // Arguments are positional: icon, group, Lottie paths, background, label. Because every
        // group and every animation chosen above has a map entry, the elvis fallbacks are only
        // reached if a map entry is removed.
        return WeatherDetail(
            iconByGroup[iconGroup] ?: R.drawable.weather_clear,
            iconGroup,
            lottieFilesByAnimation[lottieAnimation] ?: listOf(
                "WeatherPredicationBigLayoutLottieFiles/Big Clear Night.json",
                "WeatherPredicationSmallLayoutLottieFiles/Small Clear Night.json"
            ),
            backgroundByAnimation[lottieAnimation] ?: R.drawable.weather_morning_background,
            when (iconGroup) {
                IconGroup.CLEAR -> "Clear"
                IconGroup.MORNING -> "Clear Morning"
                IconGroup.EVENING -> "Clear Evening"
                IconGroup.CLEAR_NIGHT -> "Clear"
                IconGroup.PARTLY_CLOUDY -> "Partly Cloudy"
                IconGroup.PARTLY_CLOUDY_NIGHT -> "Partly Cloudy"
                IconGroup.MOSTLY_CLOUDY -> "Mostly Cloudy"
                IconGroup.MOSTLY_CLOUDY_NIGHT -> "Mostly Cloudy"
                IconGroup.CLOUDY -> "Cloudy"
                IconGroup.WINDY -> "Windy"
                IconGroup.RAIN -> "Rain"
                IconGroup.LIGHT_RAIN -> "Light Rain"
                IconGroup.SCATTERED_SHOWERS -> "Scattered Showers"
                IconGroup.HEAVY_RAIN -> "Heavy Rain"
                IconGroup.LIGHT_SNOW -> "Light Snow"
                IconGroup.MODERATE_SNOW -> "Moderate Snow"
                IconGroup.SNOW_SHOWERS -> "Snow Showers"
                IconGroup.HEAVY_SNOW -> "Heavy Snow"
                IconGroup.BLOWING_SNOW -> "Blowing Snow"
                IconGroup.RAIN_AND_SNOW -> "Rain and Snow"
                IconGroup.THUNDERSTORM -> "Thunderstorm"
                IconGroup.SCATTERED_THUNDERSTORMS -> "Scattered Thunderstorms"
                IconGroup.HAIL -> "Hail"
                IconGroup.HAIL_SHOWERS -> "Hail Showers"
                IconGroup.FOG -> "Fog"
                // DEPOSITING_RIME_FOG is shown to users as "Freezing Fog".
                IconGroup.DEPOSITING_RIME_FOG -> "Freezing Fog"
            }
        )
    }
}
