package com.zentenix.notchscreenview.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import android.graphics.Color
import com.zentenix.notchscreenview.R
import me.itangqi.waveloadingview.WaveLoadingView

/**
 * Battery info screen: a wave filled to the battery level (colored by level band) and the
 * battery's health, temperature, voltage and technology, updated on every battery broadcast.
 */
class BatteryInfoActivity : BaseActivity() {

    /** Last level drawn; a repeated level is not redrawn. */
    var batteryLevel: Int = -1
    var waveLoadingView: WaveLoadingView? = null

    private val handler = Handler(Looper.getMainLooper())

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showBatteryInfo(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_info)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }
        waveLoadingView = findViewById(R.id.waveLoadingView)
        findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackPressed() }
        val sticky = registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (sticky != null) showBatteryInfo(sticky)
    }

    private fun showBatteryInfo(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val percent = if (level >= 0 && scale > 0) level * 100 / scale else level
        handler.post { showLevel(percent) }
        findViewById<TextView>(R.id.txtBatteryLevel).text = "$percent%"
        val health = when (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "Good"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Overheat"
            BatteryManager.BATTERY_HEALTH_DEAD -> "Dead"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over voltage"
            BatteryManager.BATTERY_HEALTH_COLD -> "Cold"
            else -> "Unknown"
        }
        findViewById<TextView>(R.id.txtBatteryHealth).text = health
        val temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f
        findViewById<TextView>(R.id.txtBatteryTemp).text = "$temp°C"
        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
        findViewById<TextView>(R.id.txtBatteryVoltage).text = "$voltage mV"
        findViewById<TextView>(R.id.txtBatteryTech).text =
            intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""
    }

    /** Fills the wave to [value], coloured by level band; a repeated level is not redrawn. */
    private fun showLevel(value: Int) {
        if (value == batteryLevel) return
        batteryLevel = value
        val waveView = waveLoadingView ?: return
        waveView.setProgressValue(value)
        waveView.setWaveColor(
            when {
                value in 0..10 -> Color.parseColor("#FF3B30")
                value in 11..20 -> Color.parseColor("#FF9500")
                value in 21..35 -> Color.parseColor("#FFD60A")
                value in 36..70 -> Color.parseColor("#30D158")
                value in 71..85 -> Color.parseColor("#00C569")
                value in 86..100 -> Color.parseColor("#00B761")
                else -> -7829368
            }
        )
    }

    override fun onDestroy() {
        try {
            unregisterReceiver(batteryReceiver)
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    companion object {
        /** Placeholder read by the shared insets listener (MixedDelegate type 28). */
        const val NONE = 0
    }
}
