package app.keywords

import com.zentenix.notchscreenview.utils.FlashyBorderView

/** Posted when a border animation ends: starts the flowing border again. */
class RefreshTask(private val view: FlashyBorderView, private val kind: Int) : Runnable {
    override fun run() {
        view.restartAnimation()
    }
}
