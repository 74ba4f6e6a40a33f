package ui

import android.content.Intent
import android.view.View
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.activity.WaveThemeActivity
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity
import config.AdConfig

/**
 * Clicks of the wave theme screen: 0 back, 1 text-color tab, 2 wave-color tab, 3 apply (only once
 * the overlay/battery checks pass; those show their own requests otherwise), 4 preview in the
 * theme screen, 5 wake by single tap, 6 wake by double tap ("click" stores 0 for single, 1 for
 * double, the values onCreate reads).
 */
class WaveThemeClickListener(private val activity: WaveThemeActivity, private val action: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.onBackPressed()
            1 -> activity.selectTab(1)
            2 -> activity.selectTab(2)
            3 -> if (activity.checkPermissions(true)) activity.applyTheme()
            4 -> {
                val intent = Intent(activity, ShowWaveThemeActivity::class.java)
                intent.putExtra("themeType", activity.themeType)
                activity.startActivity(intent)
            }
            5 -> {
                AdConfig.logEvent(activity, "WaveAnimationScreen", "Wake_SingleTap")
                activity.binding?.rabtnSingle?.isChecked = true
                activity.binding?.rabtnDouble?.isChecked = false
                PreferenceStore.putInt(activity.applicationContext, 0, "click")
            }
            else -> {
                AdConfig.logEvent(activity, "WaveAnimationScreen", "Wake_DoubleTap")
                activity.binding?.rabtnSingle?.isChecked = false
                activity.binding?.rabtnDouble?.isChecked = true
                PreferenceStore.putInt(activity.applicationContext, 1, "click")
            }
        }
    }
}
