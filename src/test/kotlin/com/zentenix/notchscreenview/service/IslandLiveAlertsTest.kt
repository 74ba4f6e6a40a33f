package com.zentenix.notchscreenview.service

import android.app.Notification
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.notch.NotchController
import app.notch.NotchViewHolder
import app.notch.NotchViews
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.tap
import com.zentenix.notchscreenview.service.IslandTestState.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Clock apps, screen recorders and Maps' navigation, switched on on the live alerts screen, as the island shows them. */
@RunWith(RobolectricTestRunner::class)
class IslandLiveAlertsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val tap = PendingIntent.getBroadcast(app, 0, Intent("tap"), PendingIntent.FLAG_IMMUTABLE)

    @Before
    fun islandOn() {
        IslandTestState.islandOn()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, MyAccesibilityService::class.java).flattenToString())
        PreferenceStore.putBoolean(app, "isNotifEnabled", true)
    }

    private fun listener() = Robolectric.buildService(FloatingNotifService::class.java).create().get().apply { onListenerConnected() }

    private fun post(pkg: String, n: Notification) =
        StatusBarNotification(pkg, pkg, 7, null, 0, 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()).also { listener().onNotificationPosted(it) }

    private fun notification(channel: String, title: String, text: String, vararg actions: String) =
        Notification.Builder(app, channel).setContentTitle(title).setContentText(text).setSmallIcon(android.R.drawable.sym_def_app_icon)
            .apply { actions.forEach { addAction(Notification.Action.Builder(null, it, tap).build()) } }.build()

    /** The motion scenes move on drawn frames: draws the island's window as the screen would while [cond] holds. */
    private fun drawnWhile(cond: () -> Boolean) {
        val frame = Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888))
        val end = System.currentTimeMillis() + 20000
        while (cond() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            MyAccesibilityService.mFloatingBigView!!.draw(frame)
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun aRingingAlarmShowsItsTimeAndATapOpensItsSnoozeAndDismiss() {
        AppPrefs.setAlarmNotch(app, true)
        connect()
        post("com.google.android.deskclock", notification("Firing", "Alarm", "7:30 AM", "Snooze", "Dismiss"))
        until { MyAccesibilityService.relSmallAlarmLayout_visibility == View.VISIBLE && MyAccesibilityService.alarm_time!!.text.isNotEmpty() }
        assertEquals("7:30AM", MyAccesibilityService.alarm_time!!.text.toString())

        tap(MyAccesibilityService.mFloatingSmallView!!)
        until { NotchViews.alarmLayout?.isShown == true }
        assertTrue(NotchViews.alarmSnoozeButton!!.isShown)
        assertTrue(NotchViews.alarmDismissButton!!.isShown)
    }

    @Test
    fun aRunningStopwatchShowsOnTheIslandAndATapOpensItsPanel() {
        AppPrefs.setStopwatchNotch(app, true)
        connect()
        post("com.google.android.deskclock", notification("Stopwatch", "Stopwatch", "00:05", "Pause", "Lap"))
        until { MyAccesibilityService.relSmallStopWatchLayout_visibility == View.VISIBLE }
        assertEquals("00:05", MyAccesibilityService.small_sw_text!!.text.toString())

        tap(MyAccesibilityService.mFloatingSmallView!!)
        until { NotchViewHolder.stopWatchLayout?.isShown == true }
        assertTrue(NotchViewHolder.lapButton!!.isShown)
    }

    @Test
    fun aTimerPanelOpenedByATapFoldsWhenItsNotificationGoes() {
        connect()
        val timer = post("com.google.android.deskclock", notification("timers", "Timer", "04:59", "Pause", "+1:00"))
        until { MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE }
        tap(MyAccesibilityService.mFloatingSmallView!!)
        drawnWhile { NotchViewHolder.timerMotion!!.progress < 1f }
        assertTrue(NotchViewHolder.timerText!!.isShown)

        listener().onNotificationRemoved(timer)
        drawnWhile { NotchViewHolder.timerLayout!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, NotchViewHolder.timerLayout!!.visibility)
    }

    @Test
    fun aScreenRecordingShowsItsPanelOnlyWithItsSwitchOnAndItFoldsWhenTheRecordingEndsAndOpensWholeForTheNext() {
        connect()
        val recording = notification("screen_record", "Recording", "Tap to stop", "Pause", "Stop")
        recording.flags = recording.flags or Notification.FLAG_FOREGROUND_SERVICE
        post("com.example.screenrecorder", recording)
        repeat(100) { Thread.sleep(20); ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }
        assertEquals(View.GONE, NotchViewHolder.screenRecordingVisibility)

        AppPrefs.putBoolean(app, "key_screen_recorder_enable", true)
        val shown = post("com.example.screenrecorder", recording)
        until { NotchViewHolder.screenRecordingTitleText?.text?.toString() == "Recording" }
        assertEquals(View.VISIBLE, NotchViewHolder.screenRecordingLayout!!.visibility)

        drawnWhile { NotchViewHolder.screenRecordingMotion!!.progress < 1f }
        listener().onNotificationRemoved(shown)
        drawnWhile { NotchViewHolder.screenRecordingLayout!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, NotchViewHolder.screenRecordingLayout!!.visibility)

        // the next recording opens its panel with its title and stop again
        post("com.example.screenrecorder", recording)
        drawnWhile { NotchViewHolder.screenRecordingMotion!!.progress < 1f }
        assertTrue(NotchViewHolder.screenRecordingTitleText!!.isShown)
        assertTrue(NotchViewHolder.screenRecordingStopButton!!.isShown)
    }

    @Test
    fun mapsNavigationFillsTheMapPanelWhichFoldsWhenItEnds() {
        AppPrefs.setMapNavigationEnabled(app, true)
        connect()
        val navigation = post("com.google.android.apps.maps",
            Notification.Builder(app, "navigation").setContentTitle("300 m").setContentText("Turn right onto Main St")
                .setSubText("5 min").setSmallIcon(android.R.drawable.sym_def_app_icon).build())
        // the panel is opened (isMapVisible) once the posted notification's own steps are done
        until { NotchViewHolder.distanceKm?.text?.toString() == "300 m" && NotchViewHolder.directionLayout?.visibility == View.VISIBLE && NotchController.isMapVisible }
        assertEquals("Turn right onto Main St", NotchViewHolder.mapTitle!!.text.toString())

        listener().onNotificationRemoved(navigation)
        drawnWhile { NotchViewHolder.directionLayout!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, NotchViewHolder.directionLayout!!.visibility)
    }

    @Test
    fun mapsNavigationWithoutATimeLeftShowsNoTime() {
        AppPrefs.setMapNavigationEnabled(app, true)
        connect()
        post("com.google.android.apps.maps",
            Notification.Builder(app, "navigation").setContentTitle("300 m").setContentText("Turn right onto Main St")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build())
        until { NotchViewHolder.distanceKm?.text?.toString() == "300 m" }
        assertEquals("", NotchViewHolder.durationMin!!.text.toString())
    }

    @Test
    fun mapsNavigationsButtonSendsOnlyTheActionItShows() {
        AppPrefs.setMapNavigationEnabled(app, true)
        connect()
        val sent = ArrayList<String>()
        listOf("exit", "mute").forEach { app.registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(c: android.content.Context, i: Intent) { sent.add(i.action!!) }
        }, android.content.IntentFilter(it), android.content.Context.RECEIVER_EXPORTED) }
        fun action(title: String, name: String) = Notification.Action.Builder(null, title,
            PendingIntent.getBroadcast(app, 0, Intent(name), PendingIntent.FLAG_IMMUTABLE)).build()
        post("com.google.android.apps.maps",
            Notification.Builder(app, "navigation").setContentTitle("300 m").setContentText("Turn right onto Main St")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).addAction(action("Exit navigation", "exit")).addAction(action("Mute", "mute")).build())
        until { NotchViewHolder.exitDirection?.text?.toString() == "Exit navigation" }
        NotchViewHolder.exitDirection!!.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("exit"), sent)
    }
}
