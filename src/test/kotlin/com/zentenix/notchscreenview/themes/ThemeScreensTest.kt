package com.zentenix.notchscreenview.themes

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import com.google.android.material.card.MaterialCardView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.AnimatorActivity
import com.zentenix.notchscreenview.activity.DrawOverPopupActivity
import com.zentenix.notchscreenview.activity.WaveThemeActivity
import com.zentenix.notchscreenview.showAct.ShowCustomAnimActivity
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.zentenix.notchscreenview.settings.idle
import com.zentenix.notchscreenview.settings.openFromMain
import com.zentenix.notchscreenview.settings.row
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ThemeScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val themePrefs get() = app.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)

    @Before
    fun freshPrefsHandle() {
        PopupSettingsStore.permissionPrefs = null
    }

    /** Overlay and battery exemption granted, as the apply buttons need. */
    private fun grantPermissions() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    @Test
    fun appliedWaveThemeIsStoredAndItsPreviewShowsIt() {
        grantPermissions()
        val screen = openFromMain(R.id.homeWaveTheme, WaveThemeActivity::class.java)
        screen.binding!!.rabtnDouble.performClick()
        assertEquals(1, PreferenceStore.getInt(app, 0, "click"))
        screen.binding!!.rvFont.row(2).findViewById<View>(R.id.cvItem).performClick()
        screen.findViewById<View>(R.id.btApply).performClick()
        assertEquals("newTheme", themePrefs.getString("type", null))
        assertEquals(WaveThemeActivity.fontFiles[2], themePrefs.getString("ntFont", null))
        assertTrue(themePrefs.getBoolean("service", false))
        assertNotEquals(0, themePrefs.getInt("ntTheme", 0))
        // Reopened, the screen marks the stored font's row.
        val reopened = openFromMain(R.id.homeWaveTheme, WaveThemeActivity::class.java)
        assertEquals(2, reopened.binding!!.rvFont.row(2).findViewById<MaterialCardView>(R.id.cvItem).strokeWidth)

        screen.findViewById<View>(R.id.btPreview).performClick()
        val preview = shadowOf(screen).nextStartedActivity
        assertEquals(ShowWaveThemeActivity::class.java.name, preview.component?.className)
        val shown = Robolectric.buildActivity(ShowWaveThemeActivity::class.java, preview).setup().get()
        idle()
        assertTrue(shown.binding!!.tvTime.text.isNotEmpty())
        shown.binding!!.root.performClick()
        assertTrue(shown.isFinishing)
    }

    @Test
    fun withoutOverlayAccessApplyAsksForItAndTheHelperPopupCloses() {
        val maker = Build.MANUFACTURER
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        try {
            val screen = openFromMain(R.id.homeWaveTheme, WaveThemeActivity::class.java)
            screen.findViewById<View>(R.id.btApply).performClick()
            assertTrue(themePrefs.getString("type", null) != "newTheme")
            // nextStartedActivity hands back the latest first: reversed, they are in start order
            fun started() = generateSequence { shadowOf(screen).nextStartedActivity }.toList().reversed()
            started() // what the screen opened before
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnClickRetry).performClick()
            val opened = started()
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.first().action)
            val popupIntent = opened.last()
            assertEquals(DrawOverPopupActivity::class.java.name, popupIntent.component?.className)

            val popup = Robolectric.buildActivity(DrawOverPopupActivity::class.java, popupIntent).setup().get()
            popup.findViewById<View>(R.id.btnGotIt).performClick()
            assertTrue(popup.isFinishing)
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", maker)
        }
    }

    @Test
    fun appliedCustomAnimationIsWhatTheChargingScreenShows() {
        grantPermissions()
        val screen = openFromMain(R.id.homeAnimator, AnimatorActivity::class.java)
        screen.findViewById<View>(R.id.btnShape5).performClick()
        screen.findViewById<RecyclerView>(R.id.rv_Font).row(2).findViewById<View>(R.id.cvItem).performClick()
        screen.findViewById<View>(R.id.btnApply).performClick()
        assertEquals("cs_anim", themePrefs.getString("type", null))
        assertEquals(5, themePrefs.getInt("shapeType", 0))
        assertEquals(AnimatorActivity.fontAssets[2], themePrefs.getString("fontStyle", null))

        // The charging service opens it on plug-in; shape 5 is the full-screen wave.
        val shown = Robolectric.buildActivity(ShowCustomAnimActivity::class.java,
            Intent(app, ShowCustomAnimActivity::class.java).putExtra("fromservice", true)).setup().get()
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.waveLoadingView_Full).visibility)
        assertEquals(View.GONE, shown.findViewById<View>(R.id.waveLoadingView).visibility)
        assertTrue(shown.findViewById<TextView>(R.id.text_per).text.endsWith("%"))
        shown.findViewById<View>(R.id.main).performClick()
        assertTrue(shown.isFinishing)
    }

    @Test
    fun appliedFirstWaveColorIsMarkedWhenTheScreenOpensAgain() {
        grantPermissions()
        val screen = openFromMain(R.id.homeAnimator, AnimatorActivity::class.java)
        screen.findViewById<ViewGroup>(R.id.color_container).getChildAt(0).performClick()
        screen.findViewById<View>(R.id.btnApply).performClick()
        assertEquals(0, themePrefs.getInt("waveColor", 6))
        // Reopened, the screen marks the first swatch, not the default one.
        val swatches = openFromMain(R.id.homeAnimator, AnimatorActivity::class.java)
            .findViewById<ViewGroup>(R.id.color_container)
        assertEquals(View.VISIBLE, (swatches.getChildAt(0) as ViewGroup).getChildAt(0).visibility)
        assertEquals(View.GONE, (swatches.getChildAt(6) as ViewGroup).getChildAt(0).visibility)
    }
}
