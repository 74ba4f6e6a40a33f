package com.zentenix.notchscreenview.service

import android.accessibilityservice.AccessibilityService
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.keywords.PreferenceStore
import app.notch.NotchViews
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
class IslandCollapseTest {

    private fun connect(): MyAccesibilityService {
        val service = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        val connected = AccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
        connected.isAccessible = true
        connected.invoke(service)
        IslandTestState.awaitStartup()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        return service
    }

    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
    }

    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    }

    @Before
    fun idleIsland() = IslandTestState.reset()

    @Test
    fun aTapOutsideCollapsesTheExpandedIsland() {
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isIslandEnabled", true)
        connect()
        tap(MyAccesibilityService.mFloatingSmallView!!)
        until { NotchViews.containerLayout?.visibility == View.VISIBLE }

        val t = SystemClock.uptimeMillis()
        MyAccesibilityService.touchView!!.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        // MotionLayout moves its transition on each drawn frame: draw the island's window as the
        // screen would until the panel is gone.
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888))
        val end = System.currentTimeMillis() + 20000
        while (NotchViews.containerLayout?.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            MyAccesibilityService.mFloatingBigView!!.draw(canvas); ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
        assertEquals(View.GONE, MyAccesibilityService.touchView!!.visibility)
        // The collapse timeout (2 s) leaves it collapsed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(View.GONE, NotchViews.containerLayout!!.visibility)
    }
}
