/*
 * Acts on a ringing call through Telecom. With applySpeaker false it hands a TelecomManager to
 * AudioVolumeHelper.endCall and routes audio. With it true it accepts the call and starts
 * AudioManagerHolder's call state. Only the accept path reaches the second block, which marks the
 * call accepted, restarts the hide timer and sets the notch views to the in-call look.
 */
package app.notch

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telecom.TelecomManager
import android.view.View
import com.zentenix.notchscreenview.service.FloatingCallScreeningService

object AnswerCallJob {

    suspend operator fun invoke(context: Context?, applySpeaker: Boolean) {
        try {
            // This flag is cleared first, so it is reset even when the context is null or a later
            // step fails.
            AudioManagerHolder.pendingCallAction = false
            val ctx = context ?: return
            if (!applySpeaker) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val telecomManager = ctx.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                    // On API 28 and above, a missing ANSWER_PHONE_CALLS grant returns before
                    // routeAudio runs.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(ctx, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) return
                    AudioVolumeHelper.endCall(telecomManager)
                }
                AudioManagerHolder.routeAudio(ctx, true)
                // This return keeps the decline path out of the second block, so the timer and the
                // views are not touched.
                return
            } else {
                if (androidx.core.content.ContextCompat.checkSelfPermission(ctx, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) return
                val telecomManager = ctx.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                telecomManager.acceptRingingCall()
                AudioManagerHolder.startCall(
                    ctx,
                    FloatingCallScreeningService.schemeSpecificPart,
                    "ongoing call"
                )
            }
        } catch (_: Exception) {
            // Any failure here, including a permission return above, skips the timer and the view
            // changes.
            return
        }
        try {
            AudioManagerHolder.callAccepted = true
            // The old callback is removed through the old handler before that handler is replaced,
            // so an earlier hide cannot still fire. HideRunnable(3) then runs 6000 ms later on the
            // main thread.
            AudioManagerHolder.hideRunnable?.let { AudioManagerHolder.hideHandler?.removeCallbacks(it) }
            AudioManagerHolder.hideHandler = Handler(Looper.getMainLooper())
            val hideRunnable = HideRunnable(3)
            AudioManagerHolder.hideRunnable = hideRunnable
            AudioManagerHolder.hideHandler?.postDelayed(hideRunnable, 6000L)
            NotchViewHolder.callEndBackground?.visibility = View.VISIBLE
            NotchViewHolder.callWaveState = 0
            NotchViewHolder.callWaveBackground?.visibility = View.GONE
        } catch (_: Exception) {
        }
    }
}
