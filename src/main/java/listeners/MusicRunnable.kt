package listeners

import com.zentenix.notchscreenview.activity.MusicActivity

/**
 * Delayed work of the music screen: 0 runs when one turn of the rotating image ends and starts
 * the next turn (unless the screen is finishing); any other mode re-reads the music switch (used
 * for the delayed Xiaomi refresh).
 */
class MusicRunnable(private val activity: MusicActivity, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> if (!activity.isFinishing && !activity.isDestroyed) activity.startRotation()
            else -> {
                try {
                    if (!activity.isFinishing) activity.updateMusicSwitch()
                } catch (_: Exception) {
                }
            }
        }
    }
}
