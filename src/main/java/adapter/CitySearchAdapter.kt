package adapter

import adapters.CityAdapter
import com.zentenix.notchscreenview.Models.CityLocation

/**
 * City results of the weather screen's manual-location sheet: the city rows of [CityAdapter]
 * (name, address, a tick on the picked one). [isFahrenheit] is the unit the sheet was opened with.
 */
class CitySearchAdapter(val isFahrenheit: Boolean, onSelect: (CityLocation) -> Unit) : CityAdapter(onSelect)
