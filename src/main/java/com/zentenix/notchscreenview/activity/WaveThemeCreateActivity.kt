package com.zentenix.notchscreenview.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.keywords.DynamicPreferenceStore
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import app.listeners.ThemeClickListener
import app.listeners.WaveThemeClickListener
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.databinding.ActivityWaveThemeCreateBinding
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.ChargingService
import me.itangqi.waveloadingview.WaveLoadingView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Editor of the wave charging theme: wake-up tap (single/double), the wave fill colour and text
 * colour swatches, with a live preview at the current battery level; "Apply" saves the theme and
 * switches the charging screen on.
 */
class WaveThemeCreateActivity : BaseActivity() {

    var binding: ActivityWaveThemeCreateBinding? = null
    var clickStatusText: TextView? = null
    var currentWave: WaveLoadingView? = null
    var textColorScroll: HorizontalScrollView? = null

    /** Chosen swatch indexes (into swatchColors). */
    var fillColorIndex: Int = 2
    private var textColorIndex: Int = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        val b = ActivityWaveThemeCreateBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)
        clickStatusText = b.textClickStatus
        currentWave = b.waveView
        textColorScroll = b.textColorScroll

        b.backButton.setOnClickListener(WaveThemeClickListener(this, 6))
        b.btnApply.setOnClickListener(WaveThemeClickListener(this, 5))
        b.doubleClickRadio.setOnClickListener(WaveThemeClickListener(this, 0))
        b.singleClickRadio.setOnClickListener(WaveThemeClickListener(this, 7))
        b.dateCard1.setOnClickListener(WaveThemeClickListener(this, 1))
        b.dateCard2.setOnClickListener(WaveThemeClickListener(this, 2))
        b.fontCard.setOnClickListener(WaveThemeClickListener(this, 3))
        b.styleCard.setOnClickListener(WaveThemeClickListener(this, 4))

        val doubleTap = PreferenceStore.getInt(applicationContext, 1, "click") == 1
        b.doubleClickRadio.isChecked = doubleTap
        b.singleClickRadio.isChecked = !doubleTap
        clickStatusText?.text = MyUtils.getRealStringFromOtherLanguage(
            this, if (doubleTap) R.string.double_click else R.string.single_click
        )

        val prefs = DynamicPreferenceStore(this).prefs
        val savedWave = prefs?.getInt("nwColor", 0) ?: 0
        val savedText = prefs?.getInt("ntwTextColor_ca", 0) ?: 0
        swatchColors.indexOfFirst { Color.parseColor(it) == savedWave }.let { if (it >= 0) fillColorIndex = it }
        swatchColors.indexOfFirst { Color.parseColor(it) == savedText }.let { if (it >= 0) textColorIndex = it }

        addSwatches(b.fillColorContainer, fillColorIndex, 1)
        addSwatches(b.textColorContainer, textColorIndex, 0)
        b.fillColorImage.setImageResource(swatchRes[fillColorIndex])
        b.textColorImage.setImageResource(swatchRes[textColorIndex])
        currentWave?.setWaveColor(Color.parseColor(swatchColors[fillColorIndex]))
        applyTextColor(textColorIndex)

        b.tvTime.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        b.tvDate.text = SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(Date())
        val bm = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        setBatteryLevel(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY))
    }

    /** One swatch per colour; child 0 of each swatch is its tick (ThemeClickListener). */
    private fun addSwatches(container: LinearLayout, selected: Int, clickType: Int) {
        val size = resources.displayMetrics.density.times(36).toInt()
        val layouts = ArrayList<RelativeLayout>()
        swatchRes.forEachIndexed { index, res ->
            val layout = RelativeLayout(this)
            val tick = ImageView(this)
            tick.setImageResource(R.drawable.tick_blue)
            tick.visibility = if (index == selected) View.VISIBLE else View.GONE
            layout.addView(tick, RelativeLayout.LayoutParams(size, size))
            layout.setBackgroundResource(res)
            val params = LinearLayout.LayoutParams(size, size)
            params.marginEnd = 26
            container.addView(layout, params)
            layouts.add(layout)
            layout.setOnClickListener(ThemeClickListener(layouts, tick, this, layout, res, index, clickType))
        }
    }

    /** Fill colour of swatch [index]: a single colour int ([mode] 0) or a two-stop gradient. */
    fun resolveColorValue(index: Int, mode: Int): Any? {
        val color = swatchColors.getOrNull(index) ?: return null
        return if (mode == 0) Color.parseColor(color) else listOf(color, color)
    }

    fun applyTextColor(index: Int) {
        textColorIndex = index
        val color = Color.parseColor(swatchColors.getOrElse(index) { "#FFFFFF" })
        binding?.let { listOf(it.tvTime, it.tvDate, it.tvPercent).forEach { v -> v.setTextColor(color) } }
    }

    fun setBatteryLevel(level: Int) {
        batteryLevel = level
        currentWave?.setProgressValue(level)
        binding?.tvPercent?.text = "$level%"
    }

    /** Opens or closes the card's options. */
    fun toggleExpandedLayout(card: LinearLayout, root: ConstraintLayout) {
        TransitionManager.beginDelayedTransition(root as ViewGroup, AutoTransition().apply { duration = 120 })
        val options = card.getChildAt(card.childCount - 1)
        if (options != null && card.childCount > 1) {
            options.visibility = if (options.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    fun rotateExpandArrow(arrow: ImageView?) {
        arrow ?: return
        arrow.animate().rotation(if (arrow.rotation == 0f) 180f else 0f).setDuration(120L).start()
    }

    /** Saves the theme and switches the charging screen on. */
    fun applyTheme() {
        val store = DynamicPreferenceStore(this)
        store.sharedPrefs?.edit()
            ?.putInt("nwColor", Color.parseColor(swatchColors[fillColorIndex]))
            ?.putInt("ntwTextColor_ca", Color.parseColor(swatchColors[textColorIndex]))
            ?.apply()
        store.setCurrentTheme("newTheme")
        store.setPending(true)
        if (!PopupSettingsStore.isChargingServiceRunning(this)) {
            try {
                startService(Intent(this, ChargingService::class.java))
            } catch (_: Exception) {
            }
        }
        Toast.makeText(
            this, MyUtils.getRealStringFromOtherLanguage(this, R.string.animation_theme_applied), Toast.LENGTH_SHORT
        ).show()
    }

    override fun onResume() {
        super.onResume()
        active = true
    }

    override fun onPause() {
        active = false
        super.onPause()
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        var instance: WaveThemeCreateActivity? = null
        var batteryLevel: Int = 0
        var active: Boolean = false

        private val swatchRes = intArrayOf(
            R.drawable.prefs_swatch_red, R.drawable.prefs_swatch_orange, R.drawable.prefs_swatch_yellow,
            R.drawable.prefs_swatch_green, R.drawable.prefs_swatch_cyan, R.drawable.prefs_swatch_blue,
            R.drawable.prefs_swatch_purple, R.drawable.prefs_swatch_white, R.drawable.prefs_swatch_pink
        )
        private val swatchColors = arrayOf(
            "#FF3B30", "#FF9500", "#FFCC00", "#34C759", "#32ADE6", "#007AFF", "#AF52DE", "#FFFFFF", "#FF2D55"
        )

        /**
         * Overlay permission and battery-optimisation exemption, both needed by the charging
         * screen; a missing one is requested.
         */
        fun checkOverlayAndBattery(activity: Activity): Boolean {
            if (!Settings.canDrawOverlays(activity)) {
                try {
                    activity.startActivity(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
                    )
                    activity.startActivity(Intent(activity, DrawOverPopupActivity::class.java))
                } catch (_: Exception) {
                }
                return false
            }
            val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!pm.isIgnoringBatteryOptimizations(activity.packageName)) {
                try {
                    activity.startActivity(
                        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${activity.packageName}"))
                    )
                } catch (_: Exception) {
                }
                return false
            }
            return true
        }
    }
}
