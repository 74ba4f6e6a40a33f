package app.listeners

import android.view.View
import com.zentenix.notchscreenview.activity.WaveThemeMore

/**
 * One option of the charging-screen timeout dialog. Hides the other three ticks, shows its own,
 * and stores the choice under "key_battery_screen_timeout": option 0 stores 1 (5 s), 1 stores 2
 * (15 s), 2 stores 3 (25 s) and 3 stores 0 (never), the values the dialog reads back.
 */
class TimeoutOptionListener(
    private val otherTick1: View?,
    private val otherTick2: View?,
    private val otherTick3: View?,
    private val ownTick: View?,
    private val activity: WaveThemeMore,
    private val option: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        otherTick1?.visibility = View.INVISIBLE
        otherTick2?.visibility = View.INVISIBLE
        otherTick3?.visibility = View.INVISIBLE
        ownTick?.visibility = View.VISIBLE
        val stored = when (option) {
            0 -> 1
            1 -> 2
            2 -> 3
            else -> 0
        }
        try {
            weatherPrefs(activity)?.edit()?.putInt("key_battery_screen_timeout", stored)?.apply()
        } catch (_: Exception) {
        }
    }
}
