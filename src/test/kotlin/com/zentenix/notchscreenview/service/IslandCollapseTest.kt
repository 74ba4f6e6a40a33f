package com.zentenix.notchscreenview.service

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.keywords.PreferenceStore
import app.keywords.AppPrefs
import android.content.Context
import org.junit.Assert.assertTrue
import app.notch.NotchViews
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.until
import com.zentenix.notchscreenview.service.IslandTestState.tap
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IslandCollapseTest {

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

    @Test
    fun theGreetingAtFirstStartIsStoredAsShown() {
        val app = RuntimeEnvironment.getApplication()
        IslandTestState.islandOn()
        AppPrefs.putBoolean(app, "key_welcome_popup", false)
        connect()
        assertTrue(app.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE).getBoolean("key_welcome_popup", false))
    }
}
