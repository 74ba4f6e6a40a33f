package com.zentenix.notchscreenview.activity

import android.net.ConnectivityManager
import android.widget.TextView
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The launcher screen: where the splash hands on to, for a new user, a returning one and one offline. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun fresh() = freshPreferences()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch(): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        return splash
    }

    @Test
    fun firstRunOpensTheLanguageScreen() {
        val splash = launch()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LanguageActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("wantNext", false))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun returningUserGoesStraightToTheMainScreen() {
        PreferenceStore.putBoolean(app, "isLanguageKeyShown", true)
        val splash = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun offlineFreeUserWaitsOnTheRetryDialogUntilTheNetworkIsBack() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val online = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(splash).nextStartedActivity)

        // Retry while still offline: the dialog stays and the user is told why.
        splash.startTime = 0L
        dialog.findViewById<TextView>(R.id.btnClickRetry).performClick()
        assertEquals("Check your internet connection!", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        shadowOf(cm).setActiveNetworkInfo(online)
        splash.startTime = 0L
        dialog.findViewById<TextView>(R.id.btnClickRetry).performClick()
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        assertFalse(dialog.isShowing)
        assertTrue(shadowOf(splash).nextStartedActivity != null)
    }
}
