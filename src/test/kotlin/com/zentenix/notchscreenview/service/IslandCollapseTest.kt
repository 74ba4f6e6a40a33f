package com.zentenix.notchscreenview.service

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.content.Intent
import android.media.AudioManager
import app.notch.NotchViewHolder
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

    /**
     * MotionLayout moves its transition on each drawn frame: draws the island's window as the
     * screen would while [cond] holds (a panel still showing).
     */
    private fun drawWhile(cond: () -> Boolean) {
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888))
        val end = System.currentTimeMillis() + 20000
        while (cond() && System.currentTimeMillis() < end) {
            MyAccesibilityService.mFloatingBigView!!.draw(canvas); ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    @Test
    fun aTapOutsideCollapsesTheExpandedIsland() {
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isIslandEnabled", true)
        connect()
        tap(MyAccesibilityService.mFloatingSmallView!!)
        until { NotchViews.containerLayout?.visibility == View.VISIBLE }

        val t = SystemClock.uptimeMillis()
        MyAccesibilityService.touchView!!.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        drawWhile { NotchViews.containerLayout?.visibility == View.VISIBLE }
        assertEquals(View.GONE, MyAccesibilityService.touchView!!.visibility)
        // The collapse timeout (2 s) leaves it collapsed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(View.GONE, NotchViews.containerLayout!!.visibility)
    }

    @Test
    fun theGreetingAtFirstStartIsStoredAndItsCloseFoldsItSoTheRingerAlertShows() {
        val app = RuntimeEnvironment.getApplication()
        IslandTestState.islandOn()
        AppPrefs.putBoolean(app, "key_welcome_popup", false)
        AppPrefs.setSilentAlertEnabled(app, true)
        // the collapsed island shows, as in a fresh process: the greeting waits for it
        MyAccesibilityService.layoutCollapsed_visibility = View.VISIBLE
        connect()
        assertTrue(app.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE).getBoolean("key_welcome_popup", false))
        assertEquals(View.VISIBLE, NotchViewHolder.progressCard!!.visibility)
        // the greeting opens (its scene names its end from the start: its progress tells) with its words and close on it
        drawWhile { NotchViewHolder.welcomeMotionLayout!!.progress < 1f }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(NotchViewHolder.hintText!!.isShown)
        assertTrue(NotchViewHolder.welcomeCloseButton!!.isShown)
        NotchViewHolder.welcomeCloseButton!!.performClick()
        drawWhile { NotchViewHolder.progressCard!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, NotchViewHolder.progressCard!!.visibility)
        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT))
        until { NotchViewHolder.silentAlertVisibility == View.VISIBLE }
        assertEquals(View.VISIBLE, NotchViewHolder.silentAlertVisibility)
    }
}
