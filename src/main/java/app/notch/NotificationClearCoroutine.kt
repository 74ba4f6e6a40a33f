/*
 * Clears the cached notification list and, once it is null or empty, restores the notch views,
 * settles animation state and replays the clear sound. The layout changes run first. Any earlier
 * sound player is then stopped and released, and a new player is prepared asynchronously if the
 * preference allows it. finishState and resetState run on every path.
 */
package app.notch

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.service.MyAccesibilityService

suspend fun notificationClearCoroutine() {
    // The list is cleared only if it is a MutableList; any other non-empty list skips the whole
    // reset below.
    val notifications = MyAccesibilityService.latestNotificationList
    (notifications as? MutableList<*>)?.clear()

    if (MyAccesibilityService.latestNotificationList.isNullOrEmpty()) {
        // Only when notifClearPending is 0 is the full layout shown again and AdHelper.clearing
        // reset.
        if (NotchViewHolder.notifClearPending == 0) {
            NotchLayoutAnimator.showNotifLayout("clear")
            AdHelper.clearing = false
        }

        if (NotchViewHolder.notifLayoutFlag == 0 &&
            NotchViewHolder.iconLayout != null &&
            NotchViewHolder.iconLayout!!.visibility == View.VISIBLE) {
            NotchLayoutAnimator.showSingleNotifLayout("clear")
        }

        // Hides the small notification layout, keeps the cached visibility value in step, and
        // shows the notch layout in its place.
        if (MyAccesibilityService.relSmallNotifLayout_visibility == View.VISIBLE) {
            MyAccesibilityService.relSmallNotifLayout?.visibility = View.GONE
            MyAccesibilityService.relSmallNotifLayout_visibility = View.GONE
            BannerController.notchLayout?.visibility = View.VISIBLE
        }

        AnimationState.settleState()

        val context = MyAccesibilityService.context

        try {
            val mp = ClearSound.mediaPlayer
            if (mp != null) {
                try {
                    // A player that is playing or marked paused is stopped, released and dropped
                    // so that a new one can be created below; any error is swallowed.
                    if (mp.isPlaying || ClearSound.paused) {
                        try {
                            mp.stop()
                            mp.release()
                        } catch (ignored: Exception) {
                        }
                        ClearSound.mediaPlayer = null
                    }
                } catch (ignored: Exception) {
                }
            }
            ClearSound.paused = false
        } catch (ignored: Exception) {
        }

        // Play the clear-all sound when the user has enabled it
        if (AppPrefs.isPlayClearallSound(context)) {
            if (ClearSound.sourceUri == null) {
                ClearSound.sourceUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }
            if (context != null) {
                try {
                    ClearSound.mediaPlayer = MediaPlayer()
                    ClearSound.mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    try {
                        // Reads the swoosh_2 raw resource of this package; a setDataSource failure
                        // is ignored.
                        ClearSound.mediaPlayer?.setDataSource(context, Uri.parse("android.resource://" + context.packageName + "/raw/swoosh_2"))
                    } catch (e: Exception) {
                    }
                    ClearSound.mediaPlayer?.setOnCompletionListener(SoundCompletionListener())
                    ClearSound.mediaPlayer?.setOnErrorListener(SoundErrorListener())
                    // Preparation is asynchronous, so this returns before the sound is ready.
                    ClearSound.mediaPlayer?.prepareAsync()
                    ClearSound.mediaPlayer?.setOnPreparedListener(SoundPreparedListener())
                } catch (e: Exception) {
                    e.printStackTrace()
                    ClearSound.paused = false
                }
            }
        }
    }

    AnimationState.finishState()
    AnimationState.resetState()
}
