package com.zentenix.notchscreenview.settings

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import app.notch.NotchPanelUpdater
import app.notch.NotchViewHolder
import app.notch.NotchViews
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.MusicActivity
import com.zentenix.notchscreenview.activity.MusicBlockAppsActivity
import com.zentenix.notchscreenview.activity.NotchAutoKillActivity
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity
import com.zentenix.notchscreenview.activity.NotchByAppColorAllActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.activity.QuickSettingsActivity
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class IslandPanelScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshPrefsHandles() {
        // Static prefs handles would still point at an earlier test's app.
        PopupSettingsStore.permissionPrefs = null
        NotchPanelUpdater.prefs = null
        // The island's panel state is static too: what an earlier test's island showed.
        NotchPanelUpdater.quickSettings = mutableListOf()
        NotchPanelUpdater.appItems = ArrayList()
        MyAccesibilityService.quickSettingsAdapter = null
    }

    private fun connectIsland(): MyAccesibilityService {
        PreferenceStore.putBoolean(app, "isIslandEnabled", true)
        val service = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        idle()
        return service
    }

    /** Taps the running island, which opens its expanded control panel. */
    private fun expandIsland(shown: () -> Boolean) {
        val small = MyAccesibilityService.mFloatingSmallView!!
        val t = SystemClock.uptimeMillis()
        small.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        small.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idleUntil { NotchViews.containerLayout?.visibility == View.VISIBLE && shown() }
    }

    @Test
    fun addedAndRemovedQuickSettingsAreWhatTheIslandPanelLists() {
        val screen = openFromMain(R.id.homeQuickSettings, QuickSettingsActivity::class.java)
        val list = screen.recyclerView!!
        // Nothing added yet: header, second header, then the catalogue (Wi-Fi first, Bluetooth next).
        list.row(2).findViewById<View>(R.id.btnAdd).performClick() // Wi-Fi
        list.row(3).findViewById<View>(R.id.btnAdd).performClick() // Bluetooth
        list.row(1).findViewById<View>(R.id.btnRemove).performClick() // Wi-Fi again
        val stored = app.getSharedPreferences("QuickSettingsPrefs", 0).getString("quick_setting_list", null)!!
        assertTrue(stored.contains("BLUETOOTH") && !stored.contains("WIFI"))

        connectIsland()
        expandIsland { MyAccesibilityService.quickSettingsAdapter?.itemCount == 1 }
        val tiles = MyAccesibilityService.quickSettingsAdapter!!
        assertEquals(1, tiles.itemCount)
        assertEquals(View.VISIBLE, NotchViewHolder.listView!!.visibility)
        assertEquals("BLUETOOTH", NotchPanelUpdater.quickSettings.single()!!.type.name)
    }

    @Test
    fun addedShortcutAppIsStoredAndShownOnTheIslandPanel() {
        installApp("org.example.maps", "Maps")
        val screen = openFromMain(R.id.homeAppShortcuts, AppShortcutActivity::class.java)
        idleUntil { screen.adapter != null }
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = screen.adapter!!
        val maps = adapter.remainingApps.indexOfFirst { it?.packageName == "org.example.maps" }
        list.row(maps + 2).findViewById<View>(R.id.btnAdd).performClick()
        assertEquals("org.example.maps",
            app.getSharedPreferences("QuickSettingsPrefs", 0).getString("selected_apps", null))

        // Opened again, the screen starts with it added (and not among the others).
        val again = Robolectric.buildActivity(AppShortcutActivity::class.java).setup().get()
        idleUntil { again.adapter != null }
        assertEquals(listOf("org.example.maps"), again.adapter!!.selectedApps.map { it.packageName })
        assertTrue(again.adapter!!.remainingApps.none { it?.packageName == "org.example.maps" })

        // The quick-settings screen counts it, and the expanded island shows it in its first slot.
        val quick = Robolectric.buildActivity(QuickSettingsActivity::class.java).setup().get()
        assertEquals("1 Apps", quick.binding!!.countApp.text.toString())
        connectIsland()
        fun firstTitle() = MyAccesibilityService.mFloatingBigView?.findViewById<TextView>(R.id.firstTitle)?.text?.toString()
        expandIsland { firstTitle() == "Maps" }
        val firstTitle = MyAccesibilityService.mFloatingBigView!!.findViewById<TextView>(R.id.firstTitle)
        assertEquals("Maps", firstTitle.text.toString())
    }

    @Test
    fun musicSwitchTurnsMusicOffAndOnOnceBothAccessesAreGiven() {
        // The screen's disc turns for ever (each turn starts the next), so it is only created:
        // idling the looper with it on screen would never end.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.homeMusic).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MusicActivity::class.java.name, intent.component?.className)
        var screen = Robolectric.buildActivity(MusicActivity::class.java, intent).create().get()
        // Without the accessibility and notification access the switch asks for them.
        screen.binding!!.imgSwitchMusicMain.performClick()
        assertEquals(PermissionActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(PreferenceStore.getBoolean(app, "isMusicEnabled", true))
        screen.finish()

        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, MyAccesibilityService::class.java).flattenToString())
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, FloatingNotifService::class.java).flattenToString())
        screen = Robolectric.buildActivity(MusicActivity::class.java, intent).create().get()
        screen.binding!!.imgSwitchMusicMain.performClick()
        assertFalse(PreferenceStore.getBoolean(app, "isMusicEnabled", true))
        assertEquals(R.drawable.switch_off_new, shadowOf(screen.binding!!.imgSwitchMusicMain.drawable).createdFromResId)
        screen.binding!!.imgSwitchMusicMain.performClick()
        assertTrue(PreferenceStore.getBoolean(app, "isMusicEnabled", false))
        screen.finish()
    }

    @Test
    fun blockingAPlayerStoresItAndASecondTapUnblocksIt() {
        installApp("org.example.player", "Player")
        val screen = Robolectric.buildActivity(MusicBlockAppsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvAppList)
        idleUntil { screen.findViewById<View>(R.id.loadingLayout).visibility == View.GONE }
        fun playerRow(): View {
            for (i in 0 until list.adapter!!.itemCount) {
                val row = list.row(i)
                if (row.findViewById<TextView>(R.id.txtAppName)?.text?.toString() == "Player") return row
            }
            throw AssertionError("Player is not listed")
        }
        playerRow().performClick()
        assertTrue(AppPrefs.getBoolean(app, "music_org.example.player", false))
        idle()
        playerRow().performClick()
        assertFalse(AppPrefs.getBoolean(app, "music_org.example.player", true))
    }

    @Test
    fun positionAndStyleFromTheDisplayScreenMoveTheRunningIsland() {
        connectIsland()
        val screen = openFromMain(R.id.homeDisplay, DisplayActivity::class.java)
        val before = PreferenceStore.getInt(app, 15, "y_coordinate")
        screen.increaseButton().performClick()
        val after = PreferenceStore.getInt(app, 15, "y_coordinate")
        assertTrue(after > before)
        assertEquals(after, MyAccesibilityService.floatingSmallParams!!.y)

        screen.findViewById<View>(R.id.layoutNotchStyle2).performClick()
        assertEquals(2, PreferenceStore.getInt(app, 1, "keyNotchStyle"))
    }

    @Test
    fun allAppsColourListShowsAnAppsOwnColour() {
        installApp("org.example.chat", "Chat")
        AppPrefs.saveCustomAppColor(app, "org.example.chat", "#FF00FF00")
        val byApp = openFromMain(R.id.homeAppColor, NotchByAppColorActivity::class.java)
        byApp.statusText.performClick()
        val intent = shadowOf(byApp).nextStartedActivity
        assertEquals(NotchByAppColorAllActivity::class.java.name, intent.component?.className)

        val all = Robolectric.buildActivity(NotchByAppColorAllActivity::class.java, intent).setup().get()
        val list = all.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        idleUntil { list.adapter != null }
        val row = list.row(0)
        assertEquals("Chat", row.findViewById<TextView>(R.id.txtAppName).text.toString())
        fun swatch() = ReflectionHelpers.callInstanceMethod<Int>(list.row(0).findViewById<android.widget.ImageView>(R.id.bgNotchColor).colorFilter, "getColor")
        assertEquals(android.graphics.Color.GREEN, swatch())

        // A tap picks the app's colour, a long press resets it to the notch colour (black).
        row.performClick()
        idle()
        val picker = all.supportFragmentManager.findFragmentByTag("NotchByAppColorPicker") as com.jaredrummler.android.colorpicker.ColorPickerDialog
        picker.onColorChanged(android.graphics.Color.BLUE)
        (picker.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("#FF0000FF", AppPrefs.getCustomAppColor(app, "org.example.chat"))
        assertEquals(android.graphics.Color.BLUE, swatch())
        list.row(0).performLongClick()
        idle()
        assertEquals(null, AppPrefs.getCustomAppColor(app, "org.example.chat"))
        assertEquals(android.graphics.Color.BLACK, swatch())
    }

    @Test
    fun autoKillGeneralCardOpensTheAppDetails() {
        // An unlisted maker's general card sends the user to this app's details page.
        val screen = Robolectric.buildActivity(NotchAutoKillActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.otherDone).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next?.action)
        assertEquals("package:" + app.packageName, next?.dataString)
    }

    @Test
    fun autoKillGuideShowsTheStepsOfTheDeviceMaker() {
        // An unlisted maker gets only the general card.
        var screen = Robolectric.buildActivity(NotchAutoKillActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.txt_allDevice).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.batteryOptimization).visibility)

        // On Tecno the battery step opens the power usage settings.
        val maker = Build.MANUFACTURER
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "TECNO")
        try {
            screen = Robolectric.buildActivity(NotchAutoKillActivity::class.java).setup().get()
            assertEquals(View.GONE, screen.findViewById<View>(R.id.otherOptimization).visibility)
            screen.findViewById<View>(R.id.batteryDone).performClick()
            assertEquals("com.android.settings.Settings\$PowerUsageSummaryActivity",
                shadowOf(screen).nextStartedActivity.component?.className)
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", maker)
        }
    }
}
