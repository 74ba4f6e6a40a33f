/*
 * Handles touches in one of two modes fixed at construction. Mode 0 turns a press or drag across
 * the view into a music-stream volume level. It updates the volume progress bar at once and hands
 * the change to a VolumeStepper on a background coroutine. Any other mode refreshes
 * NotchController and asks for the keyboard on the reply field, without consuming the touch.
 */
package app.notch

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class VolumeTouchListener(
    private val context: Context?,
    private val mode: Int
) : View.OnTouchListener {
    /**
     * Kept in the companion, so every listener instance shares one lock and steppers never
     * overlap.
     */
    private companion object {
        val stepMutex = Mutex()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_MOVE) {
                    return false
                }
                val manager = AudioManagerHolder.audioManager
                    ?: context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
                val maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val width = v.width.toFloat()
                // Rejects a zero-width view before the division below.
                if (width <= 0f) {
                    return false
                }
                // In right-to-left layouts the position is measured from the right edge, so the
                // level still grows from the start side.
                val point = if (v.layoutDirection == View.LAYOUT_DIRECTION_RTL) width - event.x else event.x
                // Maps the touch fraction to a level: x 150 on a 300-wide view with a maximum of
                // 15 gives 7.5, truncated to 7; touches past either edge clamp to 0 or the
                // maximum.
                val targetVolume = (point.coerceIn(0f, width) / width * maxVolume).toInt().coerceIn(0, maxVolume)
                // ACTION_DOWN launches VolumeStepper with 0, and moves launch it with 1, each
                // under the shared lock; NotifList.lastUpdateTime is stamped in both cases.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    try {
                        NotifList.lastUpdateTime = SystemClock.elapsedRealtime()
                        NotchViews.volumeProgressBar?.apply {
                            max = maxVolume
                            progress = targetVolume
                        }
                    } catch (e: Exception) {
                    }
                    CoroutineScope(Dispatchers.Default).launch {
                        stepMutex.withLock { VolumeStepper(0, manager, targetVolume).run() }
                    }
                } else {
                    try {
                        NotifList.lastUpdateTime = SystemClock.elapsedRealtime()
                        NotchViews.volumeProgressBar?.apply {
                            max = maxVolume
                            progress = targetVolume
                        }
                        CoroutineScope(Dispatchers.Default).launch {
                            stepMutex.withLock { VolumeStepper(1, manager, targetVolume).run() }
                        }
                    } catch (e: Exception) {
                    }
                }
                // Consuming the down event keeps the following move events coming to this
                // listener.
                return true
            }
            else -> {
                try {
                    NotchController.refresh()
                    val imm = context?.getSystemService("input_method") as InputMethodManager
                    imm.showSoftInput(NotchViews.replyEditText, InputMethodManager.SHOW_IMPLICIT)
                } catch (e: Exception) {
                }
            }
        }
        return false
    }
}
