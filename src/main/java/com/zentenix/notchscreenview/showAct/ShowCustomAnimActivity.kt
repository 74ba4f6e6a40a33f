package com.zentenix.notchscreenview.showAct

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.keywords.DynamicPreferenceStore
import com.zentenix.notchscreenview.R
import me.itangqi.waveloadingview.WaveLoadingView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Full-screen custom charging animation ("cs_anim"), shown by the charging service with the shape,
 * font, amplitude and colours saved on the animation editor. A tap closes it.
 */
class ShowCustomAnimActivity : AppCompatActivity() {

    private var shapedWave: WaveLoadingView? = null
    private var fullWave: WaveLoadingView? = null
    private var percentText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_show_custom_anim)
        findViewById<View>(R.id.main).setOnClickListener { onBackPressed() }
        shapedWave = findViewById(R.id.waveLoadingView)
        fullWave = findViewById(R.id.waveLoadingView_Full)
        percentText = findViewById(R.id.text_per)
        val timeText = findViewById<TextView>(R.id.text_time)
        val dateText = findViewById<TextView>(R.id.text_date)
        timeText.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        dateText.text = SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(Date())

        val store = DynamicPreferenceStore(this)
        val prefs = store.prefs
        val shape = prefs?.getInt("shapeType", 1) ?: 1
        val amplitude = prefs?.getInt("amplitude", 50) ?: 50
        val waveColor = prefs?.getInt("waveColor", 0) ?: 0
        val textColor = prefs?.getInt("textColor", 0) ?: 0
        val font = prefs?.getString("fontStyle", null)

        // Shape 5 is the full-screen fluid wave; the others a shaped wave.
        val wave: WaveLoadingView?
        if (shape == 5) {
            fullWave?.visibility = View.VISIBLE
            shapedWave?.visibility = View.GONE
            fullWave?.setShapeType(WaveLoadingView.ShapeType.RECTANGLE)
            wave = fullWave
        } else {
            fullWave?.visibility = View.GONE
            shapedWave?.visibility = View.VISIBLE
            shapedWave?.setShapeType(
                when (shape) {
                    2 -> WaveLoadingView.ShapeType.SQUARE
                    3 -> WaveLoadingView.ShapeType.TRIANGLE
                    else -> WaveLoadingView.ShapeType.CIRCLE
                }
            )
            wave = shapedWave
        }
        wave?.setAmplitudeRatio(amplitude)
        if (waveColor != 0) wave?.setWaveColor(waveColor)
        val texts = listOf(timeText, dateText, percentText!!)
        if (textColor != 0) texts.forEach { it.setTextColor(textColor) }
        if (!font.isNullOrEmpty()) {
            try {
                val typeface = Typeface.createFromAsset(assets, font)
                texts.forEach { it.typeface = typeface }
            } catch (_: Exception) {
            }
        }
        setBatteryLevel(store.lastBatteryLevel())
    }

    /** Shows a new battery level (charging service updates). */
    fun setBatteryLevel(level: Int) {
        shapedWave?.setProgressValue(level)
        fullWave?.setProgressValue(level)
        percentText?.text = "$level%"
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        var instance: ShowCustomAnimActivity? = null
    }
}
