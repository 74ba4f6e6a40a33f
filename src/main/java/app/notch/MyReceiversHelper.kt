package app.notch

import android.content.Context
import android.media.AudioManager

/** Audio route checks for the call island's speaker button. */
object MyReceiversHelper {
    /** True while call audio goes to the loudspeaker or a Bluetooth headset. */
    fun isBluetoothOrSpeakerActive(context: Context?): Boolean {
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        @Suppress("DEPRECATION")
        return audioManager.isSpeakerphoneOn || audioManager.isBluetoothScoOn
    }
}
