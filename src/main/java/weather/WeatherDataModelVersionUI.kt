/*
 * Display form of weather state, with temperatures held as Strings, an Int icon and background,
 * and two String background fields.
 */
package weather

data class WeatherDataModelVersionUI(
    val location: String,
    val temperature: String,
    val weatherIcon: Int,
    val weatherType: String,
    val bigBackGround: String,
    val smallBackground: String,
    val background: Int,
    val hoursTime: List<String>,
    val hoursTemperature: List<String>,
    val hoursIcon: List<Int>
)
