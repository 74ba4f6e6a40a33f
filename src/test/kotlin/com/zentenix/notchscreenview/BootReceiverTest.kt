package com.zentenix.notchscreenview

import android.content.Intent
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.ChargingService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bootRestartsChargingServiceAndTheIslandWhenItWasOn() {
        PreferenceStore.putBoolean(app, "isIslandEnabled", true)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(ChargingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(MyAccesibilityService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun bootLeavesTheIslandOffWhenItIsSwitchedOff() {
        PreferenceStore.putBoolean(app, "isIslandEnabled", false)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(ChargingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun otherBroadcastsStartNothing() {
        BootReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertNull(shadowOf(app).nextStartedService)
    }
}
