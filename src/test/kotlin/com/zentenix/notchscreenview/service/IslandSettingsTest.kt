package com.zentenix.notchscreenview.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.notch.AppConstants
import app.notch.NotchViewHolder
import app.notch.NotchViews
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.until
import com.zentenix.notchscreenview.settings.installApp
import com.zentenix.notchscreenview.settings.openFromMain
import com.zentenix.notchscreenview.settings.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Settings stored by the settings screens as the running island shows them. */
@RunWith(RobolectricTestRunner::class)
class IslandSettingsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun islandOn() {
        IslandTestState.islandOn()
    }

    private fun islandColour() = MyAccesibilityService.backParentSmall!!.backgroundTintList?.defaultColor

    @Test
    fun storedSizeAndColourShowOnTheCollapsedIslandFromTheStart() {
        PreferenceStore.putInt(app, 150, "notchWidth")
        PreferenceStore.putInt(app, 60, "notchHeight")
        PreferenceStore.putString(app, "NotchColor", "#FF0000")
        connect()
        val collapsed = MyAccesibilityService.collapsed_iv!!.layoutParams
        assertEquals(150, collapsed.width)
        assertEquals(60, collapsed.height)
        assertEquals(Color.RED, islandColour())
    }

    @Test
    fun theSizeBarResizesTheRunningIsland() {
        connect()
        val screen = Robolectric.buildActivity(DisplayActivity::class.java).setup().get()
        val bar = screen.binding!!.seekBarSize
        bar.progress = 21
        assertEquals(AppConstants.minProgress, bar.progress)
        bar.progress = 200
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        until { MyAccesibilityService.collapsed_iv!!.layoutParams.height == 200 && PreferenceStore.getInt(app, 0, "notchHeight") == 200 }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(200, PreferenceStore.getInt(app, 0, "notchHeight"))
        assertEquals(200, MyAccesibilityService.collapsed_iv!!.layoutParams.height)
    }

    private fun post(pkg: String, n: Notification, id: Int = 7) {
        PreferenceStore.putBoolean(app, "isNotifEnabled", true)
        val listener = Robolectric.buildService(FloatingNotifService::class.java).create().get()
        listener.onListenerConnected()
        listener.onNotificationPosted(StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()))
    }

    @Test
    fun storedTitleSizeShowsOnTheNotificationCard() {
        PreferenceStore.putInt(app, 30, "key_notif_title_size")
        // the island rebuilds the card at most every 5 s of uptime, which starts near 0 here
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        connect()
        post("com.example.chat", Notification.Builder(app, "chat").setContentTitle("Ann").setContentText("Lunch?")
            .setSmallIcon(android.R.drawable.sym_def_app_icon).build())
        until { NotchViews.notifTitleText?.text?.toString() == "Ann" }
        assertEquals(30f, NotchViews.notifTitleText!!.textSize)
    }

    @Test
    fun aClockTimerNotificationShowsTheTimerPanel() {
        connect()
        val tap = PendingIntent.getBroadcast(app, 0, Intent("timer"), PendingIntent.FLAG_IMMUTABLE)
        post("com.google.android.deskclock", Notification.Builder(app, "timers").setContentTitle("Timer").setContentText("04:59")
            .setSmallIcon(android.R.drawable.sym_def_app_icon)
            .addAction(Notification.Action.Builder(null, "Pause", tap).build())
            .addAction(Notification.Action.Builder(null, "+1:00", tap).build()).build())
        until { MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, MyAccesibilityService.relSmallTimerLayout!!.visibility)
        assertEquals("04:59", MyAccesibilityService.small_timer_text!!.text.toString())
    }

    @Test
    fun torchOffAfterItsPanelHidesItAndTheRingerAlertShowsAgain() {
        connect()
        val cameras = app.getSystemService(CameraManager::class.java)
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        AppPrefs.setFlashlightEnabled(app, true)
        AppPrefs.setSilentAlertEnabled(app, true)
        cameras.setTorchMode("0", true)
        until { NotchViewHolder.flashVisibility == View.VISIBLE }
        // The panel folds into the small torch indicator, which torch off takes away.
        until { MyAccesibilityService.relSmallTorchLayout_visibility == View.VISIBLE }
        assertNotEquals(View.VISIBLE, NotchViewHolder.flashVisibility)
        cameras.setTorchMode("0", false)
        until { MyAccesibilityService.relSmallTorchLayout_visibility != View.VISIBLE }
        assertNotEquals(View.VISIBLE, MyAccesibilityService.relSmallTorchLayout_visibility)

        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT))
        until { NotchViewHolder.silentAlertVisibility == View.VISIBLE }
        assertEquals(View.VISIBLE, NotchViewHolder.silentAlertVisibility)
    }

    @Test
    fun anAppsPickedColourTintsTheIslandWhileThatAppIsInFront() {
        installApp("org.example.chat", "Chat")
        PreferenceStore.putString(app, "NotchColor", "#000000")
        val service = connect()
        val screen = openFromMain(R.id.homeAppColor, NotchByAppColorActivity::class.java)
        val list = screen.getAppsRecyclerView()
        until { (list.adapter?.itemCount ?: 0) > 0 }
        list.row(0).performClick()
        ShadowLooper.idleMainLooper()
        val picker = screen.supportFragmentManager.findFragmentByTag("NotchByAppColorPicker") as ColorPickerDialog
        picker.onColorChanged(Color.BLUE)
        (picker.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("#FF0000FF", AppPrefs.getCustomAppColor(app, "org.example.chat"))

        fun bringToFront(pkg: String) =
            service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
        bringToFront("org.example.chat")
        until { islandColour() == Color.BLUE }
        assertEquals(Color.BLUE, islandColour())
        bringToFront("org.example.mail")
        until { islandColour() == Color.BLACK }
        assertEquals(Color.BLACK, islandColour())
    }

    @Test
    fun theHourlyCheckIsScheduledWhenTheIslandConnects() {
        // Android creates the manifest's providers when the app's process starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenview.androidx-startup")
        connect()
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("hourly_island_check").get(20, TimeUnit.SECONDS)
        assertEquals(1, work.size)
    }

    /** Pixels of the default border colour (magenta) on the collapsed island, as drawn. */
    private fun borderPixels(): Int {
        val island = MyAccesibilityService.backParentSmall!!
        val bitmap = Bitmap.createBitmap(island.width, island.height, Bitmap.Config.ARGB_8888)
        island.draw(Canvas(bitmap))
        return (0 until bitmap.width * bitmap.height).count { bitmap.getPixel(it % bitmap.width, it / bitmap.width) == Color.MAGENTA }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theBorderSwitchOfTheDisplayScreenDrawsTheIslandsBorderAndTakesItAway() {
        connect()
        val screen = Robolectric.buildActivity(DisplayActivity::class.java).setup().get()
        screen.getSwitchImage().performClick()
        until { borderPixels() > 0 }
        assertTrue(borderPixels() > 0)
        screen.getSwitchImage().performClick()
        until { borderPixels() == 0 }
        assertEquals(0, borderPixels())
    }
}
