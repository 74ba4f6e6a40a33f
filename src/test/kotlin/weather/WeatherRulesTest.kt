package weather

import android.os.Looper
import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationApiService
import com.zentenix.notchscreenview.weatherpkgs.apiService.WeatherApiService
import com.zentenix.notchscreenview.weatherpkgs.weatherEngine.WeatherEngine.IconGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import weather.ui.ApiClient
import weather2.WeatherDetail
import weather2.WeatherIconMapper
import weather2.WeatherInput

@RunWith(RobolectricTestRunner::class)
class WeatherRulesTest {

    private fun info(code: Int, isDay: Boolean = true, gusts: Double = 5.0, rain: Double = 0.0): WeatherDetail =
        WeatherIconMapper.buildWeatherInfo(WeatherInput(code, "99", isDay, gusts, rain, 10.0, "98", "97"))

    @Test
    fun rainIsLightBelowTwoAndAHalfMillimetresAndDrawnForDayOrNight() {
        assertEquals(IconGroup.LIGHT_RAIN, info(63, rain = 2.4).iconGroup)
        assertEquals("Rain", info(63, rain = 2.5).weatherType)
        assertEquals(IconGroup.HEAVY_RAIN, info(65, rain = 6.0).iconGroup)
        assertEquals("WeatherPredicationBigLayoutLottieFiles/Big Light Rain Night.json", info(61, isDay = false, rain = 0.8).backgrounds[0])
        assertEquals(IconGroup.CLEAR_NIGHT, info(0, isDay = false).iconGroup)
    }

    @Test
    fun strongGustsTurnOnlyDrySkiesWindy() {
        assertEquals("Windy", info(2, gusts = 30.0).weatherType)
        assertEquals(IconGroup.MOSTLY_CLOUDY, info(2, gusts = 29.9).iconGroup)
        assertEquals(IconGroup.LIGHT_RAIN, info(61, gusts = 45.0, rain = 0.8).iconGroup)
        // A code the mapper does not know is shown as clear sky.
        assertEquals(IconGroup.CLEAR, info(42).iconGroup)
    }

    @Test
    fun fahrenheitIsShownWhenChosen() {
        val service = ApiClient.retrofit()
        val vm = WeatherViewModel(
            h.ChannelCallback(service.create(WeatherApiService::class.java)),
            we.ClickActionListener(service.create(LocationApiService::class.java), 7)
        )
        val shown = ArrayList<WeatherDataModelVersionUI>()
        vm.weatherDisplay.observeForever { shown.add(it as WeatherDataModelVersionUI) }
        vm.temperatureFormatData.value = 1
        vm.weatherLiveData.value = WeatherDataModelVersionSave("Oslo", -3.6, info(3), listOf("2026-01-05T13:00"), listOf(21.5), emptyList())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("26°", shown.last().temperature)
        assertEquals(listOf("71°"), shown.last().hoursTemperature)
        vm.temperatureFormatData.value = 0
        vm.weatherLiveData.value = vm.weatherLiveData.value
        assertEquals("-4°", shown.last().temperature)
    }
}
