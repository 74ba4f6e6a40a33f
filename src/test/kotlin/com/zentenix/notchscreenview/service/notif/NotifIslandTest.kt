package com.zentenix.notchscreenview.service.notif

import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.notch.NotchViews
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotifIslandTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var island: MyAccesibilityService
    private lateinit var listener: FloatingNotifService

    @Before
    fun start() {
        PreferenceStore.putBoolean(ctx, "isIslandEnabled", true)
        PreferenceStore.putBoolean(ctx, "isNotifEnabled", true)
        for (p in listOf("com.example.chat", "com.example.mail")) AppPrefs.putBoolean(ctx, "blocknoti_$p", false)
        MyAccesibilityService.latestNotificationList = null
        // the island's views live in static holders: a fresh service starts without them
        NotchViews.lastShownTime = 0
        NotchViews.singleNotifLayout = null
        // the device has been up a while (the island rebuilds its views at most every 5 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        island = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(island)
        shadowOf(Looper.getMainLooper()).idle()
        listener = Robolectric.buildService(FloatingNotifService::class.java).create().get()
        listener.onListenerConnected()
    }

    private fun post(pkg: String, id: Int, title: String, text: String): StatusBarNotification {
        val n = Notification.Builder(ctx, "chat").setContentTitle(title).setContentText(text)
            .setSmallIcon(android.R.drawable.sym_def_app_icon).build()
        val sbn = StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, n, Process.myUserHandle(), System.currentTimeMillis())
        listener.onNotificationPosted(sbn)
        return sbn
    }

    private fun titles() = MyAccesibilityService.latestNotificationList.orEmpty().map { it.title }

    /** The listener hands work to background threads; the main looper runs until [cond] holds. */
    private fun until(cond: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!cond() && System.nanoTime() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun postedNotificationsQueueOnTheIslandNewestFirstAndRemovalClearsThem() {
        val first = post("com.example.chat", 7, "Ann", "Lunch at noon?")
        until { titles().isNotEmpty() }
        assertEquals("Lunch at noon?", MyAccesibilityService.latestNotificationList?.first()?.text)
        post("com.example.mail", 8, "Bob", "Invoice attached")
        until { titles().size == 2 }
        assertEquals(listOf("Bob", "Ann"), titles())
        listener.onNotificationRemoved(first)
        until { titles().size == 1 }
        assertEquals(listOf("Bob"), titles())
    }

    @Test
    fun notificationOfABlockedAppIsNotShown() {
        // as BlockedNotificationAppsActivity's switch stores it
        AppPrefs.putBoolean(ctx, "blocknoti_com.example.chat", true)
        post("com.example.chat", 7, "Ann", "Lunch at noon?")
        post("com.example.mail", 8, "Bob", "Invoice attached")
        until { titles().isNotEmpty() }
        assertEquals(listOf("Bob"), titles())
    }
}
