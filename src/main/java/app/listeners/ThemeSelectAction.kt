package app.listeners

import android.content.Intent
import ads.AdCallback
import com.zentenix.notchscreenview.activity.WaveThemeMore
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity

/**
 * Runs once the interstitial before a charging theme is over: opens the theme preview for the
 * theme the button stands for (the id is passed on as "themeType").
 */
class ThemeSelectAction(private val activity: WaveThemeMore, private val themeType: Int) : AdCallback {

    override fun onAdClosed() {
        if (activity.isFinishing) return
        val intent = Intent(activity, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", themeType)
        activity.startActivity(intent)
    }
}
