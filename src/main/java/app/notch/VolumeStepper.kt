/*
 * Moves the music stream volume toward targetVolume with ADJUST_RAISE or ADJUST_LOWER and flag 0,
 * so no volume UI is requested. Mode 0 reaches the target in one call, while any other mode moves
 * one step per call. Failures are swallowed.
 */
package app.notch

import android.media.AudioManager

class VolumeStepper(private val mode: Int, private val audioManager: AudioManager, private val targetVolume: Int) {
    fun run() {
        when (mode) {
            0 -> {
                try {
                    val currentMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // The difference sets the step count. Current 3 and target 7 give four raises,
                    // current 9 and target 5 give four lowers, and equal volumes do nothing.
                    val etc = targetVolume - currentMusic
                    if (targetVolume > currentMusic) {
                        for (j in 0 until etc) audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0)
                    } else if (targetVolume < currentMusic) {
                        for (j in 0 until -etc) audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0)
                    }
                } catch (e: Exception) {}
            }
            else -> {
                try {
                    val current2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // Only one step is taken, so reaching a distant target needs repeated calls.
                    if (targetVolume > current2) audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0)
                    else if (targetVolume < current2) audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0)
                } catch (e: Exception) {}
            }
        }
    }
}
