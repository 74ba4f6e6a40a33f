package com.zentenix.notchscreenview.activity

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.ChargingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class WaveThemeCreateActivityTest {

    @Test
    fun applyStoresTheWaveThemeAndStartsTheChargingService() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(WaveThemeCreateActivity::class.java).setup().get()
        shadowOf(activity.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(activity.packageName, true)

        activity.binding!!.singleClickRadio.performClick()
        activity.binding!!.btnApply.performClick()

        val prefs = activity.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
        assertEquals("newTheme", prefs.getString("type", ""))
        assertEquals(true, prefs.getBoolean("service", false))
        assertEquals(0, PreferenceStore.getInt(activity, 1, "click"))
        assertEquals(ChargingService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
    }

    @Test
    fun applyWithoutOverlayPermissionAsksForItAndStoresNothing() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = Robolectric.buildActivity(WaveThemeCreateActivity::class.java).setup().get()
        activity.binding!!.btnApply.performClick()
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue(started.toString(), Settings.ACTION_MANAGE_OVERLAY_PERMISSION in started)
        assertEquals("", activity.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE).getString("type", ""))
        assertNull(shadowOf(activity).nextStartedService)
    }
}
