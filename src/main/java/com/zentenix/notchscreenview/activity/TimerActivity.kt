package com.zentenix.notchscreenview.activity

import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.widget.Button
import android.widget.Chronometer
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * The timer screen opened from the timer row of OtherNotchSettingsActivity: a stopwatch that one
 * button starts and stops and a second button resets.
 */
class TimerActivity : AppCompatActivity() {
    private var running = false
    private var pausedAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val chronometer = Chronometer(this).apply { textSize = 48f; gravity = Gravity.CENTER }
        val startStop = Button(this).apply { text = "Start" }
        val reset = Button(this).apply { text = "Reset" }
        startStop.setOnClickListener {
            if (running) {
                pausedAt = SystemClock.elapsedRealtime() - chronometer.base
                chronometer.stop()
                startStop.text = "Start"
            } else {
                chronometer.base = SystemClock.elapsedRealtime() - pausedAt
                chronometer.start()
                startStop.text = "Stop"
            }
            running = !running
        }
        reset.setOnClickListener {
            pausedAt = 0L
            chronometer.base = SystemClock.elapsedRealtime()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(chronometer)
            addView(startStop)
            addView(reset)
        })
    }
}
