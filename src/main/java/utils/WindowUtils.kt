package utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.Window

/**
 * View and window helpers of the settings screens: the press effect of back buttons and headers,
 * dialog window backgrounds, and a few small formatting helpers.
 */
object WindowUtils {

    /**
     * Shrinks the view to 95 % while pressed and restores it on release or cancel. The touch is
     * not consumed, so the view's click listener still runs.
     */
    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun applyPressEffect(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            }
            false
        }
    }

    @JvmStatic fun prepare(view: View) = applyPressEffect(view)
    @JvmStatic fun applyTo(view: View) = applyPressEffect(view)
    @JvmStatic fun setupInsets(view: View) = applyPressEffect(view)
    @JvmStatic fun applyInsets(view: View) = applyPressEffect(view)
    @JvmStatic fun applyPadding(view: View) = applyPressEffect(view)
    @JvmStatic fun setupBackButton(view: View) = applyPressEffect(view)

    /** Paints a dialog window's background with color (0 = transparent). */
    @JvmStatic fun setWindowBackground(color: Int, window: Window) = ui.WindowUtils.setWindowBackground(color, window)
    @JvmStatic fun setStyle(color: Int, window: Window) = ui.WindowUtils.setWindowBackground(color, window)
    @JvmStatic fun applyBackground(color: Int, window: Window) = ui.WindowUtils.setWindowBackground(color, window)
    @JvmStatic fun setBackgroundColor(color: Int, window: Window) = ui.WindowUtils.setWindowBackground(color, window)
    @JvmStatic fun applyFlags(color: Int, window: Window) = ui.WindowUtils.setWindowBackground(color, window)
    @JvmStatic fun applyWindowMode(color: Int, window: Window) = ui.WindowUtils.setWindowBackground(color, window)
    @JvmStatic fun applySystemBarStyle(window: Window, lightBars: Boolean) = ui.WindowUtils.applySystemBarStyle(window, lightBars)

    /** The number with the prefix in front, e.g. (7, "0") gives "07". */
    @JvmStatic
    fun prefixNumber(number: Int, prefix: String): String = prefix + number

    /** Folds a float and a running hash into one hash: (hash(value) + hash) * multiplier. */
    @JvmStatic
    fun combineHash(value: Float, hash: Int, multiplier: Int): Int = (value.hashCode() + hash) * multiplier

    private val frameNames = arrayOf(
        "DATA", "HEADERS", "PRIORITY", "RST_STREAM", "SETTINGS", "PUSH_PROMISE", "PING", "GOAWAY",
        "WINDOW_UPDATE", "CONTINUATION",
    )

    /** The name of an HTTP/2 frame type, or its hex value when unknown. */
    @JvmStatic
    fun frameTypeName(type: Int): String =
        if (type in frameNames.indices) frameNames[type] else String.format("0x%02x", type)
}

/** The press effect of WindowUtils.applyPressEffect as a View extension. */
fun View.applyClickEffect() = WindowUtils.applyPressEffect(this)
