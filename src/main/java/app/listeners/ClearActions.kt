package app.listeners

import com.zentenix.notchscreenview.activity.MusicActivity

/**
 * Run by the music screen's notification-listener observer once access is granted: stops
 * observing, brings the music screen back and redraws its switch.
 */
class ClearActions(private val activity: MusicActivity, private val mode: Int) : Runnable {

    override fun run() {
        activity.unregisterSettingsObserver()
        if (activity.isFinishing) return
        bringToFront(activity)
        activity.updateMusicSwitch()
    }
}
