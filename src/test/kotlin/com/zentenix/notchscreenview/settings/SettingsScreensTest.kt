package com.zentenix.notchscreenview.settings

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.recyclerview.widget.RecyclerView
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity
import com.zentenix.notchscreenview.activity.AppUsesActivity
import com.zentenix.notchscreenview.activity.OtherNotchSettingsActivity
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import java.util.Calendar
import app.notch.NotchState
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.HideNotchAppActivity
import com.zentenix.notchscreenview.activity.LanguageActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity
import android.os.BatteryManager
import android.widget.RadioButton
import android.widget.TextView
import app.keywords.BatteryAnimations
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.SharedPrefer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshPrefsHandle() {
        // The shared prefs handle is a static that would still point at an earlier test's app.
        PopupSettingsStore.permissionPrefs = null
    }

    @After
    fun restoreLocale() {
        // The language resolver sets the process-wide default locale.
        Locale.setDefault(Locale.ENGLISH)
        NotchState.setNotchEnabled(true)
    }

    @Test
    fun hiddenAppHidesTheRunningIslandOnlyInThatApp() {
        val chat = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.chat"
                name = "org.example.chat.Main"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.chat" }
            }
            nonLocalizedLabel = "Chat"
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), chat
        )
        val screen = openFromMain(R.id.homeHideNotch, HideNotchAppActivity::class.java)
        idleUntil { screen.appAdapter != null }
        screen.appListView.row(0).performClick()
        assertTrue(PreferenceStore.getBoolean(app, "hidenotch_org.example.chat", false))

        val service = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        idle()
        fun bringToFront(pkg: String) {
            service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
            idle()
        }
        bringToFront("org.example.chat")
        assertFalse(NotchState.notchEnabled)
        assertEquals(View.INVISIBLE, MyAccesibilityService.layoutCollapsed!!.visibility)

        bringToFront("org.example.mail")
        assertTrue(NotchState.notchEnabled)
    }

    @Test
    fun titleSizeIsStoredUnderTheKeyTheIslandReads() {
        val screen = openFromMain(R.id.homeTextSettings, TextSettingsActivity::class.java)
        val seek = screen.binding!!.settingSeektitle
        // Dragged to the largest title size the bar allows (the default is smaller).
        val largest = seek.max
        assertTrue(seek.progress < largest)
        seek.progress = largest
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertEquals(largest.toFloat(), screen.binding!!.settingTitleNotif.textSize)
        assertEquals(largest, PreferenceStore.getInt(app, 0, "key_notif_title_size"))
    }

    @Test
    fun pickedLanguageIsStoredAndTheMainScreenReloadsInIt() {
        val screen = openFromMain(R.id.homeLanguage, LanguageActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerLanguage)
        list.row(4).performClick() // French
        screen.findViewById<View>(R.id.btn_apply).performClick()

        assertEquals("fr", SharedPrefer(app).getStringValue("my_languageCode"))
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun colourByAppIsSwitchedOnAndTakesTheIconsMainColour() {
        val screen = openFromMain(R.id.homeAppColor, NotchByAppColorActivity::class.java)
        assertFalse(AppPrefs.isAutoColorAppWise(app))
        screen.toggleImage.performClick()
        assertTrue(AppPrefs.isAutoColorAppWise(app))
        screen.toggleImage.performClick()
        assertFalse(AppPrefs.isAutoColorAppWise(app))

        // The colour of an app is its icon's dominant colour; an icon with nothing drawn gives the
        // island's own colour.
        val red = ColorDrawable(Color.rgb(200, 20, 20)).apply { setBounds(0, 0, 48, 48) }
        val found = NotchByAppColorActivity.getDominantColor(red, Color.BLACK)
        // Palette works on 5-bit channels, so the colour comes back within a step of 8.
        assertTrue(Math.abs(Color.red(found) - 200) < 8 && Math.abs(Color.green(found) - 20) < 8 && Math.abs(Color.blue(found) - 20) < 8)
        assertEquals(Color.BLUE, NotchByAppColorActivity.getDominantColor(ColorDrawable(Color.TRANSPARENT), Color.BLUE))
    }

    @Test
    fun oneBatteryAnimationIsChosenStoredAndFollowsTheBatteryLevel() {
        // A fresh process: no animation marked in memory.
        BatteryAnimations.animations.forEach { it.selected = false }
        var screen = Robolectric.buildActivity(SmallChargingNotchAnimActivity::class.java).setup().get()
        fun selectedRows() = (0..5).filter { i ->
            shadowOf(screen.animationList!!.row(i).background).createdFromResId == R.drawable.battery_notch_animation_option_selected_background }
        screen.animationList!!.row(5)
        idle()
        screen.animationList!!.row(3).performClick()
        screen.animationList!!.row(5).performClick()
        assertEquals(listOf(5), selectedRows())
        assertEquals(5, PopupSettingsStore.getAppPreferences(app)!!.getInt("key_charging_connect_popup_notch_number", 0))

        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 63).putExtra(BatteryManager.EXTRA_SCALE, 100))
        idle()
        assertEquals("63", screen.animationList!!.row(0).findViewById<TextView>(R.id.batteryPercentage).text.toString())

        // Without premium the switch opens the premium screen.
        screen.findViewById<View>(R.id.notchSwitch).performClick()
        assertEquals(PremiumActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        BatteryAnimations.animations.forEach { it.selected = false }
        screen = Robolectric.buildActivity(SmallChargingNotchAnimActivity::class.java).setup().get()
        assertEquals(listOf(5), selectedRows())

        // With premium (a purchase the store reports) the switch turns the island's animation on.
        com.android.billingclient.api.BillingClient.addTestPurchase(com.android.billingclient.api.BillingClient.ProductType.INAPP,
            com.android.billingclient.api.Purchase("order-1", listOf(PremiumActivity.LIFETIME_ID), System.currentTimeMillis(), "token-1",
                com.android.billingclient.api.Purchase.PurchaseState.PURCHASED, false, "{}", ""))
        try {
            Robolectric.buildActivity(PremiumActivity::class.java, Intent(app, PremiumActivity::class.java).putExtra("comesfrom_new", true)).setup()
            org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        } finally {
            com.android.billingclient.api.BillingClient.clearTestPurchases()
        }
        screen.findViewById<View>(R.id.notchSwitch).performClick()
        assertTrue(PopupSettingsStore.getAppPreferences(app)!!.getBoolean("key_small_charging_connect_popup", false))
    }

    @Test
    fun usageTotalsAddEachAppsSessionsOfToday() {
        installApp("org.example.chat", "Chat")
        installApp("org.example.mail", "Mail")
        val now = System.currentTimeMillis()
        // Today's sessions lie hours before now: here the day starts 14 hours before now, whenever the test runs.
        val zone = java.util.TimeZone.getDefault()
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT%+d".format(14 - Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))))
        try {
            val midnight = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            val base = maxOf(midnight + 60_000, now - 3 * 3_600_000L)
            val min = 60_000L
            val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
            // Chat: two sessions today, 40 + 25 minutes; a session of yesterday does not count.
            usage.addEvent("org.example.chat", midnight - 30 * min, UsageEvents.Event.ACTIVITY_RESUMED)
            usage.addEvent("org.example.chat", midnight - 10 * min, UsageEvents.Event.ACTIVITY_PAUSED)
            usage.addEvent("org.example.chat", base, UsageEvents.Event.ACTIVITY_RESUMED)
            usage.addEvent("org.example.chat", base + 40 * min, UsageEvents.Event.ACTIVITY_PAUSED)
            usage.addEvent("org.example.chat", base + 50 * min, UsageEvents.Event.ACTIVITY_RESUMED)
            usage.addEvent("org.example.chat", base + 75 * min, UsageEvents.Event.ACTIVITY_STOPPED)
            // Mail: still in front, so it counts up to now.
            usage.addEvent("org.example.mail", now - 5 * min, UsageEvents.Event.ACTIVITY_RESUMED)

            val screen = Robolectric.buildActivity(AppUsesActivity::class.java).setup().get()
            val list = screen.binding!!.rvAuUses
            idleUntil { list.visibility == View.VISIBLE && screen.usageList.size == 2 }
            fun rowTexts(i: Int) = list.row(i).let {
                listOf(it.findViewById<android.widget.TextView>(R.id.tvAppName).text.toString(),
                    it.findViewById<android.widget.TextView>(R.id.tvTime).text.toString())
            }
            assertEquals(listOf("Chat", "1h 5m"), rowTexts(0))
            assertEquals(listOf("Mail", "5m"), rowTexts(1))
        } finally {
            java.util.TimeZone.setDefault(zone)
        }
    }

    @Test
    fun smallNotchRightSideKeepsOneChoiceAndReopensWithIt() {
        val screen = openFromMain(R.id.homeOtherSettings, OtherNotchSettingsActivity::class.java)
        screen.findViewById<RadioButton>(R.id.radioTwo).performClick()
        assertFalse(screen.findViewById<RadioButton>(R.id.radioDefault).isChecked)
        val reopened = Robolectric.buildActivity(OtherNotchSettingsActivity::class.java).setup().get()
        assertTrue(reopened.findViewById<RadioButton>(R.id.radioTwo).isChecked)
        assertEquals(View.VISIBLE, reopened.findViewById<View>(R.id.iconTwo).visibility)
    }

    @Test
    fun otherSettingsStoreTheSwitchAndTheAutoHideDelay() {
        val screen = openFromMain(R.id.homeOtherSettings, OtherNotchSettingsActivity::class.java)
        assertFalse(AppPrefs.isShowNotchInLandscape(app))
        screen.findViewById<View>(R.id.shareIcon).performClick()
        assertTrue(AppPrefs.isShowNotchInLandscape(app))

        // Dragging the auto-hide bar to the 5-minute step stores the delay when the drag ends.
        val bar = screen.findViewById<android.widget.SeekBar>(R.id.durationSeekBar)
        val step = screen.durationOptions.indexOf(300)
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        bar.progress = step
        drag.onProgressChanged(bar, step, true)
        drag.onStopTrackingTouch(bar)
        assertEquals(300_000L, AppPrefs.getAutoHideAfter(app))
    }
}
