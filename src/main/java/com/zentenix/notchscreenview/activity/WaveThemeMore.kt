package com.zentenix.notchscreenview.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import app.keywords.DynamicPreferenceStore
import app.keywords.PopupSettingsStore
import app.listeners.WaveThemeClickListener2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.databinding.ActivityWaveThemeMoreBinding
import com.zentenix.notchscreenview.service.ChargingService

/**
 * "More charging themes" screen: the charging animation and twelve wave themes (each opens its
 * preview after an ad), the charging screen switch and the screen timeout dialog.
 */
class WaveThemeMore : BaseActivity() {

    lateinit var binding: ActivityWaveThemeMoreBinding
    var themeSettings: DynamicPreferenceStore? = null

    /** The open timeout dialog, if any. */
    var permissionDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWaveThemeMoreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        themeSettings = DynamicPreferenceStore(this)
        val b = binding
        b.btnChargingAnimation.setOnClickListener(WaveThemeClickListener2(this, 0))
        // Themes 1-8 are actions 1-8, themes 9-12 actions 10-13.
        listOf(
            b.btnTheme1, b.btnTheme2, b.btnTheme3, b.btnTheme4, b.btnTheme5, b.btnTheme6,
            b.btnTheme7, b.btnTheme8, b.btnTheme9, b.btnTheme10, b.btnTheme11, b.btnTheme12
        ).forEachIndexed { index, view ->
            view.setOnClickListener(WaveThemeClickListener2(this, if (index < 8) index + 1 else index + 2))
        }
        b.backButton.setOnClickListener(WaveThemeClickListener2(this, 14))
        b.imgSwitch.setOnClickListener(WaveThemeClickListener2(this, 15))
        b.layoutTimeout.setOnClickListener(WaveThemeClickListener2(this, 16))
    }

    override fun onResume() {
        super.onResume()
        val on = themeSettings?.sharedPrefs?.getBoolean("service", false) == true &&
                PopupSettingsStore.isChargingServiceRunning(this)
        binding.imgSwitch.setImageResource(if (on) R.drawable.on else R.drawable.off)
    }

    /** Whether the app may draw over other apps; when not and [ask], opens that setting. */
    fun hasOverlayPermission(ask: Boolean): Boolean {
        if (Settings.canDrawOverlays(this)) return true
        if (ask) {
            try {
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
                startActivity(Intent(this, DrawOverPopupActivity::class.java))
            } catch (_: Exception) {
            }
        }
        return false
    }

    /** Switches the charging screen on and starts its service. */
    fun enableChargingService() {
        themeSettings?.setServiceEnabled(true)
        try {
            startService(Intent(this, ChargingService::class.java))
        } catch (_: Exception) {
        }
        binding.imgSwitch.setImageResource(R.drawable.on)
    }

    override fun onDestroy() {
        try {
            permissionDialog?.dismiss()
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    companion object {
        /** Read (unused) by the click listener. */
        const val defaultFlag: Boolean = false
    }
}
