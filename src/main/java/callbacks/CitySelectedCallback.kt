package callbacks

import com.zentenix.notchscreenview.Models.CityLocation
import com.zentenix.notchscreenview.weatherpkgs.dialog.SearchCityDialog

/** Row tap in the city search list (kind 10): hands the place to the dialog's listener. */
class CitySelectedCallback(private val dialog: SearchCityDialog, private val kind: Int) : (CityLocation) -> Unit {
    override fun invoke(city: CityLocation) {
        dialog.cityListener.onCitySelected(city)
    }
}
