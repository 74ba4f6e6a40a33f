package ie

import com.zentenix.notchscreenview.activity.DisplayActivity

/**
 * Callback of the island re-layout after the display changed, started from an open settings
 * screen; it receives the rescaled (width, height, x). Kind 2: the display screen moves the island
 * back to its stored position.
 */
class ActivityTask(private val activity: Any, private val kind: Int) : (Any?, Any?, Any?) -> Unit {

    override fun invoke(width: Any?, height: Any?, x: Any?) {
        // Kind 2 (DisplayDelayedTask) is the only one the app starts.
        (activity as DisplayActivity).applyNotchPosition()
    }
}
