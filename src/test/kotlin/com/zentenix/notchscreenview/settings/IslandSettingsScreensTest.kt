package com.zentenix.notchscreenview.settings

import android.content.ComponentName
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.MusicActivity
import com.zentenix.notchscreenview.activity.NotificationActivity
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Island switches on the notification and music screens, with both accesses given. */
@RunWith(RobolectricTestRunner::class)
class IslandSettingsScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun accessesGiven() {
        PopupSettingsStore.permissionPrefs = null
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, MyAccesibilityService::class.java).flattenToString())
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, FloatingNotifService::class.java).flattenToString())
    }

    @Test
    fun theMainSwitchTurnsIslandNotificationsOnAndOff() {
        val screen = openFromMain(R.id.homeNotification, NotificationActivity::class.java)
        val switch = screen.findViewById<View>(R.id.imgSwitchNotification)
        val before = PreferenceStore.getBoolean(app, "isNotifEnabled", false)
        switch.performClick()
        assertEquals(!before, PreferenceStore.getBoolean(app, "isNotifEnabled", before))
        switch.performClick()
        assertEquals(before, PreferenceStore.getBoolean(app, "isNotifEnabled", !before))
    }

    private fun ImageView.shownRes() = shadowOf(drawable).createdFromResId

    @Test
    fun musicSwitchesReopenAsSet() {
        // The screen's disc turns for ever, so each screen is only created (see IslandPanelScreensTest).
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.homeMusic).performClick()
        val intent = shadowOf(main).nextStartedActivity
        var screen = Robolectric.buildActivity(MusicActivity::class.java, intent).create().get()
        screen.volumeSwitchView.performClick()
        screen.findViewById<View>(R.id.layoutStyleRotationOn).performClick()
        assertTrue(AppPrefs.isRotationEnabled(app))
        screen.finish()

        screen = Robolectric.buildActivity(MusicActivity::class.java, intent).create().get()
        assertEquals(R.drawable.switch_on_new, screen.volumeSwitchView.shownRes())
        assertEquals(R.drawable.tick_blue, screen.findViewById<ImageView>(R.id.imgSelectRotationOn).shownRes())
        screen.findViewById<View>(R.id.layoutStyleRotationOff).performClick()
        assertFalse(AppPrefs.isRotationEnabled(app))
        assertEquals(R.drawable.tick_blue, screen.findViewById<ImageView>(R.id.imgSelectRotationOff).shownRes())
        screen.finish()
    }
}
