package app.notch

import android.widget.ImageView

/**
 * End action of a button's fade-out: the new icon [imageRes] is set and the button fades back in
 * over [durationMs] ms (the fade-out took 5 x 20 = 100 ms, so kind 5 gives 100 ms).
 */
class ViewEndAction(private val view: ImageView?, private val imageRes: Int, private val kind: Int) : Runnable {
    private val durationMs: Long get() = kind * 20L

    override fun run() {
        val v = view ?: return
        v.setImageResource(imageRes)
        v.animate().alpha(1f).setDuration(durationMs).start()
    }
}
