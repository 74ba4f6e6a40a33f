package notch

import app.notch.AudioManagerHolder
import app.notification.VoIPCallNotificationModel

/** Which VoIP call the island's call overlays show. */
object VoipOverlayController {

    /** Shows [info] on the call overlays; null means no VoIP call owns the island any more. */
    fun updateVoIPOverlays(info: VoIPCallNotificationModel?) {
        if (info == null) {
            AudioManagerHolder.releaseAudio()
        } else {
            AudioManagerHolder.callInfo = info
        }
    }
}
