/*
 * Shows a Bluetooth feature screen whose status image reads on or off, and loads one ad variant
 * chosen from the ad configuration. onCreate sets the layout first, then styles the system bars,
 * installs the insets listener, wires click listeners on the layout and the status image, and
 * loads the ad. The two views are resolved lazily, so their first use must come after
 * setContentView. onResume recomputes the image each time the screen returns: the stored
 * "key_show_bluetooth" flag and the runtime Bluetooth permissions must both hold for the on
 * drawable.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.UserManager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import edgetoedge.EdgeToEdgeHelper
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import utils.WindowUtils
import permissions.PermissionChecker
import app.keywords.PopupSettingsStore
import strings.StringUtils2
import app.listeners.ActivityInsetsListener
import app.listeners.BluetoothClickListener
import app.listeners.BluetoothViewLookup
import androidx.core.view.ViewCompat
import yandex.YandexAdLoader

class BluetoothActivity : BaseActivity() {

    /**
     * Resolved on first access through the lookup with an index and a cast; INITIAL_STATE gives
     * the layout and INITIAL_STATE + 1 the status image, so changing the constant shifts both.
     */
    private val bluetoothLayout: LinearLayout by lazy { BluetoothViewLookup(this, INITIAL_STATE).invoke() as LinearLayout }
    private val statusImage: ImageView by lazy { BluetoothViewLookup(this, INITIAL_STATE + 1).invoke() as ImageView }

    /**
     * Runtime permission set by API level: on 31 (S) and newer the CONNECT and SCAN permissions,
     * before that the legacy BLUETOOTH and BLUETOOTH_ADMIN pair.
     */
    private val bluetoothPermissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
        )
    } else {
        arrayOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
        )
    }

    /**
     * Returns true only when every permission in the API-level set is granted, stopping at the
     * first denied one; for example, on API 33 with CONNECT granted and SCAN denied it returns
     * false.
     */
    fun checkBluetoothPermissions(): Boolean {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
        } else {
            arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
        }

        for (permission in permissions) {
            if (PermissionChecker.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    companion object {
        const val INITIAL_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth)

        EdgeToEdgeHelper.enable(this)
        try {
            window?.let { win ->
                try {
                    // setSystemBarsAppearance takes a value and then a mask, so passing the same
                    // bits for both turns on light status and navigation bars (dark icons) without
                    // touching other appearance bits.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        win.insetsController?.apply {
                            setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                        }
                    } else {
                        // Light status and navigation bar icons before API 30
                        @Suppress("DEPRECATION")
                        win.decorView.systemUiVisibility = win.decorView.systemUiVisibility or (
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        )
                    }
                } catch (e: WindowManager.BadTokenException) {

                } catch (e: NullPointerException) {

                }
            }
        } catch (e: Exception) {
        }
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<android.view.View>(R.id.main),
            ActivityInsetsListener(0)
        )

        // The same listener class serves both clickable views, told apart by the index:
        // INITIAL_STATE here for the layout and INITIAL_STATE + 1 for the status image below.
        bluetoothLayout.setOnClickListener(BluetoothClickListener(this, INITIAL_STATE))


        WindowUtils.applyTo(bluetoothLayout)
        MainActivity.rateresumechecker = true
        try {
            MyAccesibilityService.setContext(applicationContext)
        } catch (e: Exception) {
        }
        try {
            val island = MyAppIsland.instance
            // Show the ad matching the configured network
            if (AdConfig.isYandexEnabled(this)) {
                // The Yandex flag is checked first and wins over any network name; otherwise the
                // network string is compared with "google", then "fb", and any other or empty
                // value falls through to the generic banner loader.
                YandexAdLoader.loadNativeAd(
                    this,
                    findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative),
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && StringUtils2.matches(AdConfig.getAdNetwork(), "google", false)) {
                AdLoaderHelper.showBannerAd(
                    this,
                    findViewById(R.id.framSmall),
                    findViewById(R.id.rlBanner),
                    INITIAL_STATE + 1,
                    true
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && StringUtils2.matches(AdConfig.getAdNetwork(), "fb", false)) {
                NativeAdLoader2.loadFacebookAd(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout),
                    null,
                    null
                )
            } else {
                NativeAdLoader2.loadBanner(
                    this,
                    findViewById(R.id.rlBanner),
                    findViewById(R.id.framSmall),
                    INITIAL_STATE + 1
                )
            }
        } catch (e: Exception) {
        }
        // Set after the ad block, whose exceptions are swallowed, so this listener is registered
        // even when ad loading fails.
        statusImage.setOnClickListener(BluetoothClickListener(this, INITIAL_STATE + 1))

    }

    override fun onResume() {
        super.onResume()
        var isBluetoothPermissionEnabled = false
        try {
            // The preferences handle is cached in a shared holder and created only while it is
            // null, so the storage picked on the first resume is reused afterwards.
            if (PopupSettingsStore.permissionPrefs == null) {
                // Before the user unlocks the device after boot, credential-protected storage is
                // unavailable, so a device-protected storage context opens the same file name
                // instead.
                val um = getSystemService(Context.USER_SERVICE) as UserManager?
                if (um != null && um.isUserUnlocked) {
                    PopupSettingsStore.permissionPrefs = getSharedPreferences("time_pref_key", MODE_PRIVATE)
                } else {
                    val deviceContext = createDeviceProtectedStorageContext()
                    PopupSettingsStore.permissionPrefs = deviceContext?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                }
            }
        } catch (_: Exception) {
        }
        try {
            val prefs = PopupSettingsStore.permissionPrefs
            // A missing preferences object, a missing key or a thrown exception all leave the flag
            // false, which shows the off image.
            isBluetoothPermissionEnabled = prefs?.getBoolean("key_show_bluetooth", false) ?: false
        } catch (_: Exception) {
            isBluetoothPermissionEnabled = false
        }

        // Both conditions are needed: with the stored flag true but a permission revoked in system
        // settings, the image still shows off.
        if (isBluetoothPermissionEnabled && checkBluetoothPermissions()) {
            statusImage.setImageResource(R.drawable.on)
        } else {
            statusImage.setImageResource(R.drawable.off)
        }
    }

}
