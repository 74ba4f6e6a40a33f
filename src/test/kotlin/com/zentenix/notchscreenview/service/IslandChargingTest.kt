package com.zentenix.notchscreenview.service

import android.content.Intent
import android.os.BatteryManager
import android.view.View
import app.keywords.AppPrefs
import app.notch.NotchViewHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.until
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IslandChargingTest {

    private val application = RuntimeEnvironment.getApplication()

    /**
     * Each test starts with the panels down and the settings store opened on this test's
     * application. The welcome greeting was seen already, so
     * the island is idle when the charger goes in.
     */
    @Before
    fun idleIsland() {
        IslandTestState.islandOn()
    }

    private fun plugInAt(level: Int) {
        application.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))
        application.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun pluggingInShowsTheChargingPanelWithTheLevel() {
        connect()
        plugInAt(57)
        until { NotchViewHolder.chargingPercentageText?.text?.toString() == "57%" && NotchViewHolder.chargingLayout?.visibility == View.VISIBLE }
        assertEquals("57%", NotchViewHolder.chargingPercentageText!!.text.toString())
        assertEquals(View.VISIBLE, NotchViewHolder.chargingLayout!!.visibility)
        assertEquals(application.getString(com.zentenix.notchscreenview.R.string.charging), NotchViewHolder.chargingText!!.text.toString())
    }

    @Test
    fun noChargingPanelWhileTheChargingAlertIsSwitchedOff() {
        AppPrefs.putBoolean(application, "key_charging_connect_popup", false)
        connect()
        plugInAt(57)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(View.GONE, NotchViewHolder.chargingVisibility)
    }
}
