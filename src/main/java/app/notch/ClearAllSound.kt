package app.notch

import android.media.MediaPlayer
import android.net.Uri

/*
 * Listeners of the clear-all sound (NotificationClearCoroutine): the player starts once prepared
 * and is released when it finished or failed, so the next clear-all builds a new one.
 */

/** The clear-all sound's player, whether it was paused, and the sound's source. */
object ClearSound {
    @JvmField var paused = false
    @JvmField var mediaPlayer: MediaPlayer? = null
    @JvmField var sourceUri: Uri? = null
}

class SoundPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        try {
            mp?.start()
        } catch (e: Exception) {
        }
    }
}

class SoundCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        try {
            mp?.release()
        } catch (e: Exception) {
        }
        if (ClearSound.mediaPlayer === mp) ClearSound.mediaPlayer = null
        ClearSound.paused = false
    }
}

class SoundErrorListener : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        try {
            mp?.release()
        } catch (e: Exception) {
        }
        if (ClearSound.mediaPlayer === mp) ClearSound.mediaPlayer = null
        ClearSound.paused = false
        return true
    }
}
