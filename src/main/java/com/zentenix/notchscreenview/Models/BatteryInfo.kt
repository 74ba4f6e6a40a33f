package com.zentenix.notchscreenview.Models

import android.content.Intent
import android.os.BatteryManager

/**
 * The battery state carried by an ACTION_BATTERY_CHANGED intent.
 */
class BatteryInfo(private val intent: Intent?) {

    /** Charge in percent, or -1 when the intent has no level or scale. */
    fun level(): Int {
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        if (level < 0 || scale <= 0) return -1
        return level * 100 / scale
    }
}
