/*
 * Builds the screen where the user arranges quick-setting tiles and reviews up to five chosen app
 * shortcuts. Its settings live in SharedPreferences, which fall back to device-protected storage
 * while the user is still locked. onCreate sets up the window, the ad slot and the click handlers,
 * then decodes the saved tile list from JSON. It hands that list, along with every tile not yet
 * saved, to the editing adapter, which also supplies the drag callback. onResume rebuilds the app
 * shortcut slots and both switch images from stored preferences each time the screen returns, so
 * changes made elsewhere show up without recreating the activity.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.UserManager
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ActivityInsetsListener
import app.listeners.QuickSettingsClickListener
import app.lanrano.QuickSettingsBinding
import app.keywords.PopupSettingsStore
import adapters.QuickSettingsEditAdapter
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.Models.QuickSettingType
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import utils.WindowUtils
import yandex.YandexAdLoader

class QuickSettingsActivity : BaseActivity() {
    var recyclerView: RecyclerView? = null
    var adapter: QuickSettingsEditAdapter? = null
    var binding: QuickSettingsBinding? = null
    private var prefs: SharedPreferences? = null
    /**
     * Fixed catalog of the twelve tiles, filled in onCreate; savedSettings and visibleSettings are
     * both derived from it.
     */
    private val allSettings: MutableList<QuickSetting> = ArrayList()
    /**
     * Tiles from allSettings whose type is absent from savedSettings, i.e. those the user can
     * still add.
     */
    private val visibleSettings: MutableList<QuickSetting> = ArrayList()
    /**
     * User's saved tiles in stored order, decoded from JSON in onCreate; stays empty when nothing
     * is stored or decoding fails.
     */
    private val savedSettings: MutableList<QuickSetting> = ArrayList()
    /**
     * Five icon slots matched by index with titleViews, so entry i of each list belongs to the
     * same row.
     */
    private var logoViews: List<ImageView> = emptyList()
    private var titleViews: List<TextView> = emptyList()
    /**
     * Rebuilt from preferences in every onResume; cleared and refilled in place rather than
     * reassigned.
     */
    private val selectedApps: MutableList<AppItem> = ArrayList<AppItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QuickSettingsBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())

        // Apply edge-to-edge display
        enableEdgeToEdge()

        // Asks for dark status and navigation bar icons. API 30 and up use the insets controller;
        // older versions OR the two light flags into the existing decor view flags so other bits
        // are kept. Every failure is swallowed so a window problem never stops the screen from
        // opening.
        try {
            val window: Window? = window
            if (window != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val insetsController: WindowInsetsController? = window.insetsController
                        if (insetsController != null) {
                            insetsController.setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                            (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)

                    }
                } catch (ignored: WindowManager.BadTokenException) {
                } catch (ignored: NullPointerException) {
                }
            }
        } catch (ignored: Exception) {
        }

        val mainView = findViewById<View>(R.id.main)
        // Insets listener installed on the root view so its content can be kept clear of the
        // system bars once edge-to-edge drawing is on.
        ViewCompat.setOnApplyWindowInsetsListener(
            mainView,
            ActivityInsetsListener(20)
        )
        recyclerView = findViewById<RecyclerView?>(R.id.recyclerView)
        recyclerView?.setLayoutManager(LinearLayoutManager(this))

        // ===== check if device storage had been unlocked or not =====
        val um = getSystemService(USER_SERVICE) as UserManager?
        prefs = if (um != null && um.isUserUnlocked()) {
            // ✅ Normal storage available
            getSharedPreferences("QuickSettingsPrefs", MODE_PRIVATE)
        } else {
            // ❌ Device locked → use direct boot storage
            val deviceContext = this.createDeviceProtectedStorageContext()
            deviceContext?.getSharedPreferences("QuickSettingsPrefs", MODE_PRIVATE)
        }

        MainActivity.rateresumechecker = true
        // Each control gets its own listener instance keyed by a distinct integer, 0 to 8 across
        // onCreate; that integer is the only thing that tells the listeners apart here.
        if (binding != null) binding!!.imgSwitchQuick.setOnClickListener(
            QuickSettingsClickListener(
                this,
                0
            )
        )
        if (binding != null) binding!!.imgSwitchLockScreenQuick.setOnClickListener(
            QuickSettingsClickListener(
                this,
                1
            )
        )
        // Picks one ad path in order: the config check first, then the network name prefix, then
        // the plain native loader as the fallback when the name is empty or matches neither
        // prefix. Any exception is dropped so an ad failure never blocks the settings UI.
        try {
            val myAppIsland = MyAppIsland.instance

            if (AdConfig.isYandexAd(this)) {
                val yandexparentplayerlay =
                    findViewById<RelativeLayout>(R.id.parentYandNative)
                val yandex_layout = findViewById<FrameLayout>(R.id.frameYandNative)
                YandexAdLoader.loadNative(
                    this,
                    yandexparentplayerlay,
                    yandex_layout,
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork()
                    .startsWith("google")
            ) {
                AdLoaderHelper.showBannerAd(
                    this,
                    findViewById(R.id.framSmall),
                    findViewById(R.id.rlBanner),
                    1,
                    true
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork()
                    .startsWith("fb")
            ) {
                NativeAdLoader2.showFacebookNative(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout),
                    null,
                    null
                )
            } else {
                NativeAdLoader2.showNative(
                    this,
                    findViewById(R.id.rlBanner),
                    findViewById(R.id.framSmall),
                    1
                )
            }
        } catch (e: Exception) {
        }

        // Order here sets slot order; onResume writes the i-th selected app into the i-th logo and
        // title.
        logoViews = listOf(
            findViewById<ImageView>(R.id.firstlogo),
            findViewById<ImageView>(R.id.secondlogo),
            findViewById<ImageView>(R.id.thirdlogo),
            findViewById<ImageView>(R.id.fourthlogo),
            findViewById<ImageView>(R.id.fifthlogo)
        )
        titleViews = listOf(
            findViewById<TextView>(R.id.firstTitle),
            findViewById<TextView>(R.id.secondTitle),
            findViewById<TextView>(R.id.thirdTitle),
            findViewById<TextView>(R.id.fourthTitle),
            findViewById<TextView>(R.id.fifthTitle)
        )
        // Master list; its order becomes the order of the addable tiles, since remaining is built
        // by walking it from the start.
        allSettings.add(QuickSetting("Wi-Fi", QuickSettingType.WIFI))
        allSettings.add(QuickSetting("Bluetooth", QuickSettingType.BLUETOOTH))
        allSettings.add(QuickSetting("Dark Mode", QuickSettingType.DARK_MODE))
        allSettings.add(QuickSetting("Mobile Data", QuickSettingType.MOBILE_DATA))
        allSettings.add(QuickSetting("Torch", QuickSettingType.TORCH))
        allSettings.add(QuickSetting("Airplane Mode", QuickSettingType.AIRPLANE_MODE))
        allSettings.add(QuickSetting("DND", QuickSettingType.DND))
        allSettings.add(QuickSetting("Lock Orientation", QuickSettingType.ORIENTATION))
        allSettings.add(QuickSetting("Hotspot", QuickSettingType.HOTSPOT))
        allSettings.add(QuickSetting("Location", QuickSettingType.LOCATION))
        allSettings.add(QuickSetting("Ring", QuickSettingType.MUTE))
        allSettings.add(QuickSetting("Vibrate", QuickSettingType.VIBRATE))


        // A missing key leaves savedSettings empty. Malformed JSON, or JSON that decodes to null
        // so that the !! throws, is caught and also leaves it empty, which makes all twelve tiles
        // addable.
        val settingsJson = prefs?.getString("quick_setting_list", null)
        if (settingsJson != null) {
            try {
                // The anonymous TypeToken keeps the generic list type, so Gson builds QuickSetting
                // objects rather than untyped maps.
                val type = object : TypeToken<MutableList<QuickSetting>?>() {
                }.type
                val list: MutableList<QuickSetting>? = Gson().fromJson(settingsJson, type)
                savedSettings.addAll(list!!)
            } catch (ignored: Exception) {
            }
        }
        // Settings not yet saved by the user remain available for adding
        val remaining = ArrayList<QuickSetting>()
        // Keeps each catalog tile whose type matches no saved tile. Example: if Wi-Fi and Torch
        // are saved, remaining holds the other ten in catalog order.
        for (setting in allSettings) {
            var exists = false
            for (saved in savedSettings) {
                if (saved.type === setting.type) {
                    exists = true
                    break
                }
            }
            if (!exists) remaining.add(setting)
        }

        visibleSettings.addAll(remaining)
        // Passes the field lists themselves plus prefs, so the adapter is given the same list
        // objects this activity holds.
        adapter = QuickSettingsEditAdapter(savedSettings, visibleSettings, prefs, this)
        if (binding != null) binding!!.appShortcut.setOnClickListener(
            QuickSettingsClickListener(
                this,
                2
            )
        )
        if (binding != null) binding!!.firstRow.setOnClickListener(
            QuickSettingsClickListener(
                this,
                3
            )
        )
        if (binding != null) binding!!.secondRow.setOnClickListener(
            QuickSettingsClickListener(
                this,
                4
            )
        )
        if (binding != null) binding!!.thirdRow.setOnClickListener(
            QuickSettingsClickListener(
                this,
                5
            )
        )
        if (binding != null) binding!!.fourthRow.setOnClickListener(
            QuickSettingsClickListener(
                this,
                6
            )
        )
        if (binding != null) binding!!.fifthRow.setOnClickListener(
            QuickSettingsClickListener(
                this,
                7
            )
        )
        if (binding != null) binding!!.backButton.setOnClickListener(
            QuickSettingsClickListener(
                this,
                8
            )
        )
        if (binding != null) WindowUtils.applyPadding(binding!!.backButton)
        recyclerView?.setAdapter(adapter)
        // Row dragging is enabled only when the adapter offers a callback; with null the list is
        // still shown but cannot be reordered by touch.
        val callback: ItemTouchHelper.Callback? = adapter?.dragCallback
        if (callback != null) {
            ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing first means a shorter stored list never leaves entries behind from an earlier
        // resume.
        selectedApps.clear()
        // Stored as one comma-joined package string. The empty default splits to a single blank
        // name whose lookup throws and is skipped, giving zero apps. Example: "a.b,c.d" yields two
        // lookups, and a package that is no longer installed is silently dropped.
        val savedList = prefs?.getString("selected_apps", "")
        if (savedList != null) {
            val packageNames: List<String> = savedList.split(",")
            val restoredApps = mutableListOf<AppItem>()
            for (pkg in packageNames) {
                try {
                    val appInfo =
                        packageManager.getApplicationInfo(pkg, 0)
                    val name =
                        packageManager.getApplicationLabel(appInfo).toString()
                    restoredApps.add(AppItem(name, appInfo.packageName))
                } catch (ignored: PackageManager.NameNotFoundException) {
                }
            }
            // ✅ Preserve the same list instance
            selectedApps.addAll(restoredApps)
        }

        // Wipes all five slots before refilling, so a slot used last time but not now ends up
        // blank.
        for (logo in logoViews) {
            Glide.with(this).clear(logo)
        }
        for (title in titleViews) {
            title.setText("")
        }

        var i = 0
        // Icon load errors are caught per app, but the title is still written so the slot keeps
        // its name.
        for (app in selectedApps) {
            try {
                Glide.with(this)
                    .load(packageManager.getApplicationIcon(app.packageName))
                    .into(logoViews[i])
            } catch (ignored: Exception) {
            }
            titleViews[i].setText(app.appName)
            i++
        }
        if (binding != null) {
            // Count comes from the restored list, so packages whose lookup failed are not
            // included.
            binding!!.countApp.setText(selectedApps.size.toString() + " Apps")
        }
        // Shows the add placeholder in the first free slot while fewer than five apps fill them.
        // Example: with three apps, slots 0 to 2 show apps, slot 3 shows "Add App" and slot 4
        // stays blank; with five apps no placeholder is drawn.
        if (selectedApps.size <= 4) {
            Glide.with(this).load(resources.getDrawable(R.drawable.ic_add_placholder))
                .into(logoViews[selectedApps.size])
            titleViews[selectedApps.size].setText("Add App")
        }

        //control panel
        try {
            // Fills the shared static prefs lazily, using the same unlock check as onCreate but a
            // different file name.
            if (PopupSettingsStore.permissionPrefs == null) {
                val um = getSystemService(USER_SERVICE) as UserManager?
                PopupSettingsStore.permissionPrefs =
                    if (um != null && um.isUserUnlocked()) {
                        // ✅ Normal storage available
                        getSharedPreferences(
                            "time_pref_key", MODE_PRIVATE
                        )
                    } else {
                        // ❌ Device locked, fallback to Direct Boot storage
                        this.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", MODE_PRIVATE)
                    }
            }
        } catch (ignored: Exception) {
        }
        // Defaults to off when the key is absent, prefs are unavailable or the read fails.
        var isControlPanelEnabled = false
        try {
            isControlPanelEnabled =
                if (PopupSettingsStore.permissionPrefs != null) PopupSettingsStore.permissionPrefs!!.getBoolean(
                    "key_show_control_panel", false
                ) else false
        } catch (ignored: Exception) {
        }

        try {
            if (isControlPanelEnabled) {
                binding?.imgSwitchQuick?.setImageResource(R.drawable.on)
            } else {
                binding?.imgSwitchQuick?.setImageResource(R.drawable.off)
            }
        } catch (e: Exception) {
        }


        //for Lock Screen Control Panel
        var isLockScreenControlPanelEnabled = true
        // Repeats the lazy setup so this block still has prefs if the first attempt left them
        // null; otherwise the check is false and nothing happens.
        try {
            if (PopupSettingsStore.permissionPrefs == null) {
                val um = getSystemService(USER_SERVICE) as UserManager?
                PopupSettingsStore.permissionPrefs =
                    if (um != null && um.isUserUnlocked) {
                        // ✅ Normal storage available
                        getSharedPreferences("time_pref_key", MODE_PRIVATE)
                    } else {
                        // ❌ Device locked, fallback to Direct Boot storage
                        this.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", MODE_PRIVATE)
                    }
            }
        } catch (ignored: Exception) {
        }

        // Unlike the control panel switch, this one defaults to on: a missing key, missing prefs
        // or a read error all keep it true.
        try {
            isLockScreenControlPanelEnabled =
                if (PopupSettingsStore.permissionPrefs != null) PopupSettingsStore.permissionPrefs!!.getBoolean(
                    "key_controlpanel_in_lock_screen", true
                ) else true
        } catch (ignored: Exception) {
        }
        if (isLockScreenControlPanelEnabled) {
            binding?.imgSwitchLockScreenQuick?.setImageResource(R.drawable.on)
        } else {
            binding?.imgSwitchLockScreenQuick?.setImageResource(R.drawable.off)
        }
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
