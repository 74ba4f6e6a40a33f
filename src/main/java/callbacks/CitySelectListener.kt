package callbacks

import com.zentenix.notchscreenview.Models.CityLocation

/** Receives the place picked in the city search dialog. */
fun interface CitySelectListener {
    fun onCitySelected(city: CityLocation)
}
