package com.zentenix.notchscreenview.service

import android.view.View
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.WaveThemeActivity

/**
 * Drives the battery wave preview: every 50 ms the wave phase moves on by [step] and the wave is
 * redrawn at [level] percent, until the screen finishes.
 */
class BatteryLevelUpdater(
    private val level: Int,
    private val step: Int,
    private val activity: WaveThemeActivity
) : Runnable {

    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        WaveThemeActivity.wavePhase = (WaveThemeActivity.wavePhase + step) % 360f
        activity.findViewById<View?>(R.id.waveView)?.invalidate()
        WaveThemeActivity.batteryLevel = level
        WaveThemeActivity.batteryHandler?.postDelayed(this, 50L)
    }
}
