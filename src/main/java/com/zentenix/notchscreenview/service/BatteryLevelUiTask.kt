package com.zentenix.notchscreenview.service

import android.widget.TextView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.AnimatorActivity
import com.zentenix.notchscreenview.activity.WaveThemeCreateActivity
import com.zentenix.notchscreenview.showAct.ShowCustomAnimActivity
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity

/**
 * Run by ChargingService on a live theme screen's UI thread with the new battery level. kind picks
 * the screen: 1 ShowCustomAnimActivity, 2 ShowWaveThemeActivity, 3 AnimatorActivity,
 * 4 WaveThemeCreateActivity. A screen that has gone away is skipped.
 */
class BatteryLevelUiTask(private val level: Int, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            1 -> ShowCustomAnimActivity.instance?.setBatteryLevel(level)
            2 -> ShowWaveThemeActivity.instance?.let {
                it.setPercentText(level)
                it.updateShimmerHeight(level)
            }
            3 -> AnimatorActivity.instance?.let {
                // Same updates as AnimatorActivity's own start-up read of the level.
                AnimatorActivity.batteryLevel = level
                AnimatorActivity.waveView?.setProgressValue(level)
                AnimatorActivity.fullWaveView?.setProgressValue(level)
                it.findViewById<TextView>(R.id.text_charging)?.text = level.toString()
            }
            4 -> WaveThemeCreateActivity.instance?.setBatteryLevel(level)
        }
    }
}
