package app.notch

import android.media.AudioManager

/**
 * The ringer mode the island last showed, so a repeated broadcast of the same mode shows nothing.
 * -2 means none was read yet. The audio manager is the one AudioManagerHolder keeps.
 */
object RingerState {
    @JvmField var lastRingerMode = -2
    val audioManager: AudioManager?
        get() = AudioManagerHolder.audioManager
}
