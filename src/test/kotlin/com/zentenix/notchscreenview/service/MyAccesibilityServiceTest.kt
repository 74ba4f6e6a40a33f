package com.zentenix.notchscreenview.service

import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import app.keywords.PreferenceStore
import app.notch.NotchViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.until
import com.zentenix.notchscreenview.service.IslandTestState.tap
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MyAccesibilityServiceTest {

    @Before
    fun idleIsland() = IslandTestState.reset()

    private fun windows(service: MyAccesibilityService): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views

    @Test
    fun connectedServiceShowsIslandAndATapExpandsIt() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceStore.putBoolean(app, "isIslandEnabled", true)
        PreferenceStore.putInt(app, 40, "y_coordinate")
        val service = connect()

        val views = windows(service)
        assertEquals(3, views.size)
        val small = MyAccesibilityService.mFloatingSmallView!!
        assertTrue(small in views)
        assertTrue(MyAccesibilityService.layoutCollapsed!!.isShown)
        until { MyAccesibilityService.floatingSmallParams!!.y == 40 }
        assertEquals(40, MyAccesibilityService.floatingSmallParams!!.y)

        tap(small)
        until { NotchViews.containerLayout?.visibility == View.VISIBLE }
        val expanded = NotchViews.containerLayout
        assertNotNull(expanded)
        assertEquals(View.VISIBLE, expanded!!.visibility)
        assertEquals(View.VISIBLE, MyAccesibilityService.touchView!!.visibility)
    }

    @Test
    fun islandHidesInAppsOnTheHideListAndComesBackInOthers() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceStore.putBoolean(app, "isIslandEnabled", true)
        PreferenceStore.putBoolean(app, "hidenotch_com.example.game", true)
        val service = connect()
        val collapsed = MyAccesibilityService.layoutCollapsed!!

        service.onAccessibilityEvent(windowOf("com.example.game"))
        until { collapsed.visibility == View.INVISIBLE }
        assertEquals(View.INVISIBLE, collapsed.visibility)

        service.onAccessibilityEvent(windowOf("com.example.mail"))
        until { collapsed.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, collapsed.visibility)
    }

    private fun windowOf(pkg: String) = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg }

    @Test
    fun islandStaysOffScreenWhileSwitchedOff() {
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isIslandEnabled", false)
        val service = connect()
        assertEquals(0, windows(service).size)
    }
}
