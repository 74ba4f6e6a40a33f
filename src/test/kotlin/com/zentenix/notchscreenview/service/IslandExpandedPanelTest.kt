package com.zentenix.notchscreenview.service

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.keywords.PreferenceStore
import app.notch.NotchViewHolder
import app.notch.NotchPanelUpdater
import app.notch.NotchViews
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.content.Context
import android.media.AudioManager
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The expanded control panel (layout_notch_big_expanded): its content shows, and it folds back into the notch. */
@RunWith(RobolectricTestRunner::class)
class IslandExpandedPanelTest {

    @Before
    fun idleIsland() = IslandTestState.reset()

    /** MotionLayout moves its transition by the clock on each drawn frame: draw the island's window as the screen would. */
    private fun drawUntil(cond: () -> Boolean) {
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888))
        val end = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < end) {
            MyAccesibilityService.mFloatingBigView!!.draw(canvas)
            Thread.sleep(16)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
    }

    @Test
    fun aTapShowsThePanelsContentAndATapOutsideFoldsItBackIntoTheNotch() {
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isIslandEnabled", true)
        connect()
        tap(MyAccesibilityService.mFloatingSmallView!!)
        drawUntil { NotchViewHolder.expandedVisibleLayout?.isShown == true && NotchViewHolder.expandedVisibleLayout?.alpha == 1f }
        val title = NotchViewHolder.messageText!!
        assertTrue(title.isShown && title.width > 0)
        assertEquals("Quick controls", title.text.toString())

        val t = SystemClock.uptimeMillis()
        MyAccesibilityService.touchView!!.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        // The scene plays back to its collapsed set, whose end fades the panel out.
        drawUntil { NotchViews.containerLayout?.visibility == View.GONE }
        assertEquals(R.id.start, NotchViewHolder.expandedMotionLayout!!.currentState)
        assertEquals(View.GONE, NotchViews.containerLayout!!.visibility)
    }

    private fun openPanel() {
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isIslandEnabled", true)
        connect()
        tap(MyAccesibilityService.mFloatingSmallView!!)
        drawUntil { NotchViewHolder.expandedVisibleLayout?.isShown == true && NotchViewHolder.expandedVisibleLayout?.alpha == 1f }
    }

    @Test
    fun theSettingsButtonOpensTheAppAndFoldsThePanel() {
        openPanel()
        NotchViewHolder.notifBadgeIcon!!.performClick()
        drawUntil { NotchViews.containerLayout?.visibility == View.GONE }
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        assertEquals(View.GONE, NotchViews.containerLayout!!.visibility)
    }

    @Test
    fun theScreenshotButtonFoldsThePanel() {
        openPanel()
        NotchViewHolder.leftIcon!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, NotchViews.containerLayout!!.visibility)
        assertEquals(View.GONE, NotchViewHolder.smallNotifVisibility)
    }

    @Test
    fun tilesChosenForThePanelShowAndATapSwitchesItsSetting() {
        val app = RuntimeEnvironment.getApplication()
        // the panel keeps the store it opened in an earlier test's application: it opens this one's
        NotchPanelUpdater.prefs = null
        app.getSharedPreferences("QuickSettingsPrefs", Context.MODE_PRIVATE).edit().putString("quick_setting_list",
            """[{"name":"Bluetooth","type":"BLUETOOTH"},{"name":"Vibrate","type":"VIBRATE"}]""").commit()
        openPanel()
        val tiles = NotchViewHolder.listView!!
        assertTrue(tiles.isShown && tiles.height > 0)
        assertEquals(2, tiles.childCount)
        tiles.getChildAt(1).performClick()
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, app.getSystemService(AudioManager::class.java).ringerMode)
        // and its tile shows the setting on while the panel stays open
        val badge = { tiles.getChildAt(1).findViewById<View>(R.id.bgEnableImage).visibility }
        drawUntil { badge() == View.VISIBLE }
        assertEquals(View.VISIBLE, badge())
    }
}
