package app.notch

import android.annotation.SuppressLint
import android.telecom.TelecomManager

/** Call controls that go through the TelecomManager. */
object AudioVolumeHelper {
    /** Ends the ringing or ongoing call; the caller has checked ANSWER_PHONE_CALLS. */
    @SuppressLint("MissingPermission")
    fun endCall(telecomManager: TelecomManager?): Boolean =
        try {
            telecomManager?.endCall() ?: false
        } catch (e: Exception) {
            false
        }
}
