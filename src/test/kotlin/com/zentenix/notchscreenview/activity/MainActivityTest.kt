package com.zentenix.notchscreenview.activity

import android.view.View
import app.keywords.PremiumManager
import com.zentenix.notchscreenview.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The main screen: each entry opens its screen; back leads to the exit screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun fresh() = freshPreferences()


    private fun main(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        shadowOf(a).clearNextStartedActivities()
        return a
    }

    @Test
    fun eachEntryOpensItsScreen() {
        val main = main()
        val entries = linkedMapOf(
            R.id.homeNotification to NotificationActivity::class.java, R.id.homeMusic to MusicActivity::class.java,
            R.id.homeLiveAlerts to LiveAlertsActivity::class.java, R.id.homeDisplay to DisplayActivity::class.java,
            R.id.homeAnimator to AnimatorActivity::class.java, R.id.homeWaveTheme to WaveThemeActivity::class.java,
            R.id.homeQuickSettings to QuickSettingsActivity::class.java, R.id.homeHideNotch to HideNotchAppActivity::class.java,
            R.id.homeAppShortcuts to AppShortcutActivity::class.java, R.id.homeBluetooth to BluetoothActivity::class.java,
            R.id.homeWeather to WeatherActivity::class.java, R.id.homeTextSettings to TextSettingsActivity::class.java,
            R.id.homeOtherSettings to OtherNotchSettingsActivity::class.java, R.id.homeAppColor to NotchByAppColorActivity::class.java,
            R.id.homeLanguage to LanguageActivity::class.java, R.id.homeHelp to HelpActivity::class.java,
            R.id.homePremiumIcon to PremiumActivity::class.java, R.id.homePermissionBanner to PermissionActivity::class.java,
        )
        for ((id, screen) in entries) {
            main.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity?.component?.className)
        }
        @Suppress("DEPRECATION") main.onBackPressed()
        assertEquals(MSD_ExitingActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun premiumUserSeesNoPremiumEntry() {
        PremiumManager.savePurchase(RuntimeEnvironment.getApplication(), "lifetime_premium", System.currentTimeMillis())
        assertEquals(View.GONE, main().findViewById<View>(R.id.homePremiumIcon).visibility)
    }
}
