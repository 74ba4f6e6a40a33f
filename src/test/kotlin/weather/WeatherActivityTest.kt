package weather

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.keywords.AppPrefs
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.keywords.PopupSettingsStore
import app.notch.NotchLayoutHolder
import com.google.gson.JsonParser
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.WeatherActivity
import adapters.CityAdapter
import config.WeatherConfig
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.LocalApiServer
import kotlin.math.roundToLong

@RunWith(RobolectricTestRunner::class)
class WeatherActivityTest {

    @Before
    fun freshState() {
        // The view model and the prefs handle are kept in statics, which outlive one test's app.
        NotchLayoutHolder.sharedWeatherViewModel = null
        PopupSettingsStore.permissionPrefs = null
        WeatherViewModel.defaultLocation = location.GeoPoint(
            "London, England, United Kingdom", "London, Greater London, England, United Kingdom",
            51.4893335, -0.1440551, false
        )
    }

    /** Runs the main looper until [done] holds, while the IO work of the screen finishes. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 20_000_000_000L
        while (!done() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.yield()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The current temperature (°C) the local server gives for a point. */
    private fun serverCelsius(lat: Double, lon: Double): Double {
        val url = WeatherConfig.apiBaseUrl.toHttpUrl().newBuilder().addPathSegments("v1/forecast")
            .addQueryParameter("latitude", lat.toString()).addQueryParameter("longitude", lon.toString()).build()
        val body = JsonParser.parseString(LocalApiServer.answer(url).second).asJsonObject
        return body.getAsJsonObject("current").get("temperature_2m").asDouble
    }

    /** The current temperature the local server gives for a point, as the screen writes it. */
    private fun serverTemperature(lat: Double, lon: Double): String = Math.round(serverCelsius(lat, lon)).toString() + "°"

    /** The device's last known location (what the fused client hands on). */
    private fun lastKnownFix(lat: Double, lon: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; time = System.currentTimeMillis()
        })
    }

    @Test
    fun withAutoDetectTheForecastLoadsAtTheLocationFixAndReloadsAtANewFix() {
        val app = RuntimeEnvironment.getApplication()
        AppPrefs.setWeatherAutoDetect(app, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        lastKnownFix(48.8589, 2.3469)
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.nameText)
        val temperature = activity.findViewById<TextView>(R.id.temperatureText)
        val paris = serverTemperature(48.8589, 2.3469)
        idleUntil { name.text.toString() == "Paris" && temperature.text.toString() == paris }
        assertEquals("Paris", name.text.toString())
        assertEquals(paris, temperature.text.toString())

        // Current location off and, past the screen's two-second guard (wall clock), on again with a
        // fix in Tokyo.
        val currentLocation = activity.findViewById<View>(R.id.currentLocation)
        Thread.sleep(2100)
        currentLocation.performClick()
        Thread.sleep(2100)
        lastKnownFix(35.6769, 139.7639)
        currentLocation.performClick()
        val tokyo = serverTemperature(35.6769, 139.7639)
        idleUntil { name.text.toString() == "Tokyo" && temperature.text.toString() == tokyo }
        assertEquals("Tokyo", name.text.toString())
        assertEquals(tokyo, temperature.text.toString())
    }

    @Test
    fun aNewUsersFirstTapOnCurrentLocationLoadsTheForecastAtTheFix() {
        // Auto-detect is off for a new user, so the switch starts off and the saved place shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        lastKnownFix(35.6769, 139.7639)
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.nameText)
        idleUntil { name.text.toString() == "London" }
        Thread.sleep(2100)
        activity.findViewById<View>(R.id.currentLocation).performClick()
        idleUntil { name.text.toString() == "Tokyo" }
        assertEquals("Tokyo", name.text.toString())
    }

    @Test
    fun beforeAnyUpdateTheScreenShowsTheHourlyForecastLabel() {
        NotchLayoutHolder.lastWeatherUpdate = 0L
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.hourly_forecast), activity.findViewById<TextView>(R.id.txtActLocationName).text.toString())
    }

    @Test
    fun theUnitSwitchRecomputesTheShownTemperatureAtOnce() {
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        val temperature = activity.findViewById<TextView>(R.id.temperatureText)
        val celsius = serverCelsius(51.4893335, -0.1440551)
        idleUntil { temperature.text.toString() == Math.round(celsius).toString() + "°" }

        activity.findViewById<View>(R.id.changeTemperatureFormat).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Math.round(celsius * 9 / 5 + 32).toString() + "°", temperature.text.toString())
        activity.findViewById<View>(R.id.changeTemperatureFormat).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Math.round(celsius).toString() + "°", temperature.text.toString())
    }

    @Test
    fun opensWithTheForecastOfTheSavedPlace() {
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        val temperature = activity.findViewById<TextView>(R.id.temperatureText)
        val expected = serverTemperature(51.4893335, -0.1440551)
        idleUntil { temperature.text.toString() == expected }

        assertEquals(expected, temperature.text.toString())
        assertEquals("London", activity.findViewById<TextView>(R.id.nameText).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.descriptionText).text.isNotBlank())
    }

    @Test
    fun searchedCityIsListedAndPickingItReloadsTheForecast() {
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.searchCity).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = com.bumptech.glide.d_2.a_3!!
        assertTrue(sheet.isShowing)
        val field = sheet.findViewById<EditText>(R.id.searchLocation)
        val list = sheet.findViewById<RecyclerView>(R.id.searchLocations)
        val adapter = list.adapter as CityAdapter
        val noData = sheet.findViewById<TextView>(R.id.noDataFound)

        // A name nothing starts with: the sheet's own empty state.
        field.setText("Zzyzx")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { noData.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, noData.visibility)
        assertEquals(0, adapter.itemCount)

        field.setText("Par")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { adapter.itemCount > 0 }
        assertEquals(listOf("Paris"), adapter.currentList.map { it.location.substringBefore(",") })
        assertEquals(View.GONE, noData.visibility)

        // Pick the row and press done: the forecast is loaded for that city.
        val paris = adapter.currentList[0]
        val row = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(row, 0)
        row.itemView.performClick()
        sheet.findViewById<View>(R.id.done).performClick()
        val temperature = activity.findViewById<TextView>(R.id.temperatureText)
        val expected = serverTemperature(paris.latitude, paris.longitude)
        val name = activity.findViewById<TextView>(R.id.nameText)
        idleUntil { name.text.toString() == "Paris" && temperature.text.toString() == expected }

        assertEquals("Paris", name.text.toString())
        assertEquals(expected, temperature.text.toString())
    }

    @Test
    fun serverDownShowsTheErrorViewNotThePlaceholder() {
        // The view model as the screen builds it, but with services whose host can't be reached.
        val down = weather.ui.ApiClient.retrofit("http://weather-down.invalid/")
        NotchLayoutHolder.sharedWeatherViewModel = WeatherViewModel(
            h.ChannelCallback(down.create(com.zentenix.notchscreenview.weatherpkgs.apiService.WeatherApiService::class.java)),
            we.ClickActionListener(down.create(com.zentenix.notchscreenview.weatherpkgs.apiService.LocationApiService::class.java), 7)
        )
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        val vm = activity.weatherViewModel
        idleUntil { vm.refreshStateLive.value == com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.RefreshState.SHOW }

        assertEquals(com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.RefreshState.SHOW, vm.refreshStateLive.value)
        assertEquals(null, vm.refreshJob)
        assertEquals(false, vm.manualLocation)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loadingView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.refreshProgress).visibility)
    }
}
