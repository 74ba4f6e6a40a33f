package com.zentenix.notchscreenview.service

import android.accessibilityservice.AccessibilityService
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import app.notch.NotchLayoutHolder
import app.notch.NotchViewHolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit

/**
 * The island keeps its panels' visibility flags and animation guards in process-wide objects, and
 * Robolectric runs every test class in one process: a panel left open, or an animation cut off by
 * the end of an earlier test, would still be open or running here. Each island test starts from the
 * state a fresh process has: every panel flag GONE and no animation running.
 */
object IslandTestState {
    private val holders = listOf("app.notch.NotchViewHolder", "app.notch.NotchViews", "app.notch.AnimationState",
        "app.notch.NotchController", "app.notch.NotchAnimHelper", "app.notch.IslandState", "app.notch.BannerController",
        "app.notch.NotchBatteryController", "com.zentenix.notchscreenview.service.MyAccesibilityService")

    fun reset() {
        for (name in holders) for (field in Class.forName(name).declaredFields) {
            if (!Modifier.isStatic(field.modifiers) || Modifier.isFinal(field.modifiers)) continue
            field.isAccessible = true
            val n = field.name.lowercase()
            when {
                field.type == Int::class.javaPrimitiveType && ("visibility" in n || n.endsWith("flag") || n.endsWith("flags") || n == "activealertcount") -> field.setInt(null, View.GONE)
                // the map panel an earlier test's navigation left open
                field.type == Boolean::class.javaPrimitiveType && (n == "isanimating" || n == "isbusy" || n == "ismapvisible") -> field.setBoolean(null, false)
                // a collapse stamped by an earlier test's clock would hold back the panels' 2 s show fallback,
                // a card shown by one would hold back binding this test's card views for 5 s
                field.type == Long::class.javaPrimitiveType && (n == "lastcollapsetime" || n == "lastshowntime") -> field.setLong(null, 0L)
            }
        }
    }

    /**
     * A fresh process's panels, the settings store opened on this test's application, the welcome
     * greeting already seen and the island switched on: the island is idle once it connects.
     */
    fun islandOn() {
        reset()
        val application = RuntimeEnvironment.getApplication()
        PopupSettingsStore.permissionPrefs = null
        MyAccesibilityService.latestNotificationList = null
        // the weather screen's view model, which keeps its switch's last state
        NotchLayoutHolder.sharedWeatherViewModel = null
        AppPrefs.putBoolean(application, "key_welcome_popup", true)
        PreferenceStore.putBoolean(application, "isIslandEnabled", true)
    }

    /**
     * The service's startup check (NotifHelper.refreshOverlays) binds the timer panel, reads a
     * setting on an IO thread and then closes the panels: events are sent once it has.
     */
    fun awaitStartup() {
        val end = System.currentTimeMillis() + 20000
        while (NotchViewHolder.timerLayout == null && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        repeat(20) { Thread.sleep(25); ShadowLooper.idleMainLooper() }
    }

    /** Creates and connects the island service as Android does, once its startup check is done. */
    fun connect(): MyAccesibilityService {
        val service = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        awaitStartup()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        return service
    }

    /** The island's steps read settings on Dispatchers.IO: run the main looper until they are back. */
    fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
    }

    fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    }
}
