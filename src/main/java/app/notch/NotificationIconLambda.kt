/*
 * Updates two notch icons: the speaker indicator, from whether Bluetooth or speaker audio is
 * active, and the notification silent toggle, which flips a stored preference. Preference reads
 * and writes and the audio check run on the IO dispatcher. The view changes run in the caller's
 * context, so callers must be on the main thread. After each speaker update,
 * AudioHolder.refreshRunnable is posted again on AudioHolder.handler one second later, when both
 * are set.
 */
package app.notch

import app.keywords.AppPrefs

import common.Analytics
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

//Function to dynamically update speaker icon
suspend fun updateSpeakerIcon(bgColor: Int) {
    AudioHolder.isSpeakerOn = withContext(Dispatchers.IO) {
        MyReceiversHelper.isBluetoothOrSpeakerActive(MyAppIsland.instance)
    }

    if (AudioHolder.isSpeakerOn) {
        // Only an exact Color.BLACK background gets the light drawables; any other colour,
        // including near-black, gets the dark ones.
        if (bgColor == Color.BLACK)
            NotchViews.batteryIcon?.setImageResource(R.drawable.i_speaker_active_light)
        else
            NotchViews.batteryIcon?.setImageResource(R.drawable.i_speaker_active)
    } else {
        if (bgColor == Color.BLACK)
            NotchViews.batteryIcon?.setImageResource(R.drawable.i_speaker_off_light)
        else
            NotchViews.batteryIcon?.setImageResource(R.drawable.ic_speaker_off)
    }
    AudioHolder.refreshRunnable?.let { AudioHolder.handler?.postDelayed(it, 1000) }
}

//Function to update notification mode icon
suspend fun notificationIconUpdate(context: Context) {
    // Acts as a toggle: a stored value of false, or a missing one (default false), turns silent
    // mode on, and true turns it off. Each branch logs its press before writing the preference.
    if (!(withContext(Dispatchers.IO) {
            AppPrefs.getValue(context, MyAppIsland.silentModeKey, false)
        } as Boolean)) {

        Analytics.logEventInsight(
            context, "Notch",
            "Notification_Silent_On_Press"
        )
        withContext(Dispatchers.IO) {
            AppPrefs.setValue(
                context,
                MyAppIsland.silentModeKey,
                true
            )
        }
        NotchViews.blockImage?.setImageResource(R.drawable.ic_notification_silent)
        // Clearing the tint leaves the silent icon in its drawable colours, while the on icon
        // below is tinted with the accent colour.
        NotchViews.blockImage?.imageTintList = null
        NotchViews.blockImage?.visibility = View.GONE
        // In this branch the static image stays hidden and the Lottie stays visible after its
        // single run at double speed.
        NotchViews.blockLottie?.visibility = View.VISIBLE
        NotchViews.blockLottie?.setAnimation(R.raw.notification_silent_json)
        NotchViews.blockLottie?.repeatCount = 0
        NotchViews.blockLottie?.speed = 2f
        NotchViews.blockLottie?.playAnimation()
    } else {
        Analytics.logEventInsight(
            context, "Notch",
            "Notification_Silent_Off_Press"
        )
        // The second item of the pair from getColors(true) becomes the tint of the on icon.
        val brightIcon = NotchController.getColors(true)
        val accentColor = brightIcon.second

        withContext(Dispatchers.IO) {
            AppPrefs.setValue(
                context,
                MyAppIsland.silentModeKey,
                false
            )
        }

        NotchViews.blockImage?.setImageResource(R.drawable.ic_notification_on)
        NotchViews.blockImage?.imageTintList = ColorStateList.valueOf(accentColor)
        NotchViews.blockImage?.visibility = View.GONE
        NotchViews.blockLottie?.visibility = View.VISIBLE
        NotchViews.blockLottie?.setAnimation(R.raw.notification_ring_json)
        NotchViews.blockLottie?.repeatCount = 0
        NotchViews.blockLottie?.speed = 2f
        NotchViews.blockLottie?.playAnimation()
        // Waits 500 ms, then swaps back to the tinted static icon and hides the Lottie.
        delay(500L)
        NotchViews.blockImage?.visibility = View.VISIBLE
        NotchViews.blockLottie?.visibility = View.GONE
    }
}
