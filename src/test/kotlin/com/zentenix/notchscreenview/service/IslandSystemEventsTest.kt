package com.zentenix.notchscreenview.service

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.view.View
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.notch.NotchViewHolder
import app.notch.NotchViews
import com.zentenix.notchscreenview.callendservices.EndedCallHistoryTest
import com.zentenix.notchscreenview.callendservices.PhoneStateReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.until
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Bluetooth, ringer, torch and phone events reach the running island. */
@RunWith(RobolectricTestRunner::class)
class IslandSystemEventsTest {

    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun idleIsland() {
        IslandTestState.islandOn()
        connect()
    }

    @Test
    fun aConnectingBluetoothDeviceShowsItsNameOnTheIsland() {
        application.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE).edit().putBoolean("key_show_bluetooth", true).commit()
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("Buds")
        application.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        until { NotchViewHolder.bluetoothVisibility == View.VISIBLE }
        assertEquals("Buds", NotchViewHolder.bluetoothNameText!!.text.toString())
        assertEquals(View.VISIBLE, NotchViewHolder.bluetoothVisibility)
    }

    private fun ringerTo(mode: Int) {
        application.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun silentModeShowsTheSilentAlertOnlyWhileItsAlertIsOn() {
        ringerTo(AudioManager.RINGER_MODE_SILENT)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNotEquals(View.VISIBLE, NotchViewHolder.silentAlertVisibility)

        AppPrefs.setSilentAlertEnabled(application, true)
        ringerTo(AudioManager.RINGER_MODE_NORMAL)
        ringerTo(AudioManager.RINGER_MODE_SILENT)
        until { NotchViewHolder.silentAlertVisibility == View.VISIBLE }
        assertEquals(View.VISIBLE, NotchViewHolder.silentAlertVisibility)
        assertEquals(View.VISIBLE, NotchViewHolder.silentAlertLayout!!.visibility)
        // the silent mode's own view shows in the panel, and the panel folds after its time
        until { NotchViewHolder.visibleSilentLayout?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, NotchViewHolder.visibleSilentLayout!!.visibility)
        // with its own animation, which Lottie loads off the main thread (the clock stands still meanwhile)
        repeat(100) { if (NotchViewHolder.silentLottie!!.composition == null) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        assertNotNull(NotchViewHolder.silentLottie!!.composition)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNotEquals(View.VISIBLE, NotchViewHolder.silentAlertVisibility)
    }

    @Test
    fun aRingingCallShowsTheCallersContactNameOnTheIsland() {
        Robolectric.setupContentProvider(EndedCallHistoryTest.Contacts::class.java, ContactsContract.AUTHORITY)
        PreferenceStore.setCallEnabled(application, true)
        fun phone(state: String) = PhoneStateReceiver().onReceive(application, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"))
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        until { NotchViewHolder.alarmCard?.visibility == View.VISIBLE && NotchViews.callContactName?.text?.toString() == "Ann" }
        assertEquals("Ann", NotchViews.callContactName!!.text.toString())
        assertEquals(View.VISIBLE, NotchViewHolder.alarmCard!!.visibility)
    }

    /** The flashlight setting on, then the torch turned on: returns the camera service. */
    private fun torchOn(): CameraManager {
        val cameras = application.getSystemService(CameraManager::class.java)
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        AppPrefs.setFlashlightEnabled(application, true)
        cameras.setTorchMode("0", true)
        return cameras
    }

    @Test
    fun theCollapsedIslandKeepsItsSizeWhileTheTorchIndicatorShows() {
        val island = MyAccesibilityService.mFloatingSmallView!!
        val height = island.height
        torchOn()
        until { MyAccesibilityService.relSmallTorchLayout?.isShown == true }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(island.height in 1..height)
        assertTrue(MyAccesibilityService.relSmallTorchLayout!!.width > 0)
    }

    @Test
    fun turningTheTorchOffWhileItsPanelShowsTakesThePanelAndIndicatorAway() {
        // on: the flashlight panel shows while its setting is on
        val cameras = torchOn()
        until { NotchViewHolder.flashVisibility == View.VISIBLE }
        assertEquals(View.VISIBLE, NotchViewHolder.flashVisibility)
        cameras.setTorchMode("0", false)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        until { NotchViewHolder.flashVisibility != View.VISIBLE }
        assertNotEquals(View.VISIBLE, NotchViewHolder.flashVisibility)
        assertNotEquals(View.VISIBLE, MyAccesibilityService.relSmallTorchLayout_visibility)
    }
}
