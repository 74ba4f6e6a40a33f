package com.zentenix.notchscreenview.service

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChargingServiceTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun store(service: Boolean, type: String) {
        app.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE).edit()
            .putBoolean("service", service).putString("type", type).commit()
        Robolectric.buildService(ChargingService::class.java).create()
    }

    private fun plugIn() {
        // plug-ins within 3 s of the last one (elapsedRealtime) are ignored
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun plugginInOpensThePickedWaveThemeScreen() {
        store(service = true, type = "newTheme")
        plugIn()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ShowWaveThemeActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("fromservice", false))
    }

    @Test
    fun nothingOpensWhileTheChargingScreenIsSwitchedOff() {
        store(service = false, type = "newTheme")
        plugIn()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun batteryChangeStoresTheLevel() {
        store(service = true, type = "")
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100))
        ShadowLooper.idleMainLooper()
        assertEquals("57", ChargingService.level)
        assertEquals(57, app.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE).getInt("last_battery_level", 0))
    }
}
