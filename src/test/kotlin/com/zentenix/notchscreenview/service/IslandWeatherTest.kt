package com.zentenix.notchscreenview.service

import android.location.LocationManager
import android.view.View
import android.widget.TextView
import app.keywords.AppPrefs
import app.notch.NotchViewHolder
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.WeatherActivity
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Weather in the island, switched on on the weather screen, shows on the running island. */
@RunWith(RobolectricTestRunner::class)
class IslandWeatherTest {

    @Test
    fun switchingWeatherInTheIslandOnShowsThePlaceAndTemperatureOfTheScreen() {
        val application = RuntimeEnvironment.getApplication()
        IslandTestState.islandOn()
        connect()
        shadowOf(application.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.nameText)
        val temperature = activity.findViewById<TextView>(R.id.temperatureText)
        until { activity.weatherData.hoursTime.isNotEmpty() }
        activity.findViewById<View>(R.id.imgSwitchWeather).performClick()
        until {
            NotchViewHolder.bigWeatherVisibility == View.VISIBLE &&
                NotchViewHolder.bigWeatherTempText?.text.toString() == temperature.text.toString()
        }

        assertEquals(true, AppPrefs.isWeatherInNotch(application))
        assertEquals(View.VISIBLE, NotchViewHolder.bigWeatherVisibility)
        assertEquals(name.text.toString(), NotchViewHolder.bigWeatherLocationText!!.text.toString())
        assertEquals(temperature.text.toString(), NotchViewHolder.bigWeatherTempText!!.text.toString())
        // a loaded forecast shows no retry button
        assertEquals(View.GONE, NotchViewHolder.bigWeatherInnerErrorView!!.visibility)
    }

    /** The weather screen with weather on the island switched on, once the island's panel shows it. */
    private fun weatherOn(): WeatherActivity {
        IslandTestState.islandOn()
        connect()
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        until { activity.weatherData.hoursTime.isNotEmpty() }
        activity.findViewById<View>(R.id.imgSwitchWeather).performClick()
        until { NotchViewHolder.bigWeatherVisibility == View.VISIBLE }
        return activity
    }

    @Test
    fun weatherOffHidesThePanelAndStaysOffAfterARestart() {
        weatherOn().findViewById<View>(R.id.imgSwitchWeather).performClick()
        until { NotchViewHolder.bigWeatherVisibility != View.VISIBLE }
        assertEquals(View.GONE, NotchViewHolder.bigWeatherVisibility)
        assertFalse(AppPrefs.isWeatherInNotch(RuntimeEnvironment.getApplication()))
        val reopened = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        assertFalse(reopened.findViewById<SwitchView>(R.id.imgSwitchWeather).checked)
    }

    @Test
    fun thePanelsCloseButtonHidesIt() {
        weatherOn()
        NotchViewHolder.bigWeatherCloseButton!!.performClick()
        until { NotchViewHolder.bigWeatherVisibility != View.VISIBLE }
        assertEquals(View.GONE, NotchViewHolder.bigWeatherVisibility)
    }

    @Test
    fun switchedOnAgainAfterTheIslandRestartedThePanelShowsThePlace() {
        weatherOn().findViewById<View>(R.id.imgSwitchWeather).performClick()
        until { NotchViewHolder.bigWeatherVisibility != View.VISIBLE }
        MyAccesibilityService.instance!!.onDestroy()
        connect()
        val screen = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        until { screen.weatherData.hoursTime.isNotEmpty() }
        screen.findViewById<View>(R.id.imgSwitchWeather).performClick()
        val name = screen.findViewById<TextView>(R.id.nameText).text.toString()
        // the rebuilt panel's place, once it is in the new island's window
        val place = { NotchViewHolder.bigWeatherLocationText?.takeIf { it.isAttachedToWindow }?.text.toString() }
        until { place() == name }
        assertEquals(name, place())
        assertEquals(screen.findViewById<TextView>(R.id.temperatureText).text.toString(), NotchViewHolder.bigWeatherTempText!!.text.toString())
    }

    @Test
    fun cancelOnTheLocationDialogLeavesTheSwitchOff() {
        IslandTestState.islandOn()
        val location = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.imgSwitchWeather).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertFalse(AppPrefs.isWeatherInNotch(RuntimeEnvironment.getApplication()))
        assertFalse(activity.findViewById<SwitchView>(R.id.imgSwitchWeather).checked)
    }
}
