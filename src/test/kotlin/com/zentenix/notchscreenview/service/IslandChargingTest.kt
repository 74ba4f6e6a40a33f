package com.zentenix.notchscreenview.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.os.BatteryManager
import android.view.View
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import app.notch.NotchViewHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        IslandTestState.reset()
        PopupSettingsStore.permissionPrefs = null
        AppPrefs.putBoolean(application, "key_welcome_popup", true)
        PreferenceStore.putBoolean(application, "isIslandEnabled", true)
    }

    private fun connect() {
        val service = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        val connected = AccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
        connected.isAccessible = true
        connected.invoke(service)
        IslandTestState.awaitStartup()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
    }

    /** The island's steps read settings on Dispatchers.IO: run the main looper until they are back. */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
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
