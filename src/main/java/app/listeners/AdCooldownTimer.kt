package app.listeners

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Countdown of the wait between two rewarded ads in the no-plans dialog. Each second shows the
 * seconds left; at the end the wait texts hide and the watch button is enabled again, with the
 * same colours AdDialogs uses for the enabled / disabled button.
 */
class AdCooldownTimer(
    millisInFuture: Long,
    private val timerText: TextView?,
    private val waitText: TextView?,
    private val watchAd: LinearLayout?
) : CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        timerText?.text = ((millisUntilFinished + 999L) / 1000L).toString() + "s"
    }

    override fun onFinish() {
        waitText?.visibility = View.GONE
        timerText?.visibility = View.GONE
        watchAd?.isEnabled = true
        watchAd?.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1F78E0"))
    }
}
