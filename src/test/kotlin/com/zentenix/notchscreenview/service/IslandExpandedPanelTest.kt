package com.zentenix.notchscreenview.service

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.keywords.PreferenceStore
import app.notch.NotchViewHolder
import app.notch.NotchViews
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
}
